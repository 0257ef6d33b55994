// Stand-in for the AMap location SDK's AMapLocationClientOption (not served here): the settings the client reads.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	boolean needAddress = true, onceLocation;
	long interval = 2000;

	/**
	 * Ignores the mode, which AMap's option stores for the location client.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode m) { return this; }
	public AMapLocationClientOption setNeedAddress(boolean b) { needAddress = b; return this; }
	public AMapLocationClientOption setOnceLocation(boolean b) { onceLocation = b; return this; }
	public AMapLocationClientOption setWifiActiveScan(boolean b) { return this; }
	public AMapLocationClientOption setMockEnable(boolean b) { return this; }
	public AMapLocationClientOption setInterval(long ms) { interval = ms; return this; }
}

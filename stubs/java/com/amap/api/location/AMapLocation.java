// Stand-in for the AMap location SDK's AMapLocation (not served here): an Android Location plus error code and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	int errorCode;
	String errorInfo = "success", province = "", city = "", district = "", road = "", address = "";

	public AMapLocation(Location l) {
		super(l);
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorInfo() { return errorInfo; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getRoad() { return road; }
	public String getAddress() { return address; }
}

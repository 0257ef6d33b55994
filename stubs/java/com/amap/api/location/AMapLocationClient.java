// Stand-in for the AMap location SDK's AMapLocationClient (not served here): GPS fixes from Android's LocationManager, addresses from AMap's regeo web service.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AMapLocationClient {
	private static final ExecutorService GEOCODER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AMapRegeo");
		t.setDaemon(true);
		return t;
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Context context;
	private final LocationManager lm;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private LocationListener gps;
	private volatile boolean started;

	public AMapLocationClient(Context ctx) {
		context = ctx;
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener l) { listener = l; }

	public void setLocationOption(AMapLocationClientOption o) { option = o; }

	/**
	 * This stub locates only with the GPS provider: it uses the last known fix, then asks for
	 * updates every option.interval ms. AMap's own client also uses network positioning.
	 */
	public void startLocation() {
		stopLocation();
		started = true;
		boolean once = option.onceLocation;
		try {
			if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				throw new SecurityException("no location permission");
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				onFix(last);
				if (once) return;
			}
			gps = l -> {
				if (once) removeUpdates();
				onFix(l);
			};
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0f, gps, Looper.getMainLooper());
		} catch (SecurityException e) {
			deliver(failure(12, "缺少定位权限"));
		} catch (IllegalArgumentException e) {
			deliver(failure(13, "定位失败，GPS不可用"));
		}
	}

	public void stopLocation() {
		started = false;
		removeUpdates();
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void removeUpdates() {
		if (gps != null) lm.removeUpdates(gps);
		gps = null;
	}

	private static AMapLocation failure(int code, String info) {
		AMapLocation a = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
		a.errorCode = code;
		a.errorInfo = info;
		return a;
	}

	private void onFix(Location l) {
		AMapLocation a = new AMapLocation(l);
		if (!option.needAddress) {
			deliver(a);
			return;
		}
		// Addresses here come from one HTTP call to AMap's regeo web service. Any failure in that
		// call sets error code 4.
		GEOCODER.execute(() -> {
			try {
				URLConnection u = new URL("http://restapi.amap.com/v3/geocode/regeo?location="
						+ l.getLongitude() + "," + l.getLatitude() + "&output=json").openConnection();
				u.setConnectTimeout(10000);
				u.setReadTimeout(15000);
				byte[] body;
				try (InputStream in = u.getInputStream()) {
					body = in.readAllBytes();
				}
				JSONObject r = new JSONObject(new String(body, StandardCharsets.UTF_8));
				JSONObject geo = "1".equals(r.optString("status")) ? r.optJSONObject("regeocode") : null;
				if (geo != null) {
					JSONObject c = geo.optJSONObject("addressComponent"), sn = c == null ? null : c.optJSONObject("streetNumber");
					a.address = str(geo, "formatted_address");
					a.province = str(c, "province");
					a.city = str(c, "city");
					a.district = str(c, "district");
					a.road = str(sn, "street");
				}
			} catch (Exception e) {
				a.errorCode = 4;
				a.errorInfo = "网络连接异常";
			}
			deliver(a);
		});
	}

	private void deliver(AMapLocation a) {
		main.post(() -> {
			AMapLocationListener l = listener;
			if (started && l != null) l.onLocationChanged(a);
		});
	}

	private static String str(JSONObject o, String k) {
		Object v = o == null ? null : o.opt(k);
		return v instanceof String ? (String) v : "";
	}
}

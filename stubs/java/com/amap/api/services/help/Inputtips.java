// Stand-in for the AMap services SDK's Inputtips (not served here): asks AMap's input-tips web service for place suggestions.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.amap.api.services.core.LatLonPoint;

/** rCode: 1000 success, 1801 bad or refused reply, 1804 service unreachable (then the list is empty). */
public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsQuery query;
	private InputtipsListener listener;

	/**
	 * The context goes unused, and the request carries no key parameter, which AMap's web service
	 * requires and its SDK supplies.
	 */
	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener l) { listener = l; }

	public void requestInputtipsAsyn() {
		InputtipsListener l = listener;
		Handler main = new Handler(Looper.getMainLooper());
		Thread t = new Thread(() -> {
			List<Tip> tips = new ArrayList<>();
			int code = 1801;
			try {
				URLConnection u = new URL("http://restapi.amap.com/v3/assistant/inputtips?keywords=" + URLEncoder.encode(query.getKeyword(), "UTF-8")
						+ "&city=" + URLEncoder.encode(query.getCity(), "UTF-8") + "&output=json").openConnection();
				u.setConnectTimeout(10000);
				u.setReadTimeout(15000);
				byte[] body;
				try (InputStream in = u.getInputStream()) {
					body = in.readAllBytes();
				}
				JSONObject r = new JSONObject(new String(body, StandardCharsets.UTF_8));
				JSONArray a = r.optJSONArray("tips");
				if ("1".equals(r.optString("status"))) {
					for (int i = 0; a != null && i < a.length(); i++) {
						JSONObject o = a.optJSONObject(i);
						if (o != null) tips.add(new Tip(str(o, "name"), str(o, "district"), str(o, "address"), point(str(o, "location"))));
					}
					code = 1000;
				}
			} catch (IOException e) {
				code = 1804;
			} catch (Exception e) {
				tips.clear();
			}
			int rCode = code;
			if (l != null) main.post(() -> l.onGetInputtips(tips, rCode));
		}, "AMapInputtips");
		t.setDaemon(true);
		t.start();
	}

	private static LatLonPoint point(String s) {
		String[] p = s.split(",");
		try {
			return p.length == 2 ? new LatLonPoint(Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim())) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String str(JSONObject o, String k) {
		Object v = o.opt(k);
		return v instanceof String ? (String) v : "";
	}
}

// Stand-in for the chs service library's ServiceController (not served here): POSTs a record to its "url" and hands the JSON reply to its "iservice".
package com.chs.android.libs.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.chs.commondata.AbstractCommonData;

public class ServiceController {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {	// one worker: replies reach their callbacks in request order
		Thread t = new Thread(r, "ServiceController");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void addService(AbstractCommonData acd, Context context) {
		Object cb = acd.getObjectValue("iservice");
		String url = acd.getStringValue("url");
		Map<String, Object> fields = new LinkedHashMap<>();
		for (Iterator<String> it = acd.toJSONObject().keys(); it.hasNext();) {
			String k = it.next();
			Object v = acd.getObjectValue(k);
			if (!k.equals("url") && !k.equals("iservice") && v != null) fields.put(k, v instanceof File ? v : acd.getStringValue(k));
		}
		EXECUTOR.execute(() -> {
			AbstractCommonData reply;
			try {
				reply = new AbstractCommonData(new JSONObject(post(url, fields)));
			} catch (Exception e) {
				reply = new AbstractCommonData();
				reply.putStringValue("message", "网络连接失败");
			}
			AbstractCommonData r = reply;
			if (cb instanceof IServiceLogic) MAIN.post(() -> {
				if ("200".equals(r.getStringValue("code"))) ((IServiceLogic) cb).doSuccess(r);
				else ((IServiceLogic) cb).doError(r);
			});
		});
	}

	private static String post(String url, Map<String, Object> fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (fields.values().stream().anyMatch(v -> v instanceof File)) {
			String boundary = "----sjkd" + UUID.randomUUID().toString().replace("-", "");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				Object v = e.getValue();
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"" + (v instanceof File
						? "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" : "\r\n\r\n" + v);
				body.write(head.getBytes(StandardCharsets.UTF_8));
				if (v instanceof File) body.write(Files.readAllBytes(((File) v).toPath()));
				body.write(new byte[] {'\r', '\n'});
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} else {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> e : fields.entrySet())
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			body.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		int status = c.getResponseCode();
		try (InputStream in = status >= 200 && status < 300 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}

// Stand-in for the chs data library's AbstractCommonData (not served here): a key/value record backed by org.json.
package com.chs.commondata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractCommonData {
	private final JSONObject json;

	public AbstractCommonData() {
		this(new JSONObject());
	}

	public AbstractCommonData(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	public JSONObject toJSONObject() {
		return json;
	}

	public void putStringValue(String k, String v) {
		put(k, v == null ? "" : v);
	}

	public void putObjectValue(String k, Object v) {
		put(k, v instanceof AbstractCommonData ? ((AbstractCommonData) v).json : v);
	}

	private void put(String k, Object v) {
		try {
			json.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getStringValue(String k) {
		Object v = json.opt(k);
		if (v == null || v == JSONObject.NULL) return "";
		if (v instanceof Double || v instanceof Float) return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
		return String.valueOf(v);
	}

	public long getLongValue(String k) {
		Object v = json.opt(k);
		if (v instanceof Number) return ((Number) v).longValue();
		try {
			return new BigDecimal(getStringValue(k).trim()).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public AbstractCommonData getDataValue(String k) {
		Object v = json.opt(k);
		return new AbstractCommonData(v instanceof JSONObject ? (JSONObject) v : null);
	}

	public List<AbstractCommonData> getArrayValue(String k) {
		List<AbstractCommonData> list = new ArrayList<>();
		Object v = json.opt(k);
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				Object o = a.opt(i);
				list.add(new AbstractCommonData(o instanceof JSONObject ? (JSONObject) o : null));
			}
		}
		return list;
	}

	public Object getObjectValue(String k) {
		Object v = json.opt(k);
		if (v == JSONObject.NULL) return null;
		return v instanceof JSONObject ? new AbstractCommonData((JSONObject) v) : v;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}

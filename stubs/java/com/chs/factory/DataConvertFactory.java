// Stand-in for the chs data library's DataConvertFactory (not served here): makes AbstractCommonData records.
package com.chs.factory;

import org.json.JSONException;
import org.json.JSONObject;

import com.chs.commondata.AbstractCommonData;

public class DataConvertFactory {
	public static AbstractCommonData getInstanceEmpty() {
		return new AbstractCommonData();
	}

	/** Parses a JSON object text; text that is not a JSON object gives an empty record. */
	public static AbstractCommonData getInstanceByJson(String json) {
		try {
			return new AbstractCommonData(new JSONObject(json));
		} catch (JSONException | NullPointerException e) {
			return new AbstractCommonData();
		}
	}
}

package org.json;

public class JSONUtils {


	/**
	 * Check a version of JSON, if it is an array or not.
	 * (does not have to be a string converted object)
	 */
	public static boolean isJSONArray(Object obj) throws JSONException {
		if (obj==null) return false;
		// Decides only by the first character of the serialized text, so any value that serializes
		// as an array counts, not just JSONArray.
		String json = JSONObject.valueToString(obj);
		return json.startsWith("[");
	}
	/**
	 * Check a version of JSON, if it is an object or not.
	 * (does not have to be a string converted object)
	 */
	public static boolean isJSONObject(Object obj) throws JSONException {
		if (obj==null) return false;
		String json = JSONObject.valueToString(obj);
		return json.startsWith("{");
	}
	
}

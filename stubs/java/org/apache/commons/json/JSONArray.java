// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls; org.json does the JSON work.
package org.apache.commons.json;

/** A JSON array; wrappers of the same array share its items. */
public class JSONArray {
	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public Object get(int index) {
		return wrap(json.get(index));
	}

	public boolean add(Object value) {
		json.put(unwrap(value));
		return true;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		return value instanceof JSONArray ? ((JSONArray) value).json : value;
	}
}

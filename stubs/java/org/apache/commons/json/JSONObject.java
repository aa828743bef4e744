// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls; org.json does the JSON work.
package org.apache.commons.json;

/** A JSON object; wrappers of the same object share its members. */
public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex);
		}
	}

	public Object put(String key, Object value) throws JSONException {
		try {
			json.put(key, JSONArray.unwrap(value));
			return value;
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex);
		}
	}

	public Object remove(String key) {
		return JSONArray.wrap(json.remove(key));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}

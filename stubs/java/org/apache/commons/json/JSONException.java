// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls; org.json does the JSON work.
package org.apache.commons.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}

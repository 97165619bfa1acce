package com.bralarel.lib.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request JSON. put never throws a checked exception (callers never catch it); put(k, null) removes
 * the key. getString keeps the inherited throws JSONException.
 */
public class JSONObjectEx extends JSONObject {

	public JSONObjectEx() {
		super();
	}

	@Override
	public JSONObjectEx put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return this;
	}

	@Override
	public JSONObjectEx put(String name, boolean value) {
		return put(name, (Object) Boolean.valueOf(value));
	}

	@Override
	public JSONObjectEx put(String name, int value) {
		return put(name, (Object) Integer.valueOf(value));
	}

	@Override
	public JSONObjectEx put(String name, long value) {
		return put(name, (Object) Long.valueOf(value));
	}

	/** NaN and infinities are not JSON numbers: they throw IllegalArgumentException. */
	@Override
	public JSONObjectEx put(String name, double value) {
		return put(name, (Object) Double.valueOf(value));
	}
}

package com.bralarel.lib.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply: one flat JSON object with Code (1 = ok), Detail and the command's fields. The
 * getters by name throw an unchecked IllegalStateException when the key is missing or of another
 * type, so callers need no try.
 */
public class BaseResponse extends JSONObject {

	public BaseResponse(String json) throws JSONException {
		super(json);
	}

	private BaseResponse() {
		super();
	}

	/** A failed reply {"Code":0,"Detail":detail}. */
	static BaseResponse error(String detail) {
		BaseResponse resp = new BaseResponse();
		try {
			resp.put("Code", 0);
			resp.put("Detail", detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return resp;
	}

	/** Code; a reply without one counts as 0 (failed). */
	public int getCode() {
		return optInt("Code", 0);
	}

	public String getDetail() {
		return optString("Detail", "");
	}

	@Override
	public String getString(String name) {
		try {
			return super.getString(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public int getInt(String name) {
		try {
			return super.getInt(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public double getDouble(String name) {
		try {
			return super.getDouble(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public JSONArray getJSONArray(String name) {
		try {
			return super.getJSONArray(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public JSONObject getJSONObject(String name) {
		try {
			return super.getJSONObject(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}

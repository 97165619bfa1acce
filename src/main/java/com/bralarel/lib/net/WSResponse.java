package com.bralarel.lib.net;

import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.common.LogUtils;

/**
 * Transport result of one request: isSuccess() means the server answered HTTP 200, and the body
 * text is kept for getBaseResponse().
 */
public class WSResponse {
	private boolean success;
	private String result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/** A failed response whose body is {"Code":0,"Detail":des}. */
	public void setWebAPIError(String des) {
		JSONObjectEx json = new JSONObjectEx();
		json.put("Code", 0);
		json.put("Detail", des);
		result = json.toString();
		success = false;
	}

	/** The body parsed anew on each call; a body that is not one JSON object reads as Code 0. */
	public BaseResponse getBaseResponse() {
		try {
			return new BaseResponse(result);
		} catch (Exception e) {
			LogUtils.e("reply is not a JSON object: " + result);
			return BaseResponse.error("服务器返回数据错误！");
		}
	}
}

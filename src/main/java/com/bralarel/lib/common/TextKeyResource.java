package com.bralarel.lib.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Default texts by key. The callers read only "netError", shown when a request gets no reply; its
 * text is the one the code writes out everywhere else for that case.
 */
public final class TextKeyResource {
	public static final Map<String, String> keyToDefVal = new HashMap<String, String>();

	static {
		keyToDefVal.put("netError", "网络连接失败！");
	}

	private TextKeyResource() {
	}
}

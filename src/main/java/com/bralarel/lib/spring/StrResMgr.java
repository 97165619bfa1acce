package com.bralarel.lib.spring;

import android.content.Context;

import com.bralarel.lib.common.TextKeyResource;

/**
 * Texts by key. The only text table the app has is TextKeyResource.keyToDefVal; any other key gives
 * back the caller's default.
 */
public final class StrResMgr {
	private static final StrResMgr instance = new StrResMgr();

	private StrResMgr() {
	}

	public static StrResMgr getInstance(Context context) {
		return instance;
	}

	public String getStrVal(String key, String def) {
		String val = TextKeyResource.keyToDefVal.get(key);
		return val == null ? def : val;
	}
}

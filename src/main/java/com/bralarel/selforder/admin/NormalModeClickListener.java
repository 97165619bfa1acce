/*
 * Switches back to normal mode by storing false for the debug key, both in storage and in
 * MemoryCache, then reloads the dialog so the inputs and the test button are enabled and the
 * normal-mode button is disabled.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * 点击正常模式按钮		
 */
final class NormalModeClickListener extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	/**
	 * 设置点击正常模式按钮点击事件		
	 * @param dialog 系统设置
	 */
	NormalModeClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * 点击正常模式按钮		
     * @param view 当前视图
     */
    @Override
	public void onClickEx(View view) {
		dialog.saveString("SQL_KEY_DEBUG", "false");
		MemoryCache.getInstance().putBoolean("SQL_KEY_DEBUG", Boolean.valueOf(false));
		dialog.loadSettings();
	}
}

package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * 取消按钮点击事件		
 */
final class CancelClickListener2 extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	/**
	 * 设置取消按钮点击事件		
	 * @param dialog 系统设置
	 */
	CancelClickListener2(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * 单击取消按钮		
	 * @param view 当前视图
	 */
    @Override
	public void onClickEx(View view) {
		// Closes without saving anything; dismiss still restarts data sync on the main screen.
		dialog.dismiss();
	}
}

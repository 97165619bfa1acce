/*
 * Opens a new ChangePasswordDialog on the settings dialog's context each time the change-password
 * button is clicked; the settings dialog itself is not dismissed and keeps any unsaved input.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * 修改密码按钮点击事件		
 */
final class ChangePasswordClickListener extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	/**
	 * 设置修改密码按钮点击事件	
	 * @param dialog 系统设置
	 */
	ChangePasswordClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * 单击修改密码按钮
	 * @param view 当前视图		
	 */
    @Override
	public void onClickEx(View view) {
		// 打开修改窗口
		ChangePasswordDialog changePasswordDialog = 
				new ChangePasswordDialog(dialog.getContext());
		changePasswordDialog.show();
	}
}

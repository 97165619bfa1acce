/*
 * Saves the server address and table number typed into the settings dialog and then closes it, but
 * only when SettingDialog.checkServerInput passes and the table number is not blank; on either
 * failure a message is shown and nothing is stored.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.guiUtil.OnClickListenerEx;

final class ConfirmClickListener2 extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	ConfirmClickListener2(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
	public void onClickEx(View view) {
		// 取出数据
		String serverIp = dialog.serverIpInput.getText().toString().trim();
		
		// 检查服务器
    	if (!SettingDialog.checkServerInput(dialog)) {
    		return;
    	}

    	// 检查餐台号
    	if (SettingDialog.isBlank(dialog.tableNoInput)) {
    		dialog.showMessage("请您输入餐台编号，谢谢！");
    		return;
    	}
		String tableNo = dialog.tableNoInput.getText().toString();
		
		// 更新变量
		dialog.saveString("SQL_KEY_SERVERIP", serverIp);
		dialog.saveString("CUR_TBL_ID", tableNo);

		// 关闭窗口
		dialog.dismiss();
	}
}

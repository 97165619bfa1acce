/*
 * Checks the typed server address with SettingDialog.checkServerInput and, when it passes, sends a
 * timed request to that address and shows whether the connection succeeded. The address is only
 * tested here, never saved.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.JSONObjectEx;
import com.bralarel.lib.net.WSResponse;
import com.bralarel.lib.guiUtil.OnClickListenerEx;

/**
 * 测试连接点击事件		
 */
final class TestConnectClickListener extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	/**
	 * 设置测试连接命令		
	 * @param dialog 系统设置
	 */
	TestConnectClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * 单击测试连接按钮		
	 * @param view 当前视图
	 */
    @Override
	public void onClickEx(View view) {
    	// 检查服务器
    	if (!SettingDialog.checkServerInput(dialog)) {
    		return;
    	}
    	
		String serverIp = dialog.serverIpInput.getText().toString().trim();
		
    	// 发送测试请求
		try {
			JSONObjectEx request = dialog.createRequest("CXJCSJZXBB");
			request.put("CurVer", "2010-10-10 00:00:00");
			WSResponse response = dialog.sendTimedRequest(serverIp, request);
			// A null response and an unsuccessful one both count as failure, the same as the
			// exception path below, which also logs the stack trace.
			if (response == null || !response.isSuccess()) {
				dialog.showMessage("连接失败！");
			} else {
				dialog.showMessage("连接成功！");
			}
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			dialog.showMessage("连接失败！");
		}
	}
}

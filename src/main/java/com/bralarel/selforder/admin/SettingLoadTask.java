/*
 * Reads the device number, server address, table number and debug flag on a background thread and
 * keeps them in fields. On the UI thread it then writes them into SettingDialog and enables or
 * disables controls by mode. doInBackground always returns null, so the values travel through the
 * fields, not through the result.
 */
package com.bralarel.selforder.admin;

import android.os.AsyncTask;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.guiUtil.ImageButtonEx;

final class SettingLoadTask extends AsyncTask<Object, Object, Object> {
	/** 系统设置 */
	final SettingDialog settingDialog;
	/** 设备号 */
	private String deviceNo;
	/** 服务器 */
	private String serverIp;
	/** 餐台号 */
	private String tableNo;
	/** DEBUG */
	private Boolean debugEnabled;
	
	SettingLoadTask(SettingDialog settingDialog) {
		this.settingDialog = settingDialog;
	}
	
	/**
	 * 数据库操作
	 * @return 无
	 */
	private String loadFromDatabase() {
		try {
			deviceNo = settingDialog.getCurrentTable();
			serverIp = settingDialog.getString("SQL_KEY_SERVERIP", "192.168.1.10");
	    	tableNo = settingDialog.getString("CUR_TBL_ID", "101");
			// Boolean.valueOf gives true only for 'true' in any letter case, so any other stored
			// text means normal mode.
			debugEnabled = Boolean.valueOf(settingDialog.getString("SQL_KEY_DEBUG", "true"));
		} catch (Exception e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		}
		return null;
	}

	/**
	 * 后台运行		
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return loadFromDatabase();
	}

    @Override
	protected void onPostExecute(Object result) {
    	// 显示数据
    	settingDialog.deviceNoView.setText("设备号：" + deviceNo);
    	settingDialog.serverIpInput.setText(serverIp);
    	settingDialog.serverIpInput.selectAll();
    	settingDialog.tableNoInput.setText(tableNo);
    	
    	// 按模式启用或禁用控件
    	settingDialog.demoModeButton.setEnabled(!debugEnabled);
		settingDialog.normalModeButton.setEnabled(debugEnabled);
    	settingDialog.serverIpInput.setEnabled(!debugEnabled);
    	settingDialog.tableNoInput.setEnabled(!debugEnabled);
    	for (ImageButtonEx button : settingDialog.buttons) {
    		button.setEnabled(!debugEnabled);
    	}
    	settingDialog.testConnectButton.setEnabled(!debugEnabled);
    }
}

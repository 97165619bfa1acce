/*
 * After the user confirms, replaces the demo archive in the download folder with a fresh copy of
 * the bundled asset, extracts it, deletes it, and then marks the app as being in demo mode and
 * reloads the dialog so its controls follow that mode.
 */
package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.storage.FileUtils;
import com.bralarel.lib.storage.StoragePath;
import com.bralarel.lib.storage.ZipUtils;
import com.bralarel.lib.guiUtil.OnClickListenerEx;
import com.bralarel.selforder.common.CurrApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * 点击演示模式按钮		
 */
final class DemoModeClickListener extends OnClickListenerEx {
	/** 系统设置 */
	final SettingDialog dialog;
	
	/**
	 * 设置演示模式按钮鼠标事件		
	 * @param dialog 系统设置
	 */
	DemoModeClickListener(SettingDialog dialog) {
		this.dialog = dialog;
	}
	
    /**
     * 点击演示模式按钮		
     * @param view 当前视图
     */
    @Override
	public void onClickEx(View view) {
    	// 复制数据
		if (dialog.confirm("您确定要设置为演示模式吗？")) {
			dialog.getContext();
			// Removes any archive left from an earlier run before the asset is copied under the
			// same name.
			FileUtils.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");
			FileUtils.copyAsset(dialog.getContext(), "lemontree.zip", CurrApplication.getDownloadPath() 
					+ "/", "lemontree_data.zip");

			try {
				List<String> uncompressDirs = new LinkedList<>();
				// Two targets are listed for extraction: the current table's folder under the
				// application root and the database folder.
				uncompressDirs.add(CurrApplication.getRootPath() + "/" + dialog.getCurrentTable());
				uncompressDirs.add(StoragePath.getDbPath());
				ZipUtils.unzip(CurrApplication.getDownloadPath() + "/lemontree_data.zip",
						StoragePath.getRootPath(), uncompressDirs);
				dialog.getContext();
				FileUtils.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");
			} catch (Exception e) {
				LogUtils.e(StackTraceToString.getExceptionTrace(e));
				// Returning here skips the flag writes and the reload, so a failed extraction
				// leaves the stored mode and the dialog's enabled controls as they were.
				return;
			}

			// 设置DEBUG标记为true
			dialog.saveString("SQL_KEY_DEBUG", "true");
			// The flag is set in storage and in MemoryCache only after extraction succeeded, and
			// reloading then locks the fields.
			MemoryCache.getInstance().putBoolean("SQL_KEY_DEBUG", Boolean.valueOf(true));
			dialog.loadSettings();
		} 
	}
}

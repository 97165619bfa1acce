package com.bralarel.selforder.admin;

import android.view.View;

import com.bralarel.lib.common.ErrorReporter;
import com.bralarel.lib.common.ExceptionFormatter;
import com.bralarel.lib.common.MemoryCache;
import com.bralarel.lib.file.FileUtil;
import com.bralarel.lib.file.StoragePath;
import com.bralarel.lib.file.ZipUtil;
import com.bralarel.lib.widget.ClickListener;
import com.bralarel.selforder.common.CurrApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * 点击演示模式按钮		
 */
final class DemoModeClickListener extends ClickListener {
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
	public void handleClick(View view) {
    	// 复制数据
		if (dialog.verifyCode("您确定要设置为演示模式吗？")) {
			dialog.getContext();
			// Any archive left by an earlier run is removed before the copy. If extraction throws,
			// the delete below is skipped and the archive stays until the next click.
			FileUtil.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");
			FileUtil.copyAsset(dialog.getContext(), "lemontree.zip", CurrApplication.getDownloadPath() 
					+ "/", "lemontree_data.zip");

			try {
				List<String> uncompressDirs = new LinkedList<>();
				uncompressDirs.add(CurrApplication.getRootPath() + "/" + dialog.getCurrentTable());
				uncompressDirs.add(StoragePath.getDataDir());
				ZipUtil.extract(CurrApplication.getDownloadPath() + "/lemontree_data.zip",
						StoragePath.getBaseDir(), uncompressDirs);
				dialog.getContext();
				FileUtil.delete(CurrApplication.getDownloadPath() + "/lemontree_data.zip");
			} catch (Exception e) {
				ErrorReporter.report(ExceptionFormatter.format(e));
			}

			// 设置DEBUG标记为true
			dialog.saveString("SQL_KEY_DEBUG", "true");
			// The flag is set in storage and in MemoryCache even when extraction failed, and
			// reloading then locks the fields.
			MemoryCache.getInstance().putBoolean("SQL_KEY_DEBUG", Boolean.valueOf(true));
			dialog.loadSettings();
		} 
	}
}

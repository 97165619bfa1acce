/*
 * Registers the crash handler with the application context at process start, and builds storage
 * paths under StoragePath's root, with downloads in its download subfolder.
 */
package com.bralarel.selforder.common;

import android.app.Application;

import com.bralarel.lib.crashHandle.CrashHandler;
import com.bralarel.lib.storage.StoragePath;

public class CurrApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }
	
	public static String getRootPath() {
		return StoragePath.getRootPath();
	}
	
	public static String getDownloadPath() {
		return StoragePath.getRootPath() + "/download";
	}
}

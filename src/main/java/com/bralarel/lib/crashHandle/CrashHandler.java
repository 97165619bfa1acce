package com.bralarel.lib.crashHandle;

import android.content.Context;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

/**
 * Default uncaught-exception handler: logs the trace and shows the error in a toast
 * (CrashToastThread). It does not end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();

	/** Read by CrashToastThread for the toast. */
	Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.e(StackTraceToString.getExceptionTrace(ex));
		new CrashToastThread(this, String.valueOf(ex)).start();
	}
}

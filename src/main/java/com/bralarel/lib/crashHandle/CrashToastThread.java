/*
 * Shows a long toast with the crash message on a new thread; Looper.prepare gives that thread a
 * message loop so the toast can be displayed, and loop keeps the thread running afterwards.
 */
package com.bralarel.lib.crashHandle;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {

    final CrashHandler crashHandler;
    private final String message;

    CrashToastThread(CrashHandler crashHandler, String message) {
        this.crashHandler = crashHandler;
        this.message = message;
    }

    @Override
    public final void run() {
        Looper.prepare();
        Toast.makeText(crashHandler.context, "程序出错啦:" + message, Toast.LENGTH_LONG).show();
        Looper.loop();
    }

}

package com.bralarel.lib.net;

import android.content.Context;
import android.os.Handler;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.bralarel.lib.storage.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Progress stops here: the caller (DataDownloadTask) sends 97 while it unzips and 100 when done,
	 * and 100 closes the progress dialog.
	 */
	private static final int MAX_PERCENT = 96;

	private HttpDownloader() {
	}

	/**
	 * Downloads url (GET) to <root>/download/fileName, reporting what = percent and obj = text to
	 * progress. A failure is logged and leaves no file there, which is how the caller finds out.
	 */
	public static void download(Context context, String url, String fileName, Handler progress) {
		File dir = new File(StoragePath.getRootPath(), "download");
		File target = new File(dir, fileName);
		File part = new File(dir, fileName + ".part");
		target.delete();
		dir.mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			report(progress, 0);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int shown = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * MAX_PERCENT / total) : 0;
				if (percent > shown) {
					shown = percent;
					report(progress, percent);
				}
			}
			out.close();
			out = null;
			if (!part.renameTo(target)) {
				throw new IOException("can't rename " + part);
			}
		} catch (IOException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
		} finally {
			close(in);
			close(out);
			part.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void report(Handler progress, int percent) {
		if (progress != null) {
			progress.sendMessage(progress.obtainMessage(percent, "正在下载文件，请您稍候！"));
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}

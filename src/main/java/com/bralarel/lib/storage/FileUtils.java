package com.bralarel.lib.storage;

import android.content.Context;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FileUtils {

	private FileUtils() {
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static void delete(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * Copies the asset to destDir + destName (destDir ends with "/"), creating the folder. A
	 * failure is logged and leaves no partial file.
	 */
	public static void copyAsset(Context context, String assetName, String destDir, String destName) {
		File dest = new File(destDir + destName);
		dest.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(dest);
			copy(in, out);
		} catch (IOException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			closeQuietly(out);
			out = null;
			dest.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Deletes the plain files directly in dir, except the protected ones (the device settings file
	 * and the database: the same list ZipUtils.unzip takes). Sub-folders are left alone.
	 */
	public static void deleteFiles(String dir, List<String> protectedPaths) {
		Set<String> keep = absolutePaths(protectedPaths);
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && !keep.contains(file.getAbsolutePath())) {
				file.delete();
			}
		}
	}

	static Set<String> absolutePaths(List<String> paths) {
		Set<String> set = new HashSet<String>();
		if (paths != null) {
			for (String path : paths) {
				set.add(new File(path).getAbsolutePath());
			}
		}
		return set;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}

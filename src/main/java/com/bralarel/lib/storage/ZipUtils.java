package com.bralarel.lib.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * Extracts zip into destDir. protectedPaths (absolute paths: the device settings file and the
	 * database) are never overwritten when they already exist; a missing one is extracted like any
	 * other entry. So the first start unpacks the database, and a later unpack (demo mode, data
	 * download) keeps the device's database and settings. Throws on a bad archive or a write error.
	 */
	public static void unzip(String zip, String destDir, List<String> protectedPaths) throws IOException {
		Set<String> keep = FileUtils.absolutePaths(protectedPaths);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				String base = new File(destDir).getCanonicalPath();
				String path = target.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("Entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				if (target.exists() && keep.contains(target.getAbsolutePath())) {
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					FileUtils.copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}

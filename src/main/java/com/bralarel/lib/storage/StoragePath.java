package com.bralarel.lib.storage;

/**
 * The data root (<external storage>/lmn_auto) and the database file, set by MainActivity.onCreate
 * and BootReceiver before any use.
 */
public final class StoragePath {
	private static volatile String rootPath;
	private static volatile String dbPath;

	private StoragePath() {
	}

	public static void setRootPath(String path) {
		rootPath = path;
	}

	public static void setDbPath(String path) {
		dbPath = path;
	}

	public static String getRootPath() {
		return rootPath;
	}

	public static String getDbPath() {
		return dbPath;
	}
}

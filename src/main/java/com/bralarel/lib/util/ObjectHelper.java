package com.bralarel.lib.util;

import java.util.regex.Pattern;

public final class ObjectHelper {
	private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
	private static final Pattern IPV4 = Pattern.compile(OCTET + "\\." + OCTET + "\\." + OCTET + "\\." + OCTET);

	private ObjectHelper() {
	}

	/** A dotted IPv4 address such as 192.168.1.10 (the check DataDownloadTask makes inline). */
	public static boolean isIP(String s) {
		return s != null && IPV4.matcher(s).matches();
	}
}

package com.bralarel.lib.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceToString {

	private StackTraceToString() {
	}

	/** The full printStackTrace text, causes included; "" for null. */
	public static String getExceptionTrace(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

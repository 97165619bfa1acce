package com.google.code.microlog4android.config;

import android.content.Context;

/**
 * Stand-in for microlog4android's PropertyConfigurator, which no registry serves. The app calls
 * getConfigurator(context).configure() once at start; its logging goes through android.util.Log,
 * so there is nothing to configure here.
 */
public final class PropertyConfigurator {

	private PropertyConfigurator() {
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	public void configure() {
	}
}

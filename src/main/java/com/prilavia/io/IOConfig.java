/*
 * Caches the ObjectConfig for PACKAGE_NAME on the first getConfig call; flushConfig clears it,
 * forcing a fresh fetch next time.
 */
package com.prilavia.io;

import com.prilavia.root.RootConfig;

public abstract class IOConfig extends RootConfig {

	private static ObjectConfig config;
	public final static String PACKAGE_NAME = "nv.io";

	public static ObjectConfig getConfig() {
		if (config == null) {
			config = ObjectConfig.get(PACKAGE_NAME);
		}
		return config;
	}

	public static void flushConfig() {
		config = null;
	}
}

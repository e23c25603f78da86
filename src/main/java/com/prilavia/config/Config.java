package com.prilavia.config;

/**
 * Reads the platform's settings, which are JVM system properties (-Dname=value).
 */
public final class Config {

	private Config() { }

	/**
	 * @return the setting, or null when it is unset.
	 */
	public static String getValue(final String name) {
		return System.getProperty(name);
	}

	/**
	 * @return the setting parsed as an int, or the default when it is unset.
	 */
	public static int getValue(final String name, final int defaultValue) {
		final String value = getValue(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * @return the setting parsed as a boolean, or the default when it is unset.
	 */
	public static boolean getValue(final String name, final boolean defaultValue) {
		final String value = getValue(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}

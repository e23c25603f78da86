/*
 * Returns the default when the key is absent or maps to null. A String value is trimmed and
 * parsed, and any other value is cast.
 */
package com.prilavia.util;

import java.util.Map;

/**
 * Reads typed values from a property map. A String value is parsed.
 */
public final class UtlProps {

	private UtlProps() { }

	public static int getValue(final Map<String, Object> props, final String key, final int defaultValue) {
		final Object value = props.get(key);
		if (value == null) {
			return defaultValue;
		}
		// A value that is neither String nor Number throws ClassCastException; unparsable text
		// throws NumberFormatException.
		return value instanceof String ? Integer.parseInt(((String) value).trim()) : ((Number) value).intValue();
	}

	public static boolean getValue(final Map<String, Object> props, final String key, final boolean defaultValue) {
		final Object value = props.get(key);
		if (value == null) {
			return defaultValue;
		}
		// Text other than "true", in any case, gives false.
		return value instanceof String ? Boolean.parseBoolean(((String) value).trim()) : (Boolean) value;
	}
}

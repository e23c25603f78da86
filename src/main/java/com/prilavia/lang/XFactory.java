package com.prilavia.lang;

/**
 * Holds the interface of the factories that create XStrings.
 */
public interface XFactory {

	interface Provider {
		XString createXString(int expectedSize, boolean mutable, boolean isNative);
	}
}

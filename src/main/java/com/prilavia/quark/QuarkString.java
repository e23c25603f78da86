package com.prilavia.quark;

import com.prilavia.lang.XAbstractPooledString;

/**
 * A pooled string, filled from serialized memory by QuarkStringDeserializer.
 */
public final class QuarkString extends XAbstractPooledString<QuarkString> {

	/**
	 * Creates QuarkStrings, from the pool unless the settings switch pooling off.
	 */
	public static final class Factory extends PooledStringFactory<QuarkString> {

		@Override
		protected Class<QuarkString> getType() {
			return QuarkString.class;
		}

		@Override
		protected QuarkString create(final boolean isNative, final boolean mutable, final int initialLength) {
			return new QuarkString(isNative, mutable, initialLength);
		}

		@Override
		protected QuarkString[] newArray(final int length) {
			return new QuarkString[length];
		}
	}

	private final static Factory factory = new Factory();

	/**
	 * Creates a mutable QuarkString through the shared factory.
	 * @return A QuarkString with an ownership count of 1.
	 */
	public static QuarkString create() {
		return factory.create();
	}

	private QuarkString(final boolean isNative, final boolean mutable, final int stringLength) {
		super(isNative, mutable, stringLength);
	}

	/**
	 * Sets the value from len bytes at addr + offset.
	 */
	public final void setFrom(final long addr, final int offset, final int len) {
		setValueFromMemory(addr + offset, len);
	}
}

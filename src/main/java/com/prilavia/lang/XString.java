package com.prilavia.lang;

import com.prilavia.config.Config;
import com.prilavia.io.IOBuffer;

import java.nio.charset.StandardCharsets;

/**
 * A string of one byte a character, held in native memory (an IOBuffer) or in a byte array. An
 * immutable XString takes a value only while it is uninitialized.
 */
public class XString {

	/**
	 * A factory of one XString type.
	 */
	public interface Factory<T extends XString> {
		T[] createArray(int size);

		T create();

		T create(String s);

		T create(boolean mutable);

		T create(String s, boolean mutable);

		T create(XString s, boolean mutable);
	}

	protected boolean mutable;
	protected boolean initialized;
	private final IOBuffer buffer;
	private byte[] bytes;
	private int length;

	/**
	 * @param stringLength - The initial room in bytes.
	 */
	protected XString(final boolean isNative, final boolean mutable, final int stringLength) {
		this.mutable = mutable;
		this.buffer = isNative ? IOBuffer.create(stringLength) : null;
		this.bytes = isNative ? null : new byte[stringLength];
	}

	/**
	 * @return whether new XStrings are native, from the "nv.lang.xstring.native" setting (default false).
	 */
	public static boolean isNativeXStringEnabled() {
		return Config.getValue("nv.lang.xstring.native", false);
	}

	public static XString create(final int expectedSize, final boolean mutable, final boolean isNative) {
		return new XString(isNative, mutable, expectedSize);
	}

	private void checkWritable() {
		if (!this.mutable && this.initialized) {
			throw new IllegalStateException("attempt to change an immutable " + getClass().getCanonicalName());
		}
	}

	/**
	 * Empties the string.
	 */
	public void reset() {
		checkWritable();
		this.length = 0;
	}

	public void initialize(final String s) {
		final byte[] val = s.getBytes(StandardCharsets.ISO_8859_1);
		checkWritable();
		if (this.buffer != null) {
			this.buffer.putFrom(0, val, 0, val.length);
		} else {
			this.bytes = val;
		}
		this.length = val.length;
		this.initialized = true;
	}

	public void initializeFrom(final XString s) {
		initialize(s.toString());
	}

	/**
	 * Sets the value from len bytes at addr.
	 */
	public void setValueFromMemory(final long addr, final int len) {
		checkWritable();
		if (this.buffer != null) {
			this.buffer.putFrom(0, addr, 0, len);
		} else {
			if (this.bytes.length < len) {
				this.bytes = new byte[len];
			}
			IOBuffer.getTo(addr, 0, this.bytes, 0, len);
		}
		this.length = len;
		this.initialized = true;
	}

	@Override
	public String toString() {
		byte[] val = this.bytes;
		if (this.buffer != null) {
			val = new byte[this.length];
			IOBuffer.getTo(this.buffer.getAddress(), 0, val, 0, this.length);
		}
		return new String(val, 0, this.length, StandardCharsets.ISO_8859_1);
	}
}

package com.prilavia.quark;

import com.prilavia.io.IOBuffer;
import com.prilavia.lang.XCharIterator;
import com.prilavia.lang.XString;

import java.util.NoSuchElementException;

/**
 * A XCharIterator that iterates the serialized data in a QuarkString.
 */
public final class QuarkStringDeserializer implements XCharIterator {

	/**
	 * Creates a QuarkStringDeserializer.
	 * @return A QuarkStringDeserializer.
	 */
	public final static QuarkStringDeserializer create() {
		// Returns a new instance on each call. An instance can be reused for other memory through
		// init().
		return new QuarkStringDeserializer();
	}

	private long _addr;
	private int _offset;
	private int _len;
	private int _index;

	private QuarkStringDeserializer() { }

	/*
	 * (non-Javadoc)
	 * @see com.prilavia.lang.XCharIterator#hasNext()
	 */
	@Override
	public final boolean hasNext() {
		return this._index < _len;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	@Override
	public final char next() {
		// Only equality is checked, matching hasNext(), which tests _index < _len.
		if(this._index == _len) throw new NoSuchElementException("no more elements");
		// Reads one byte per character at _offset + _index, then advances. No multibyte decoding
		// is done.
		return (char) IOBuffer.getByte(_addr, this._offset + this._index++);
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 * @see com.prilavia.lang.XCharIterator#toFirst()
	 */
	@Override
	public XCharIterator toFirst() {
		this._index = 0;
		return this;
	}

	/**
	 * Initializes the QuarkStringDeserializer.
	 * @param addr - The deserialization memory.
	 * @param offset - The offset from addr to start at.
	 * @param len - The length start to End.
	 * @return This QuarkStringDeserializer.
	 */
	public final QuarkStringDeserializer init(final long addr, final int offset, final int len) {
		// Does not reset _index. Call toFirst() or iterator() before iterating the new range.
		this._addr = addr;
		this._offset = offset;
		this._len = len;
		return this;
	}

	/**
	 * Returns the length of the data in the serialization buffer.
	 * @return The length of the data in the serialization buffer.
	 */
	public final int serializedLength() {
		return this._len;
	}

	/**
	 * Writes the data from the serialization buffer to the given byte array.
	 * @param val - A byte array destination to write data to.
	 * @param offset - The offset in val to write data to.
	 * @return The number of bytes written to val.
	 */
	public final int getTo(final byte[] val, final int offset) {
		// Copies the full _len bytes whatever the iteration position, and leaves that position
		// unchanged.
		IOBuffer.getTo(_addr, _offset, val, offset, _len);
		return _len;
	}
	
	/**
	 * Writes the data from the serialization buffer to the given memory.
	 * @param addr - A memory destination to write data to.
	 * @param offset - The offset in addr to write data to.
	 * @return The number of bytes written to addr.
	 */
	public final int getTo(final long addr, final int offset) {
		IOBuffer.copy(_addr, _offset, addr, offset, _len);
		return _len;
	}
	
	/**
	 * Writes the data from the serialization buffer to the given IOBuffer.
	 * @param val - A IOBuffer destination to write data to.
	 * @param offset - The offset in val to write data to.
	 * @return The number of bytes written to val.
	 */
	public final int getTo(final IOBuffer val, final int offset) {
		val.putFrom(offset, _addr, _offset, _len);
		return _len;
	}

	/**
	 * Writes the data from the serialization buffer to the given QuarkString.
	 * @param val - A QuarkString destination to write data to.
	 * @return The number of bytes written to val.
	 */
	public final int getTo(final QuarkString val) {
		val.setFrom(_addr, _offset, _len);
		return _len;
	}

	/**
	 * Writes the data from the serialization buffer to the given XString.
	 * @param val - A XString destination to write data to.
	 * @return The number of bytes written to val.
	 */
	public final int getTo(final XString val) {
		// This overload takes one absolute address, so the offset is added here rather than passed
		// separately.
		val.setValueFromMemory(_addr+_offset, _len);
		return _len;
	}

	/**
	 * Returns this deserializer reset to the first character.
	 * @return This QuarkStringDeserializer as an XCharIterator.
	 */
	public final XCharIterator iterator() {
		// Rewinds and returns this same object, so only one iteration can run at a time.
		return toFirst();
	}
}

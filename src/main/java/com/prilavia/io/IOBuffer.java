package com.prilavia.io;

import java.lang.reflect.Field;
import java.util.Objects;

import sun.misc.Unsafe;

/**
 * A buffer of native memory. A put past its end grows it, keeping its content. Its allocations
 * and reallocations are counted in IOBufferStats.
 */
public final class IOBuffer {

	private final static Unsafe unsafe;
	private final static long BYTE_ARRAY_OFFSET;

	static {
		try {
			final Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafe = (Unsafe) field.get(null);
			BYTE_ARRAY_OFFSET = unsafe.arrayBaseOffset(byte[].class);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private long address;
	private int capacity;

	private IOBuffer(final int capacity) {
		this.address = unsafe.allocateMemory(capacity);
		this.capacity = capacity;
	}

	/**
	 * Creates a buffer of the given capacity in bytes.
	 */
	public final static IOBuffer create(final int capacity) {
		final IOBufferStats stats = IOBufferStats.getInstance();
		stats.bufferAllocCount.incrementAndGet();
		stats.bufferAllocBytes.addAndGet(capacity);
		return new IOBuffer(capacity);
	}

	/**
	 * @return the address of the buffer's memory, which changes when the buffer grows.
	 */
	public final long getAddress() {
		return this.address;
	}

	/**
	 * Grows the buffer, to at least twice its capacity, when it holds fewer than size bytes.
	 */
	private void ensureCapacity(final int size) {
		if (size > this.capacity) {
			final int newCapacity = Math.max(size, this.capacity * 2);
			this.address = unsafe.reallocateMemory(this.address, newCapacity);
			final IOBufferStats stats = IOBufferStats.getInstance();
			stats.bufferReallocCount.incrementAndGet();
			stats.bufferReallocBytes.addAndGet(newCapacity - this.capacity);
			this.capacity = newCapacity;
		}
	}

	/**
	 * Writes len bytes of val, from valOffset, at offset in this buffer.
	 */
	public final void putFrom(final int offset, final byte[] val, final int valOffset, final int len) {
		Objects.checkFromIndexSize(valOffset, len, val.length);
		ensureCapacity(offset + len);
		unsafe.copyMemory(val, BYTE_ARRAY_OFFSET + valOffset, null, this.address + offset, len);
	}

	/**
	 * Writes len bytes of the memory at addr + addrOffset at offset in this buffer.
	 */
	public final void putFrom(final int offset, final long addr, final int addrOffset, final int len) {
		ensureCapacity(offset + len);
		unsafe.copyMemory(addr + addrOffset, this.address + offset, len);
	}

	/**
	 * @return the byte at addr + offset.
	 */
	public final static byte getByte(final long addr, final int offset) {
		return unsafe.getByte(addr + offset);
	}

	/**
	 * Reads len bytes at addr + offset into val, from valOffset.
	 */
	public final static void getTo(final long addr, final int offset, final byte[] val, final int valOffset, final int len) {
		Objects.checkFromIndexSize(valOffset, len, val.length);
		unsafe.copyMemory(null, addr + offset, val, BYTE_ARRAY_OFFSET + valOffset, len);
	}

	/**
	 * Copies len bytes from srcAddr + srcOffset to dstAddr + dstOffset.
	 */
	public final static void copy(final long srcAddr, final int srcOffset, final long dstAddr, final int dstOffset, final int len) {
		unsafe.copyMemory(srcAddr + srcOffset, dstAddr + dstOffset, len);
	}
}

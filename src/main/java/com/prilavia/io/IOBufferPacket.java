/*
 * Mutable holder for a buffer and a range; init overwrites all three fields and returns this for
 * chaining.
 */
package com.prilavia.io;

public final class IOBufferPacket {

	public IOBuffer buf;
	public int offset;
	public int length;
		
	public IOBufferPacket init(IOBuffer buf, int offset, int length) {
		this.buf = buf;
		this.offset = offset;
		this.length = length;
		return this;
	}
}

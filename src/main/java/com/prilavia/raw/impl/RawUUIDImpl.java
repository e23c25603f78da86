/*
 * Wraps a UUID with a mutability flag fixed at creation. A random UUID may be mutable or not, a
 * given UUID is always immutable, and setValue throws IllegalStateException unless the flag is
 * set.
 */
package com.prilavia.raw.impl;

import com.prilavia.raw.RawUUID;

import java.util.UUID;

public final class RawUUIDImpl implements RawUUID {

	private final boolean mutable;
	private UUID value;

	private RawUUIDImpl(final UUID value, final boolean mutable) {
		this.value = value;
		this.mutable = mutable;
	}

	/**
	 * Creates a RawUUID holding a new random UUID.
	 */
	public final static RawUUID create(final boolean mutable) {
		return new RawUUIDImpl(UUID.randomUUID(), mutable);
	}

	/**
	 * Creates an immutable RawUUID holding the given UUID.
	 */
	public final static RawUUID create(final UUID uuid) {
		return new RawUUIDImpl(uuid, false);
	}

	@Override
	public UUID getValue() {
		return this.value;
	}

	@Override
	public void setValue(final UUID value) {
		if (!this.mutable) {
			throw new IllegalStateException("attempt to change an immutable RawUUID");
		}
		this.value = value;
	}

	@Override
	public String toString() {
		// A null value, from create(null) or setValue(null), makes this throw
		// NullPointerException.
		return this.value.toString();
	}
}

/*
 * Static helpers build RawUUID values through RawUUIDImpl. As an XFactory.Provider, the class
 * passes XString creation straight to XString.create with the same size, mutability and native
 * arguments.
 */
package com.prilavia.raw;

import com.prilavia.lang.XFactory;
import com.prilavia.lang.XString;
import com.prilavia.raw.impl.RawUUIDImpl;

import java.util.UUID;

/**
* Initializing factory instance for all supported raw data types.
*/
public class RawDataFactory implements XFactory.Provider {

	/**
	 * Gives an immutable RawUUID, the same result as createRawUUID(false).
	 */
	public final static RawUUID createRawUUID() {
		return RawUUIDImpl.create(false);
	}

	public final static RawUUID createRawUUID(final boolean mutable) {
		return RawUUIDImpl.create(mutable);
	}

	public final static RawUUID createRawUUID(final UUID uuid) {
		return RawUUIDImpl.create(uuid);
	}

	/*
	 * (non-Javadoc)
	 * @see com.prilavia.lang.XFactory.Provider#createXString(int, boolean, boolean)
	 */
	@Override
	public XString createXString(int expectedSize, final boolean mutable, final boolean isNative) {
		return XString.create(expectedSize, mutable, isNative);
	}
}

package com.prilavia.raw;

import java.util.UUID;

/**
 * A UUID value. Its toString() gives the UUID's text.
 */
public interface RawUUID {

	UUID getValue();

	/**
	 * @throws IllegalStateException when this RawUUID is immutable.
	 */
	void setValue(UUID value);
}

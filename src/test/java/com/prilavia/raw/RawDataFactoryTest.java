/*
 * Tests RawDataFactory. A no-argument RawUUID is random and immutable, one from a given UUID keeps
 * it and is immutable, and one created with true accepts setValue. XStrings from createXString
 * follow the mutable flag, native or not.
 */
package com.prilavia.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.prilavia.lang.XString;

class RawDataFactoryTest {

	@Test
	void createsRawUUIDs() {
		final RawUUID random = RawDataFactory.createRawUUID();
		// Two random UUIDs are expected to differ.
		assertNotEquals(random.getValue(), RawDataFactory.createRawUUID().getValue());
		assertThrows(IllegalStateException.class, () -> random.setValue(UUID.randomUUID()));

		final UUID uuid = UUID.fromString("12345678-1234-1234-1234-123456789abc");
		final RawUUID given = RawDataFactory.createRawUUID(uuid);
		assertEquals("12345678-1234-1234-1234-123456789abc", given.toString());
		assertThrows(IllegalStateException.class, () -> given.setValue(uuid));

		final RawUUID mutable = RawDataFactory.createRawUUID(true);
		mutable.setValue(uuid);
		assertEquals(uuid, mutable.getValue());
	}

	@Test
	void createsXStringsWithTheGivenFlags() {
		final XString mutable = new RawDataFactory().createXString(4, true, false);
		// Although "first" exceeds the 4 bytes of room, a non-native string takes the new array
		// whole, and being mutable it accepts a second value.
		mutable.initialize("first");
		mutable.initialize("second");
		assertEquals("second", mutable.toString());

		final XString immutable = new RawDataFactory().createXString(4, false, true);
		// Native and immutable: "only" fits the 4 bytes, and any later initialize throws.
		immutable.initialize("only");
		assertThrows(IllegalStateException.class, () -> immutable.initialize("again"));
	}
}

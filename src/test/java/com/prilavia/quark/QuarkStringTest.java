/*
 * Tests QuarkString's pooled life cycle, the shouldpool setting, reference-tracking output, and
 * QuarkStringDeserializer reading one slice of an IOBuffer into each kind of target. It also tests
 * XString immutability and native growth. Properties are set before the factory or object that
 * reads them is made, and cleared in finally.
 */
package com.prilavia.quark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import com.prilavia.io.IOBuffer;
import com.prilavia.lang.XString;

class QuarkStringTest {

	@Test
	void pooledLifeCycle() {
		final QuarkString.Factory factory = new QuarkString.Factory();
		final QuarkString s = factory.create("first");
		assertEquals(1, s.getOwnershipCount());
		// A string created with a value is expected to refuse a second initialize.
		assertThrows(IllegalStateException.class, () -> s.initialize("again"));
		s.acquire();
		assertEquals(2, s.getOwnershipCount());
		s.dispose();
		s.dispose();
		// Once the count reaches 0, both dispose and acquire are expected to throw.
		assertThrows(IllegalStateException.class, s::dispose);
		assertThrows(IllegalStateException.class, s::acquire);
		final QuarkString next = factory.create("second");
		// Reuse hands back the disposed object with its count reset to 1 and a new value, despite
		// the earlier refusal.
		assertSame(s, next);
		assertEquals(1, next.getOwnershipCount());
		assertEquals("second", next.toString());
	}

	@Test
	void poolingOffGivesNewObjects() {
		System.setProperty("nv.pool.shouldpool", "false");
		final QuarkString.Factory factory;
		try {
			factory = new QuarkString.Factory();
		} finally {
			// The property is cleared right after construction, so the factory keeps the choice it
			// read then and still makes new objects below.
			System.clearProperty("nv.pool.shouldpool");
		}
		final QuarkString s = factory.create();
		s.dispose();
		assertNotSame(s, factory.create());
	}

	@Test
	void referenceTrackingLogsTheEvents() {
		// This is the same setting name UtlReferenceTracker.enabled builds from the class name.
		final String setting = QuarkString.class.getName() + ".trackReferences";
		final PrintStream out = System.out;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setProperty(setting, "true");
		System.setOut(new PrintStream(bytes, true));
		try {
			final QuarkString s = new QuarkString.Factory().create();
			s.acquire();
			s.dispose();
		} finally {
			System.setOut(out);
			System.clearProperty(setting);
		}
		final String log = bytes.toString();
		assertTrue(log.contains("init " + QuarkString.class.getName() + "@"), log);
		// Acquire raises the count from 1 to 2.
		assertTrue(log.contains("count=2"), log);
		assertTrue(log.contains("dispose "), log);
	}

	@Test
	void deserializesFromAnIOBuffer() {
		final byte[] text = "..quark".getBytes(StandardCharsets.ISO_8859_1);
		final IOBuffer buffer = IOBuffer.create(text.length);
		buffer.putFrom(0, text, 0, text.length);
		// Offset 2 and length 5 select "quark", skipping the two dots.
		final QuarkStringDeserializer deserializer = QuarkStringDeserializer.create().init(buffer.getAddress(), 2, 5);

		final StringBuilder iterated = new StringBuilder();
		while (deserializer.hasNext()) {
			iterated.append(deserializer.next());
		}
		assertEquals("quark", iterated.toString());
		// After five characters next throws, and toFirst rewinds to 'q'.
		assertThrows(NoSuchElementException.class, deserializer::next);
		assertEquals('q', deserializer.toFirst().next());

		final byte[] array = new byte[6];
		// The copy starts at index 1 and returns the byte count, 5.
		assertEquals(5, deserializer.getTo(array, 1));
		assertEquals("quark", new String(array, 1, 5, StandardCharsets.ISO_8859_1));
		// It has only one byte of room; the test expects all five bytes readable afterwards, so
		// the address is read after the call.
		final IOBuffer copy = IOBuffer.create(1);
		deserializer.getTo(copy, 0);
		final IOBuffer memory = IOBuffer.create(5);
		// This raw-address target gets 5 bytes of room up front.
		deserializer.getTo(memory.getAddress(), 0);
		final QuarkString quark = QuarkString.create();
		deserializer.getTo(quark);
		// It has zero room, yet it is expected to end up holding all five bytes.
		final XString xstring = XString.create(0, true, false);
		deserializer.getTo(xstring);
		for (IOBuffer b : new IOBuffer[] { copy, memory }) {
			IOBuffer.getTo(b.getAddress(), 0, array, 0, 5);
			assertEquals("quark", new String(array, 0, 5, StandardCharsets.ISO_8859_1));
		}
		assertEquals("quark", quark.toString());
		assertEquals("quark", xstring.toString());
	}

	@Test
	void immutableAndNativeXStrings() {
		final XString immutable = XString.create(0, false, false);
		immutable.initialize("once");
		assertThrows(IllegalStateException.class, () -> immutable.initialize("twice"));
		// After the first value, reset is refused too, since it also checks writability.
		assertThrows(IllegalStateException.class, immutable::reset);
		assertEquals("once", immutable.toString());

		final XString nativeString = XString.create(2, true, true);
		// 12 bytes exceed the 2 of room, so the native buffer grows to max(12, 4) = 12.
		nativeString.initialize("grown native");
		assertEquals("grown native", nativeString.toString());
		nativeString.initializeFrom(immutable);
		assertEquals("once", nativeString.toString());
		nativeString.reset();
		// Reset only sets the length to 0, so toString gives the empty string.
		assertEquals("", nativeString.toString());
	}
}

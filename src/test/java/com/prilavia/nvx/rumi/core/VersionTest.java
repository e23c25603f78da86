/*
 * Tests Version.main by capturing System.out. With no arguments it prints a component summary
 * line, and with -ForBuild it prints two build properties. An unknown or repeated argument throws
 * a RuntimeException, which for -x carries the usage text.
 */
package com.prilavia.nvx.rumi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

	private static String run(String... args) {
		final PrintStream out = System.out;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Version.main(args);
		} finally {
			// Restored in finally so the throwing cases below leave System.out intact.
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void printsTheComponentOrTheBuildProperties() {
		assertEquals("nvx-rumi-core v4.0 (build 237)", run().trim());
		// The flag is given in mixed case against the lowercase usage; carriage returns are
		// removed so the check holds where lines end in \r\n.
		assertEquals("build.version=4.0.237\nbuild.releaseversion=4.0", run("-ForBuild").trim().replace("\r", ""));
	}

	@Test
	void otherArgumentsThrowTheUsage() {
		assertTrue(assertThrows(RuntimeException.class, () -> run("-x")).getMessage().contains("Usage: Version [-forbuild]"));
		assertThrows(RuntimeException.class, () -> run("-forbuild", "-forbuild"));
	}
}

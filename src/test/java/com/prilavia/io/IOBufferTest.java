/*
 * Tests IOBuffer puts, reads, copies and growth, the IOBufferStats counters and report layout, and
 * the periodic report from a child JVM. It also tests Tracer level filtering and IOConfig's
 * snapshot. Tests that swap System.out or set properties restore them in finally because all tests
 * share one JVM.
 */
package com.prilavia.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.prilavia.trace.Tracer;

class IOBufferTest {

	private static final byte[] TEXT = "native bytes".getBytes(StandardCharsets.ISO_8859_1);

	@Test
	void putsReadsCopiesAndGrowsKeepingTheContent() {
		final IOBuffer src = IOBuffer.create(4);
		// Writing 12 bytes at offset 2 needs 14 bytes, more than 4, so the buffer grows to max(14,
		// 8) = 14, and the address must be re-read afterwards.
		src.putFrom(2, TEXT, 0, TEXT.length);
		assertEquals('n', IOBuffer.getByte(src.getAddress(), 2));
		final IOBuffer dst = IOBuffer.create(TEXT.length);
		IOBuffer.copy(src.getAddress(), 2, dst.getAddress(), 0, TEXT.length);
		// 6 more bytes at offset 12 need 18, so dst grows to max(18, 24) = 24, keeping the first
		// 12.
		dst.putFrom(TEXT.length, src.getAddress(), 2, 6);
		final byte[] read = new byte[TEXT.length + 6];
		IOBuffer.getTo(dst.getAddress(), 0, read, 0, read.length);
		assertEquals("native bytesnative", new String(read, StandardCharsets.ISO_8859_1));
	}

	@Test
	void createAndGrowMoveTheStatistics() {
		final IOBufferStats stats = IOBufferStats.getInstance();
		// The counters are shared by the whole JVM, so the test compares deltas from these
		// baselines.
		final long allocs = stats.getBufferAllocCount(), allocBytes = stats.getBufferAllocBytes();
		final long reallocs = stats.getBufferReallocCount(), reallocBytes = stats.getBufferReallocBytes();
		final long used = stats.getMemoryBytesUsed();
		final IOBuffer buffer = IOBuffer.create(8);
		// 20 bytes exceed 8, so the buffer grows to max(20, 16) = 20, adding 20 - 8 = 12 realloc
		// bytes.
		buffer.putFrom(0, new byte[20], 0, 20);
		assertEquals(allocs + 1, stats.getBufferAllocCount());
		assertEquals(allocBytes + 8, stats.getBufferAllocBytes());
		assertEquals(reallocs + 1, stats.getBufferReallocCount());
		assertEquals(reallocBytes + 12, stats.getBufferReallocBytes());
		assertEquals(used + 8, stats.getMemoryBytesUsed());
		assertEquals(0, stats.getBlockAllocCount() + stats.getBufferPoolCount() + stats.getBufferForkCount());

		final StringBuilder sb = new StringBuilder();
		stats.get(sb);
		final List<String> lines = Arrays.asList(sb.toString().split("\n"));
		assertTrue(lines.contains("...Used {" + stats.getMemoryBytesUsed() + "}"));
		// The expected layout puts Alloc directly under the header and Realloc two lines below it.
		final int buffers = lines.indexOf("IO Buffers..{");
		assertTrue(lines.get(buffers + 1).startsWith("...Alloc {" + stats.getBufferAllocCount() + "("));
		assertTrue(lines.get(buffers + 3).startsWith("...Realloc {" + stats.getBufferReallocCount() + "("));
	}

	/**
	 * Child program for the periodic test: one 64-byte allocation, then 1800 ms, longer than the
	 * one-second interval.
	 */
	public static void main(String[] args) throws InterruptedException {
		IOBuffer.create(64);
		Thread.sleep(1800);
	}

	@Test
	void reportsPeriodicallyWithAnInterval() throws Exception {
		// Runs the current JVM's java with the same classpath and a one-second interval, with
		// stderr merged into stdout.
		final Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Dnv.io.bufferstats.interval=1", IOBufferTest.class.getName())
				.redirectErrorStream(true).start();
		// Reading everything before waitFor keeps a full output pipe from blocking the child.
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		assertTrue(out.contains("<nv.io.stats> INFO: [ <nv.io.buffer.stats> STATS]\n"), out);
		assertTrue(out.contains("...Alloc {1("), out);
	}

	@Test
	void theTraceLevelFiltersMessages() {
		final PrintStream out = System.out;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// Any letter case parses, so this is WARNING; INFO is filtered out and SEVERE passes.
			final Tracer tracer = Tracer.create(Tracer.getLevel("Warning"));
			tracer.bind("test");
			tracer.log("hidden", Tracer.Level.INFO);
			tracer.log("shown", Tracer.Level.SEVERE);
		} finally {
			System.setOut(out);
		}
		assertEquals("<test> SEVERE: shown", bytes.toString().trim());
	}

	@Test
	void packageConfigIsASnapshotUntilFlushed() {
		System.setProperty("nv.io.test.key", "first");
		try {
			// Flushing after setting the property makes the new snapshot include it.
			IOConfig.flushConfig();
			assertEquals("first", IOConfig.getConfig().getValue("test.key"));
			assertNull(IOConfig.getConfig().getValue("nv.io.test.key"));
			System.setProperty("nv.io.test.key", "second");
			// A change after the snapshot stays invisible until the next flush.
			assertEquals("first", IOConfig.getConfig().getValue("test.key"));
			IOConfig.flushConfig();
			assertEquals("second", IOConfig.getConfig().getValue("test.key"));
		} finally {
			System.clearProperty("nv.io.test.key");
			// This leaves later tests a snapshot without the key.
			IOConfig.flushConfig();
		}
	}
}

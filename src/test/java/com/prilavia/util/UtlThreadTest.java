/*
 * Checks that setting the default CPU affinity mask from a system property pins a fresh thread to
 * the one CPU in that mask, read back from the thread's own Linux procfs status.
 */
package com.prilavia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class UtlThreadTest {

	/**
	 * Returns the calling thread's Cpus_allowed_list value, such as "0-3" or "0,2".
	 */
	private static String allowedCpus() throws IOException {
		return Files.readAllLines(Paths.get("/proc/thread-self/status")).stream()
				.filter(line -> line.startsWith("Cpus_allowed_list:")).findFirst().get().split(":")[1].trim();
	}

	@Test
	void pinsTheThreadToTheMaskSetting() throws Exception {
		// Takes the first allowed CPU, so "2-5" gives 2 and the mask becomes 0x4.
		final int cpu = Integer.parseInt(allowedCpus().split("[-,]")[0]);
		final String[] seen = new String[1];
		System.setProperty(UtlThread.DEFAULT_CPU_AFFINITY_MASK, "0x" + Long.toHexString(1L << cpu));
		try {
			final Thread thread = new Thread(() -> {
				UtlThread.setDefaultCPUAffinityMask();
				try {
					seen[0] = allowedCpus();
				} catch (IOException e) {
					seen[0] = e.toString();
				}
			});
			thread.start();
			thread.join();
		} finally {
			// Cleared in finally so the property never leaks into other tests.
			System.clearProperty(UtlThread.DEFAULT_CPU_AFFINITY_MASK);
		}
		// An IOException message stored by the thread fails this comparison.
		assertEquals(String.valueOf(cpu), seen[0]);
	}
}

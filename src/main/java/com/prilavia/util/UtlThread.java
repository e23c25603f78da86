package com.prilavia.util;

import com.prilavia.config.Config;
import com.sun.jna.LastErrorException;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Thread utilities.
 */
public final class UtlThread {

	/**
	 * The setting that holds the default CPU affinity mask, for example 0x1 for CPU 0.
	 */
	public final static String DEFAULT_CPU_AFFINITY_MASK = "nv.defaultcpuaffinitymask";

	/**
	 * The C library, held in its own class so that JNA is loaded only when a mask is set.
	 */
	private interface CLibrary extends Library {
		CLibrary INSTANCE = Native.load("c", CLibrary.class);

		int sched_setaffinity(int pid, int cpusetsize, long[] mask) throws LastErrorException;
	}

	private UtlThread() { }

	/**
	 * Pins the calling thread to the CPUs of the default mask setting. When it is unset, the
	 * thread is left alone.
	 */
	public static void setDefaultCPUAffinityMask() {
		final String mask = Config.getValue(DEFAULT_CPU_AFFINITY_MASK);
		if (mask != null) {
			CLibrary.INSTANCE.sched_setaffinity(0, Long.BYTES, new long[] { Long.decode(mask.trim()) });
		}
	}
}

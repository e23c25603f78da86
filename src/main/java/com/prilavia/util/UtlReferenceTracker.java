package com.prilavia.util;

import com.prilavia.config.Config;
import com.prilavia.trace.Tracer;

/**
 * Logs the ownership events of one object through Tracer.
 */
public final class UtlReferenceTracker {

	private final static Tracer tracer = Tracer.create(Tracer.Level.INFO);

	static {
		tracer.bind("nv.util.reftracker");
	}

	private final String object;

	public UtlReferenceTracker(final Object object) {
		this.object = object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
	}

	/**
	 * @return whether references of the class are tracked, from the "<class name>.trackReferences"
	 * setting (default false).
	 */
	public static boolean enabled(final Class<?> clazz) {
		return Config.getValue(clazz.getName() + ".trackReferences", false);
	}

	public void onInit(final int count) {
		log("init", count);
	}

	public void onAcquire(final int count) {
		log("acquire", count);
	}

	public void onDispose(final int count) {
		log("dispose", count);
	}

	private void log(final String event, final int count) {
		tracer.log(event + " " + this.object + " count=" + count, Tracer.Level.INFO);
	}
}

package com.prilavia.trace;

import java.util.Locale;

/**
 * Writes messages at or above its level to standard output, tagged with the name it is bound to.
 */
public final class Tracer {

	/**
	 * Trace levels, ordered by severity.
	 */
	public enum Level {
		DEBUG, INFO, WARNING, SEVERE
	}

	private final Level level;
	private String name;

	private Tracer(final Level level) {
		this.level = level;
	}

	public static Tracer create(final Level level) {
		return new Tracer(level);
	}

	/**
	 * @return the level with the given name, in any letter case.
	 */
	public static Level getLevel(final String name) {
		return Level.valueOf(name.trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * Sets the name that tags each message.
	 */
	public void bind(final String name) {
		this.name = name;
	}

	public void log(final String message, final Level level) {
		if (level.compareTo(this.level) >= 0) {
			System.out.println("<" + this.name + "> " + level + ": " + message);
		}
	}
}

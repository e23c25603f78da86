package com.prilavia.root;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the per-package configurations, which read the settings under a package name.
 */
public abstract class RootConfig {

	/**
	 * A snapshot of the settings under one package name, keyed without the "packageName." prefix.
	 */
	public static final class ObjectConfig {

		private final Map<String, String> values = new HashMap<String, String>();

		private ObjectConfig(final String packageName) {
			final String prefix = packageName + ".";
			for (final String name : System.getProperties().stringPropertyNames()) {
				if (name.startsWith(prefix)) {
					this.values.put(name.substring(prefix.length()), System.getProperty(name));
				}
			}
		}

		/**
		 * Takes a snapshot of the settings under packageName.
		 */
		public static ObjectConfig get(final String packageName) {
			return new ObjectConfig(packageName);
		}

		/**
		 * @return the value that key had when the snapshot was taken, or null.
		 */
		public String getValue(final String key) {
			return this.values.get(key);
		}
	}
}

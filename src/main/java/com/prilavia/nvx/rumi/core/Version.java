/*
 * Reports a fixed component name and version parts and joins them into display strings. Run as a
 * program, it prints either one human-readable line or build properties.
 */
package com.prilavia.nvx.rumi.core;

public class Version {

	public final String getComponentName() {
		return "nvx-rumi-core";
	}

	public final int getMajorVersion() {
		return 4;
	}

	public final String getMinorVersion() {
		return "0";
	}

	public final int getBuildNumber() {
		return 237; 
	}

	public final String getReleaseVersion() {
		return getMajorVersion() + "." + getMinorVersion();
	}

	public final String getFullVersion() {
		return getReleaseVersion() + "." + getBuildNumber();
	}

	public final String getComponentString() {
		return getComponentName() + " v" + getReleaseVersion() + " (build " + getBuildNumber() + ")";
	}

	public final String getComponentStringShort() {
		return getComponentName() + "-" + getFullVersion();
	}
    
    public Version() { }

	public Version(String[] args) {
		// Accepts either no arguments or exactly one argument equal to -forbuild, ignoring case,
		// and throws on anything else. With -forbuild it prints build.version=4.0.237 and
		// build.releaseversion=4.0, and otherwise it prints nvx-rumi-core v4.0 (build 237).
		if (args.length != 0 && (args.length != 1 || args[0].compareToIgnoreCase("-forbuild") != 0)) {
			throw new RuntimeException("[Incorrect usage] Usage: Version [-forbuild]");
		}
		if (args.length == 1) {
			System.out.println("build.version=" + getFullVersion());
			System.out.println("build.releaseversion=" + getReleaseVersion());
		} else {
			System.out.println(getComponentString());
		}
	}

	public static void main(String[] args) {
		new Version(args);
	}
}

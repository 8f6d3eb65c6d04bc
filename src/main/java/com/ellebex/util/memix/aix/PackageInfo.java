package com.ellebex.util.memix.aix;

/**
 * Holds package-oriented constants.
 */
public final class PackageInfo {
	/**
	 * The name of this package.
	 */
	public static final String NAME = PackageInfo.class.getPackage().getName();
	/**
	 * The message prefix for this package.
	 */
	public static final String MSG_PREFIX = "util.memix.aix";

	/**
	 * No instances are made; the class only holds constants.
	 */
	private PackageInfo() {}
}

package com.ellebex.util.memix.linux;

/**
 * Holds this package's name and message prefix; the private constructor stops instances.
 */
public final class PackageInfo {
  public static final String NAME = PackageInfo.class.getPackage().getName();
  public static final String MSG_PREFIX = "util.memix.linux";

  // Don't instantiate me!
  private PackageInfo() {
  }
}

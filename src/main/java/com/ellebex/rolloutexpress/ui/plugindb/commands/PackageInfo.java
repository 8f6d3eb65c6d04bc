/*
 * Holds this package's runtime name and a fixed prefix string; never instantiated.
 */
package com.ellebex.rolloutexpress.ui.plugindb.commands;

public final class PackageInfo {

  public static final String NAME;
  public static final String PACKAGE_PREFIX = "ui.plugindb";

  static {
    NAME = PackageInfo.class.getPackage().getName();
  }

  private PackageInfo() {
  }

}

package com.ellebex.rolloutexpress.ui.rule.commands;

/**
 * Stores package info for this package
 */
public final class PackageInfo {
  private PackageInfo() {
  }

  /**
   * Taken from the class itself, so the name stays correct if the package is renamed.
   */
  public static final String NAME = 
    PackageInfo.class.getPackage().getName();

  public static final String PACKAGE_PREFIX = "ui.rule";
}

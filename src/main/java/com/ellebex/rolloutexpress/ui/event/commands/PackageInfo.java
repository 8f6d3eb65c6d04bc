/*
 * Holds the package name and the message-key prefix used by the event commands.
 */
package com.ellebex.rolloutexpress.ui.event.commands;

public final class PackageInfo {
  private PackageInfo() {}

  public static final String NAME =
    PackageInfo.class.getPackage().getName();

  public static final String MSG_PREFIX = "ui.event";

}

/*
 * Holds the three level keywords host, dir and file as protected constants for subclasses to
 * share.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

public abstract class LevelBase {
  protected static final String HOST = "host";
  protected static final String DIR = "dir";
  protected static final String FILE = "file";
}

/*
 * Holds the three scope keywords component, host and hostset as protected constants for subclasses
 * to share.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

public abstract class ScopeBase {
  protected static final String COMPONENT = "component";
  protected static final String HOST = "host";
  protected static final String HOSTSET = "hostset";
}

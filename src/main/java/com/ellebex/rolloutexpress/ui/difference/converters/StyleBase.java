/*
 * Holds the three style keywords mm, mi and ii as protected constants for subclasses to share.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

public abstract class StyleBase {

  protected static final String MODEL_MODEL = "mm";
  protected static final String MODEL_INSTALL = "mi";
  protected static final String INSTALL_INSTALL = "ii";
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.VersionedSaveContext;

/**
 * A <tt>ComponentSaveContext</tt> can be supplied when saving components to
 * the database.  The latest model of the <tt>Component</tt> from the database
 * can be supplied via {@link #setLatestVersion}. The <tt>ComponentSaveContext</tt>
 * also holds a flag which determines if the <tt>Component</tt> being saved
 * should copy its settings from a specified component.
 */
public class ComponentSaveContext
        extends VersionedSaveContext
{

  /** Used to import settings from another component. */
  private ComponentID mImportSettingsFromID;

  /** Whether or not settings are being imported. */
  private boolean mImportSettings;

  /**
   * Creates a context with no latest version; one can be supplied later via setLatestVersion.
   */
  public ComponentSaveContext() {}

  ComponentSaveContext(SummaryComponent latest) {
    // latest must be non-null; its full component is used.
    super(latest.getComponent());
  }

  /**
   * Sets the latest version of the component from the database.
   */
  public void setLatestVersion(SummaryComponent latest) {
    // latest must be non-null. The full component is stored, not the summary.
    setLatestVersion(latest.getComponent());
  }

  /**
   * Gets the ID of the component to import settings from.
   */
  public ComponentID getImportSettingsFromID() {
    return mImportSettingsFromID;
  }

  /**
   * Sets the ID of the component to import settings from.
   */
  public void setImportSettingsFromID(ComponentID fromID) {
    mImportSettingsFromID = fromID;
  }

  /**
   * Gets whether or not settings are being imported.
   */
  public boolean getImportSettings() {
    return mImportSettings;
  }

  /**
   * Sets whether or not settings are being imported.
   */
  public void setImportSettings(boolean importSettings) {
    // Set independently of the source ID; nothing here requires the two to agree.
    mImportSettings = importSettings;
  }
}

package com.ellebex.rolloutexpress.systemmodel.plugindb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a visitor that reads the entries of a plugin zip.
 */
interface EntryVisitor
{
  /**
   * Called once per zip entry, with a stream over that entry's contents.
   */
  public void visit(String entryName, InputStream entryStream)
    throws PluginException, IOException;
}

package com.ellebex.rolloutexpress.systemmodel.plugindb;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for listening to plugin events.
 * These events apply to when internal objects such as
 * resources, components, etc. within the plugin have changed.
 */
public interface PluginEventListener
{
    /**
     * Indicates that a plugin has been added
     * to the repository.
     *
     */
    public void pluginAdded( PluginID pluginID )
        throws PluginNotificationException;

    /**
     * Indicates that a plugin has been deleted
     * from the repository.
     *
     */
    public void pluginDeleted( PluginID pluginID )
        throws PluginNotificationException;

    /**
     * Indicates that a plugin has been edited.
     *
     */
    public void pluginEdited( PluginID pluginID )
        throws PluginNotificationException;

    /**
     * Transforms the content read from the input stream
     * and writes the result to the output stream.
     */
    public void transform( PluginID pluginID, InputStream in, OutputStream out )
        throws PluginNotificationException;
}

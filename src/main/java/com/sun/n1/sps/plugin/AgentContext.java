package com.sun.n1.sps.plugin;

import com.sun.n1.sps.plugin.execjava.ExecutionException;

/**
 * Interface for general Agent Context services which are made available to all plugins.
 */
public interface AgentContext {
    /**
     * Load a native library which corresponds to this plugin.
     *
     * @param inName Name of the library file (default is dll on Windows, so).
     * @throws ExecutionException Thrown if library cannot be loaded.
     */
    public void loadLibrary(String inName) throws ExecutionException;

    /**
     * Find a resource (file) in the Servlet-like web-application configuration so the plugin can
     * load a data stream into memory
     *
     * @param inResourcePath Path to the data stream to load from.
     * @return the String representation of the data stream.
     * @throws ExecutionException if the resource cannot be found and loaded into memory.
     */
    public String loadResource(String inResourcePath) throws ExecutionException;

}

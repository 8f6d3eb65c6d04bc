package com.ellebex.rolloutexpress.config;

/**
 * Manages access to config generation methods.
 *
 */

public class RemoteConfigGenManager implements ConfigGenManager {
    /**
     * The configuration generation context for this manager.
     */
    private ConfigGenContext mContext;

    /**
     * Construct a new RemoteConfigGenManager configured to use the specified
     * variable settings manager.
     */
    public RemoteConfigGenManager(VariableSettingsManager vars) {
        // One context per manager, shared by every generator and parser it hands out.
        mContext = new ConfigGenContext(vars);
    }

    /**
     * Gets the configuration generation context appropriate for this manager.
     */
    private ConfigGenContext getContext() {
        return mContext;
    }

    /**
     * @see ConfigGenManager#getConfigGenerator()
     */
    public ConfigGenerator getConfigGenerator() {
        // A new generator is built on each call, but all of them share the same context.
        return new ConfigGenerator(getContext());
    }

    /**
     * @see ConfigGenManager#getConfigParser()
     */
    public ConfigParser getConfigParser() {
        return getContext().getConfigParser();
    }
}

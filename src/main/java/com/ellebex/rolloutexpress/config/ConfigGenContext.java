/*
 * Bundles a parser, created once for each context, with the variable settings manager passed in;
 * both getters return those same instances on every call.
 */
package com.ellebex.rolloutexpress.config;

class ConfigGenContext
{
    private ConfigParser mConfigParser = new ConfigParser();
    private VariableSettingsManager mVarManager;


    public ConfigGenContext(VariableSettingsManager varManager) {
        mVarManager = varManager;
    }


    public ConfigParser getConfigParser() {
        return mConfigParser;
    }


    /**
     * ComponentConfigManager.saveSettings stores its generated variables through this manager.
     */
    public VariableSettingsManager getVarManager() {
        return mVarManager;
    }
}

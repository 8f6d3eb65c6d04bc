package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;

/**
 * <code>VariableSettingsManager</code> is an interface for defining
 * the methods for generating, retrieving and storing variable
 * settings.
 *
 *
 */
public interface VariableSettingsManager extends RPCInterface {


    /**
     * Generates the specified variable settings, returning the key for
     * retrieving them from persistent store.
     * @param varSettings the variable settings to generate.
     * @throws <code>ConfigGenException</code> if an error occurs.
     * @throws <code>RPCException</code> if an RPC error occurs.
     */
    public GeneratedVariableSettingsID generateVariableSettings(
        ComponentVariableSettings varSettings)
        throws RPCException, ConfigGenException;

    /**
     * Stores the specified variable settings into persistent storage.
     * @param filename a representative filename for storing these
     * variable settings.
     * @param varSettings the variable settings to store.
     * @throws <code>ConfigGenException</code> if an error occurs.
     * @throws <code>RPCException</code> if an RPC error occurs.
     */
    public GeneratedVariableSettingsID saveVariableSettings(
        String filename, VariableSettingsHolder varSettings)
        throws RPCException, ConfigGenException;

    /**
     * Gets the generated variabled settings specified.
     * @param genVarSettingsID the ID of the generated variable settings to
     * retrieve.
     * @throws <code>ConfigGenException</code> if an error occurs.
     * @throws <code>RPCException</code> if an RPC error occurs.
     */
    public GeneratedVariableSettings getVariableSettings(
        GeneratedVariableSettingsID genVarSettingsID)
        throws RPCException, ConfigGenException;
}

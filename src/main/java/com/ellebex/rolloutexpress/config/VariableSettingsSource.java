package com.ellebex.rolloutexpress.config;

/**
 * <code>VariableSettingsSource</code> is an interface for classes
 * that reference variable names and values.
 * It is designed to be compatible with
 * <code>com.sun.n1.util.vars.VariableSettingsSource</code>.
 *
 */
public interface VariableSettingsSource
    extends com.sun.n1.util.vars.VariableSettingsSource {


}

package com.ellebex.rolloutexpress.ui.componentdb.converters;

import java.util.Hashtable;

/**
 * Map of Variable Name/Value pairs.
 * Does nothing other than specialize the Hashtable base class.
 */
public class ComponentVariableSettingsMap extends Hashtable
{
}

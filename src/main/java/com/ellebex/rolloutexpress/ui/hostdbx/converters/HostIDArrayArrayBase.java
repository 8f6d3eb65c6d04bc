/*
 * Delimiters for HostIDArrayArray2String: ';' between inner arrays, ',' between ids.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

public abstract class HostIDArrayArrayBase
{
    protected static final String ARRAY_DELIMITERS = ";";
    protected static final String ID_DELIMITERS = ",";
}

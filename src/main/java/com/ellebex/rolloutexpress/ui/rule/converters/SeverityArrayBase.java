/*
 * Holds two parallel tables shared by the severity converters: the string at each index of
 * ALL_STRINGS stands for the severity array at the same index of ALL_SEVERITIES.
 */
package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.ui.Converter;

/**
 * A base class for severity conversions.
 *
 *
 */
public abstract class
SeverityArrayBase implements Converter {


    public final static String INFO   = "INFO";
    public final static String WARNING         = "WARNING";
    public final static String ERROR      = "ERROR";

    public final static String  OR_GREATER = "+";


    protected final static String ALL_STRINGS[]     = { "", INFO, INFO + OR_GREATER, WARNING, WARNING + OR_GREATER, ERROR, ERROR + OR_GREATER };
    /**
     * ERROR and ERROR+ map to equal arrays, so converting {ERROR} back to text stops at index 5
     * and yields ERROR.
     */
    protected final static int    ALL_SEVERITIES[][]= { {}, { ROXEvent.INFO }, { ROXEvent.INFO, ROXEvent.WARNING, ROXEvent.ERROR }, { ROXEvent.WARNING }, { ROXEvent.WARNING, ROXEvent.ERROR }, { ROXEvent.ERROR }, { ROXEvent.ERROR } };

}

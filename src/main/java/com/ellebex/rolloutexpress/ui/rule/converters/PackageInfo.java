package com.ellebex.rolloutexpress.ui.rule.converters;

import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * Information about this package.
 *
 */
public final class
PackageInfo {


    /**
     * In:  Invalid sevirity name passed to the converter.
     *     {\u0024}p0 = The invalid severity name.
     * In:  Invalid sevirity array passed to the converter.
     *     {\u0024}p0 = The invalid severity array (Vector of Integers values).
     * In:  Invalid host status value passed to the converter.
     *     {\u0024}p0 = The invalid host status value.
     * Out: Unknown host status value for the formatter.
     *     {\u0024}p0 = The unknown host status value.
     * In:  Invalid shorthand value passed to the converter.
     *     {\u0024}p0 = The invalid shorthand name.
     */

    /**
     * Our package name.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * The prefix that is at the beginning of all message keys in this package.
     */
    public final static String PACKAGE_PREFIX = "ui.rule.convert";

    /**
     * Every key starts with PACKAGE_PREFIX. Each key needs a matching entry in the message catalog
     * that Context reads.
     */
    public final static String MSG_EX_INVALID_SEVERITY_ARRAY = "ui.rule.convert.EX_INVALID_SEVERITY_ARRAY";
    public final static String MSG_EX_INVALID_SEVERITY_STRING = "ui.rule.convert.EX_INVALID_SEVERITY_STRING";
    public final static String MSG_EX_INVALID_HOST_STATUS = "ui.rule.convert.EX_INVALID_HOST_STATUS";
    public final static String MSG_UNKNOWN_HOST_STATUS = "ui.rule.convert.UNKNOWN_HOST_STATUS";
    public final static String MSG_EX_NO_SUCH_SHORTHAND = "ui.rule.convert.EX_NO_SUCH_SHORTHAND";

    // cannot be instantiated
    private PackageInfo() {}


    /**
     * Throw an invalid severity exception for a severity string.
     * @param severity  The invalid severity.
     */
    public static void
    throwInvalidSeverity(String severity) {
        // The helpers in this class always throw, so callers need an unreachable return after the
        // call to satisfy the compiler.
        throw new IllegalArgumentException(toText(MSG_EX_INVALID_SEVERITY_STRING, severity));
    }


    /**
     * Throw an invalid severity exception for an array of severity.
     * @param severities The invalid severity array.
     */
    public static void
    throwInvalidSeverity(int[] severities) {
        // Boxes the values into a Vector so the message gets a single Object argument. For
        // example, {2, 3} becomes [2, 3].
        Vector sevs = new Vector();
        for (int i = 0; i < severities.length; i++) {
            sevs.addElement(new Integer(severities[i]));
        }
        throw new IllegalArgumentException(toText(MSG_EX_INVALID_SEVERITY_ARRAY, sevs));
    }

    /**
     * Throw an invalid host status exception.
     * @param hostStatus  The invalid host status string.
     */
    public static void
    throwInvalidHostStatus(String hostStatus) {
        throw new IllegalArgumentException(toText(MSG_EX_INVALID_HOST_STATUS, hostStatus));
    }

    /**
     * Create an unknown host status value for the formatter.
     * @param hostStatus  The invalid host status value.
     * @return  The message text corresponding to the hostStatus value.
     */
    public static String
    unknownHostStatus(int hostStatus) {
        // Unlike the throw helpers, this returns the formatted text.
        return toText(MSG_UNKNOWN_HOST_STATUS, new Integer(hostStatus));
    }


    /**
     * Throw a no such shorthand exception.
     * @param shorthandName  The invalid shorthand.
     */
    public static void
    throwNoSuchShorthand(String shorthandName) {
        throw new IllegalArgumentException(toText(MSG_EX_NO_SUCH_SHORTHAND, shorthandName));
    }


    /**
     * Create a message text with a single parameter.
     */
    public static String toText(String messageKey, Object arg) {
        // Every message built here takes exactly one argument.
        return Context.getMessageText(messageKey, arg);
    }

}

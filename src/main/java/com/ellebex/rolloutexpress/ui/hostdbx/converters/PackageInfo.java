/*
 * Builds localized error messages for the converters and throws them. Each message key is a
 * constant built from a shared prefix, and its text comes from Context.getMessageText with the
 * offending value as the argument. Malformed clause text raises a checked ParseException. Unknown
 * type names, criteria, hosts or app instances raise an unchecked IllegalArgumentException. Every
 * throw method ends in a throw, so callers can treat each call as the end of that path.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.ui.Context;

import java.text.ParseException;

public final class PackageInfo
{
    /**
     * Private constructor, because only the static members are used.
     */
    private PackageInfo()
    {
    }
    
    /**
     * Each key is this prefix, a dot and a name, e.g. 'ui.hdb.convert.EX_UNKNOWN_HOST'.
     */
    public static final String PACKAGE_PREFIX = "ui.hdb.convert";

    public static final String MSG_EX_CLAUSE_REQUIRES_3_ELEMENTS =
        PACKAGE_PREFIX + ".EX_CLAUSE_REQUIRES_3_ELEMENTS";
    public static final String MSG_EX_CLAUSE_REQUIRES_2_ELEMENTS =
        PACKAGE_PREFIX + ".EX_CLAUSE_REQUIRES_2_ELEMENTS";
    public static final String MSG_EX_UNKNOWN_COMPARISON =
        PACKAGE_PREFIX + ".EX_UNKNOWN_COMPARISON";
    public static final String MSG_EX_UNKNOWN_HOSTAPPTYPE =
        PACKAGE_PREFIX + ".EX_UNKNOWN_HOSTAPPTYPE";
    public static final String MSG_EX_UNKNOWN_PHYS_CRITERIA =
        PACKAGE_PREFIX + ".EX_UNKNOWN_PHYS_CRITERIA";
    public static final String MSG_EX_UNKNOWN_APPINSTANCE =
        PACKAGE_PREFIX + ".EX_UNKNOWN_APPINSTANCE";
    public static final String MSG_EX_UNKNOWN_HOST =
        PACKAGE_PREFIX + ".EX_UNKNOWN_HOST";
    
    public static void throwWrongElements (String clause)
        throws ParseException
    {
        // Offset -1 is passed because no position within the clause is reported.
        throw new ParseException
            (toText (MSG_EX_CLAUSE_REQUIRES_3_ELEMENTS, clause), -1);
    }
    
    public static void throwWrongAppInstanceElements (String clause)
        throws ParseException
    {
        throw new ParseException
            (toText (MSG_EX_CLAUSE_REQUIRES_2_ELEMENTS, clause), -1);
    }

    public static void throwUnknownComparison (String clause)
        throws ParseException
    {
        throw new ParseException
            (toText (MSG_EX_UNKNOWN_COMPARISON, clause), -1);
    }

    /**
     * Unchecked, so String2AppTypeCriteria.convert can call it without declaring a checked
     * exception.
     */
    public static void throwUnknownHostAppType (String appType)
    {
        throw new IllegalArgumentException
            (toText (MSG_EX_UNKNOWN_HOSTAPPTYPE, appType));
    }
    
    public static void throwUnknownPhysicalCriteria (String criteria)
    {
        throw new IllegalArgumentException
            (toText (MSG_EX_UNKNOWN_PHYS_CRITERIA, criteria));
    }
    
    /**
     * Calls Context directly, since toText forwards only one argument and this message needs both
     * host and app type.
     */
    public static void throwNoSuchAppInstance (String host, String appType)
    {
        throw new IllegalArgumentException
            (Context.getMessageText(MSG_EX_UNKNOWN_APPINSTANCE, host, appType));
    }

    public static void throwNoSuchHost (String host)
    {
        throw new IllegalArgumentException
            (Context.getMessageText(MSG_EX_UNKNOWN_HOST, host));
    }
    
    public static String toText (String messageKey, Object arg)
    {
        return Context.getMessageText (messageKey, arg);
    }
}

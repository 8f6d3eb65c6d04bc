package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ConverterNotFoundException;

import java.text.ParseException;

/**
 * Contains the set of identifiers used in this package.
 */
public final class PackageInfo
{
    // The name of this package.
    public static final String NAME = PackageInfo.class.getPackage().getName();

    //
    //  Message strings
    //  --------------------------------------------------------------------------------
    //

    // Message prefix for strings in this package.
    public static final String MSG_PREFIX = "ui.converters";

    // Signature mismatch, exception and message.
    public static final String EX_SIGNATURE_MISMATCH = "ui.converters.EX_SIGNATURE_MISMATCH";

    // Signature mismatch for void method, exception and message.
    public static final String EX_SIGNATURE_MISMATCH_VOID = "ui.converters.EX_SIGNATURE_MISMATCH_VOID";

    // Converter not found exception and message.
    public static final String EX_CONVERTER_NOT_FOUND = "ui.converters.EX_CONVERTER_NOT_FOUND";

    // Bad input format exception and message.
    public static final String EX_UNKNOWN_FORMAT = "ui.converters.EX_UNKNOWN_FORMAT";

    // Bad number format exception and message.
    public static final String EX_NUMBER_FORMAT = "ui.converters.EX_NUMBER_FORMAT";

    // Hide constructor.
    private PackageInfo()
    {
    }

    /**
     * Throws an exception specifying that the requested method (conversion) does
     * not return a value.
     */
    public static void throwSignatureMismatch()
    {
        // This variant reports a conversion that returns no value. "convert" is passed as the
        // method name argument to the message.
        throw new IllegalArgumentException(Context.getMessageText(EX_SIGNATURE_MISMATCH_VOID, "convert"));
    }
    /**
     * Throws an exception specifying that the requested method (conversion) does
     * not take the specified number of parameters.
     */
    public static void throwSignatureMismatch(int paramCount)
    {
        // paramCount is boxed because the message arguments are objects.
        throw new IllegalArgumentException(Context.getMessageText(EX_SIGNATURE_MISMATCH, "convert", new Integer(paramCount)));
    }
    /**
     * Throws an exception specifying that a converter cannot be found in the requested
     * direction.
     */
    public static void throwConverterNotFound(Class srcClass, Class dstClass)
        throws ConverterNotFoundException
    {
        // A null source class, from a null source object, is named as null in the message.
        throw new ConverterNotFoundException(Context.getMessageText(EX_CONVERTER_NOT_FOUND,
            srcClass == null ? null : srcClass.getName(), dstClass.getName()));
    }
    /**
     * Throws an exception specifying that the specified string is not in a recognized format.
     */
    public static void throwBadFormat(String value)
        throws ParseException
    {
        // The offset is -1 because no position inside the string is tracked.
        throw new ParseException(Context.getMessageText(EX_UNKNOWN_FORMAT, value), -1);
    }
    /**
     * Throws an exception specifying that the specified string is not a valid number.
     */
    public static void throwNumberFormat(String value)
        throws NumberFormatException
    {
        // value appears in the message exactly as the caller passes it, and callers pass it
        // trimmed.
        throw new NumberFormatException(Context.getMessageText(EX_NUMBER_FORMAT, value));
    }
}

package com.ellebex.rolloutexpress.ui.clui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.ui.Context;

/**
 * <code>Package</code> information for the CLUI library itself.
 * Includes message keys for errors and other messages.
 */
public final class PackageInfo {
    //================================
    // CONSTANTS
    //================================

    /** The name of this package. */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    // Error messages.
    public static final String MSG_PREFIX =
        "ui.clui";

    /** An attempt was made to execute the empty command. */
    public static final String EX_MISSING_COMMAND_NAME =
        "ui.clui.EX_MISSING_COMMAND_NAME";

    /** An output format was not provided. */
    public static final String EX_MISSING_OUTPUT_FORMAT =
        "ui.clui.EX_MISSING_OUTPUT_FORMAT";

    /** An output file was not provided. */
    public static final String EX_MISSING_OUTPUT_FILE =
        "ui.clui.EX_MISSING_OUTPUT_FILE";

    /** A command-line argument was repeated. */
    public static final String EX_REPEATED_ARGUMENT =
        "ui.clui.EX_REPEATED_ARGUMENT";

    /** A command-line argument was missing a tag. */
    public static final String EX_MISSING_ARGUMENT_TAG =
        "ui.clui.EX_MISSING_ARGUMENT_TAG";

    /** A command-line argument was missing a value. */
    public static final String EX_MISSING_ARGUMENT_VALUE =
        "ui.clui.EX_MISSING_ARGUMENT_VALUE";

    /** A circular reference was detected in a file expansion. */
    public static final String EX_CIRCULAR_REFERENCE =
        "ui.clui.EX_CIRCULAR_REFERENCE";

    /** An attempt was made to read STDIN twice. */
    public static final String EX_STDIN_OVERUSED =
        "ui.clui.EX_STDIN_OVERUSED";

    /** An exception occurred during registration. */
    public static final String EX_REGISTRATION_FAILED =
        "ui.clui.EX_REGISTRATION_FAILED";

    //================================
    // CONSTRUCTORS
    //================================

    // Prevent subclassing and instantiation.
    private PackageInfo() { }

    //================================
    // STATIC METHODS
    //================================

    public static void throwMissingCommandName() {

        // Each helper here always throws. Because they are declared void, the compiler cannot see
        // this, so some callers follow the call with a return.
        throw new IllegalArgumentException(
            Context.getMessageText(EX_MISSING_COMMAND_NAME));
    }

    public static void throwMissingOutputFormat() {

        throw new IllegalArgumentException(
            Context.getMessageText(EX_MISSING_OUTPUT_FORMAT));
    }

    public static void throwMissingOutputFile() {

        throw new IllegalArgumentException(
            Context.getMessageText(EX_MISSING_OUTPUT_FILE));
    }

    public static void throwRepeatedArgument(String tag) {

        // The tag is passed as a message argument so the text can name the repeated option.
        throw new IllegalArgumentException(
            Context.getMessageText(EX_REPEATED_ARGUMENT, tag));
    }

    public static void throwMissingArgumentTag(String arg) {

        // The whole raw argument is reported, since it was too short to yield a tag.
        throw new IllegalArgumentException(
            Context.getMessageText(EX_MISSING_ARGUMENT_TAG, arg));
    }

    public static void throwMissingArgumentValue(String tag) {

        throw new IllegalArgumentException(
            Context.getMessageText(EX_MISSING_ARGUMENT_VALUE, tag));
    }

    public static void throwCircularReference(String name) {

        // The name is the canonical path of the file, or "-" for standard input.
        throw new IllegalArgumentException(
            Context.getMessageText(EX_CIRCULAR_REFERENCE, name));
    }

    public static void throwStdinOverused() {

        // This is raised when "-" is used for an expansion or file argument and standard input has
        // no bytes immediately available.
        throw new IllegalArgumentException(
            Context.getMessageText(EX_STDIN_OVERUSED));
    }

    public static void throwRegistrationFailed(Exception ex)
        throws ConfigurationException {

        // Unlike the other helpers, this passes the message key itself rather than looked-up text,
        // and keeps the cause. It is a checked exception, so callers must declare it.
        throw new ConfigurationException(EX_REGISTRATION_FAILED, ex);
    }
}

package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Package info for the componentdb commands package.
 */
public final class PackageInfo {


    /**
     * This message package's name.
     */
    public final static String NAME = PackageInfo.class.getPackage().getName();

    /**
     * Prefix for all message keys of this package.
     */
    public final static String PACKAGE_PREFIX = "ui.cdb";


    /** Wrong number of resources. */
    public static final String MSG_EX_WRONG_NUMBER_OF_RESOURCES =
        PACKAGE_PREFIX + ".EX_WRONG_NUMBER_OF_RESOURCES";

    /** Cannot resolve resources. */
    public static final String MSG_EX_CANNOT_RESOLVE_RESOURCES =
        PACKAGE_PREFIX + ".EX_CANNOT_RESOLVE_RESOURCES";

    /** Component name is required. */
    public static final String MSG_EX_COMPONENT_NAME_REQUIRED =
        PACKAGE_PREFIX + ".EX_COMPONENT_NAME_REQUIRED";

    /** The type of component does not require resource versions. */
    public static final String MSG_EX_SIMPLE_COMPONENT =
        PACKAGE_PREFIX + ".EX_SIMPLE_COMPONENT";

    /** A forward slash is required in the path. */
    public static final String MSG_EX_FWD_SLASH_REQUIRED =
        PACKAGE_PREFIX + ".EX_FWD_SLASH_REQUIRED";

    /** User is missing required input parameters. */
    public static final String MSG_EX_MISSING_INPUT_PARAMETERS =
        PACKAGE_PREFIX + ".EX_MISSING_INPUT_PARAMETERS";

    /** User has specified too many input parameters. */
    public static final String MSG_EX_TOO_MANY_INPUT_PARAMETERS =
        PACKAGE_PREFIX + ".EX_TOO_MANY_INPUT_PARAMETERS";

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private PackageInfo() {}
    
    // -------------------------------------------------------------------------
    // Static Methods
    // -------------------------------------------------------------------------

    public static IllegalArgumentException throwResourceVersionsNotRequired() {
        return new IllegalArgumentException(Context.getMessageText(
                MSG_EX_SIMPLE_COMPONENT));
    }
    
    /**
     * @param correctNumber the correct number of resources
     *      required by the component.
     */
    public static void throwIllegalNumberOfResources(int correctNumber) {
        // Always throws. The message gets the expected count as text, so 3 is passed as "3".
        throw new IllegalArgumentException(toText(
                MSG_EX_WRONG_NUMBER_OF_RESOURCES,
                Integer.toString(correctNumber)));
    }

    /**
     * @param ndx index of the resource in the resource numbering scheme.
     * @param resourceName name of the resource we're trying to resolve.
     */
    public static void throwCannotResolveResource(int ndx, String resourceName)
    {
        // Always throws. The index comes before the resource name, and the message's arguments
        // follow that order.
        throw new IllegalArgumentException(toText(
                MSG_EX_CANNOT_RESOLVE_RESOURCES,
                Integer.toString(ndx),
                resourceName));
    }
    
    /**
     * Always throws IllegalArgumentException with the localized message text.
     */
    public static void throwComponentNameRequired(){
        throw new IllegalArgumentException(Context.getMessageText(
                MSG_EX_COMPONENT_NAME_REQUIRED));
    }

    /**
     * Always throws, like the other throw helpers here.
     */
    public static void throwMissingInputParameters() {
        throw new IllegalArgumentException(Context.getMessageText(
                MSG_EX_MISSING_INPUT_PARAMETERS));
    }

    public static void throwTooManyInputParameters() {
        throw new IllegalArgumentException(Context.getMessageText(
                MSG_EX_TOO_MANY_INPUT_PARAMETERS));
    }

    public static void throwFwdSlashRequired() {
        throw new IllegalArgumentException(Context.getMessageText(
                MSG_EX_FWD_SLASH_REQUIRED));
    }

    /**
     * Thin wrappers so callers can build message text with one or two arguments.
     */
    public static String toText(String messageID, Object arg) {
        return Context.getMessageText(messageID, arg);
    }
    
    public static String toText(String messageID, Object arg, Object arg2) {
        return Context.getMessageText(messageID, arg, arg2);
    }
}

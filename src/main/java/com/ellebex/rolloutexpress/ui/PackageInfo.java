package com.ellebex.rolloutexpress.ui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.util.logger.Logger;

/**
 * Information holder for this package.
 */
public final class PackageInfo
{
    /**
     * The package name.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * The base message prefix for this package.
     */
    public static final String MSG_PREFIX = "ui";

    /**
     * An argument is required.
     */
    public static final String EX_ARGUMENT_REQUIRED =
        MSG_PREFIX + ".EX_ARGUMENT_REQUIRED";

    /**
     * An argument is given but not used.
     */
    public static final String EX_ARGUMENT_UNKNOWN =
        MSG_PREFIX + ".EX_ARGUMENT_UNKNOWN";

    /**
     * The configuration version does not match.
     */
    public static final String EX_VERSION_MISMATCH =
        MSG_PREFIX + ".EX_VERSION_MISMATCH";

    /**
     * The server cannot be discovered.
     */
    public static final String EX_SERVER_NOT_FOUND_UNKNOWN =
        MSG_PREFIX + ".EX_SERVER_NOT_FOUND_UNKNOWN";

    /**
     * The server cannot be discovered.
     */
    public static final String EX_SERVER_NOT_FOUND =
        MSG_PREFIX + ".EX_SERVER_NOT_FOUND";

    /**
     * The required server interface is not available.
     */
    public static final String EX_INTERFACE_UNAVAILABLE =
        MSG_PREFIX + ".EX_INTERFACE_UNAVAILABLE";

    /**
     * The required subsystem is not available.
     */
    public static final String EX_UNSUPPORTED_SUBSYSTEM =
        MSG_PREFIX + ".EX_UNSUPPORTED_SUBSYSTEM";

    /**
     * The registration of RPC interfaces failed.
     */
    public static final String EX_REGISTRATION_FAILED =
        MSG_PREFIX + ".EX_REGISTRATION_FAILED";

    /**
     * The context was invalid.
     */
    public static final String EX_INVALID_CONTEXT =
        MSG_PREFIX + ".EX_INVALID_CONTEXT";

    /**
     * The required config was not found.
     */
    public static final String EX_CONFIG_NOT_FOUND =
        MSG_PREFIX + ".EX_CONFIG_NOT_FOUND";


    // Private constructor.
    private PackageInfo()
    {
    }


    /**
     * An argument is required, but not provided.
     *
     * @param   inTag   the tag of the argument.
     */
    public static void throwArgumentRequired( String inTag )
    {
        throw new IllegalArgumentException(
            Context.getMessageText( EX_ARGUMENT_REQUIRED, inTag ) );
    }


    /**
     * One or more arguments were given that are not known.
     *
     * @param   inTag   the tags of the unknown arguments.
     */
    public static void throwArgumentUnknown( String inTag )
    {
        throw new IllegalArgumentException(
            Context.getMessageText( EX_ARGUMENT_UNKNOWN, inTag ) );
    }


    /**
     * When the configuration versions do not match.
     *
     * @param   inExpect    the expected version.
     * @param   inActual    the actual version found.
     *
     * @throws  ConfigurationException  thrown so the method signature makes
     *                                  sense.
     */
    public static void throwVersionMismatch(
        String  inExpect,
        String  inActual)
        throws ConfigurationException
    {
        throw new ConfigurationException( EX_VERSION_MISMATCH,
            new Object[] { inExpect, inActual } );
    }


    /**
     * The server cannot be discovered.
     */
    public static void throwServerNotFound()
    {
        throw new IllegalStateException(
            Context.getMessageText( EX_SERVER_NOT_FOUND_UNKNOWN ) );
    }


    /**
     * The server cannot be discovered.
     */
    public static void throwServerNotFound( Exception inException )
    {
        String msg = Context.getMessageText(
            EX_SERVER_NOT_FOUND, inException.getMessage() );
        if ( Logger.isDebugEnabled( PackageInfo.class ) )
            Logger.debug( msg, inException, PackageInfo.class );
        throw new IllegalStateException( msg );
    }


    /**
     * The required server interface is not available.
     */
    public static void throwInterfaceUnavailable(
        Class       inClass,
        Exception   inException )
    {
        String msg = Context.getMessageText(
            EX_INTERFACE_UNAVAILABLE,
            inClass.getName(),
            inException.getMessage() );
        if ( Logger.isDebugEnabled( PackageInfo.class ) )
            Logger.debug( msg, inException, PackageInfo.class );
        throw new IllegalStateException( msg );
    }


    /**
     * The required subsystem is not available.
     */
    public static void throwUnsupportedSubsystem(
        Class               inClass,
        Exception           inException )
    {
        String msg = Context.getMessageText(
            EX_UNSUPPORTED_SUBSYSTEM,
            inClass.getName(),
            inException.getMessage() );
        if ( Logger.isDebugEnabled( PackageInfo.class ) )
            Logger.debug( msg, inException, PackageInfo.class );
        throw new IllegalStateException( msg );
    }


    /**
     * Throw an exception when registration of a required class fails.
     */
    public static void throwRegistrationFailed(
        Exception   inException)
        throws ConfigurationException
    {
        throw new ConfigurationException( EX_REGISTRATION_FAILED, inException );
    }


    /**
     * Throw an exception when the context is not valid.
     */
    public static void throwInvalidContext(
        Exception   inException)
        throws ConfigurationException
    {
        throw new ConfigurationException( EX_INVALID_CONTEXT, inException );
    }


    /**
     * Throw an exception when the config is not found.
     */
    public static void throwConfigNotFound(
        String  inFileName)
        throws ConfigurationException
    {
        throw new ConfigurationException( EX_CONFIG_NOT_FOUND,
            new Object[] { inFileName } );
    }
}

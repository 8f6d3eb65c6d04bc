package com.ellebex.util.string;

import com.ellebex.util.message.MessageManager;

/**
 * Provide information about this class' package.
 *
 *
 * <P> This class provides common data and functionality for this
 * package.
 */ 
 
 
public final class PackageInfo {
    
    public static final String NAME = 
        PackageInfo.class
        .getPackage().getName();

    private PackageInfo() {};
      
    /**
     * This is the prefix for all messages in this package.
     */
    public static final String MSG_PREFIX = "util.string";


    /**
     * This is if arguments do not have an appropriate number of
     * arguments.
     * <P> Arguments are
     * <UL>
     * <LI> 0: The name passed by the caller
     * <LI> 1: The number of arguments that should be
     * <LI> 2: The actual number of arguments
     * </UL>
     */
    public static final String EX_BAD_ARGUMENT_COUNT =
        MSG_PREFIX + ".EX_BAD_ARGUMENT_COUNT";
    
    public static IllegalArgumentException createBadArgument(String name,
                                                             int should,
                                                             int actual) {
        return new IllegalArgumentException(
            MessageManager.messageAsString(EX_BAD_ARGUMENT_COUNT,
                                           new Object[] { name,
                                                          new Integer(should),
                                                          new Integer(actual) }));
    }
    
    /**
     * This is if the string was improperly escaped using the emacs
     * escaping mechanism.
     * <P> Arguments are:
     * <UL>
     * <LI> 0: The bad string
     * <LI> 1: The index of the bad string
     * </UL>
     */
    public static final String EX_BAD_EMACS_STRING =
        MSG_PREFIX + ".EX_BAD_EMACS_STRING";
    
    public static IllegalArgumentException createBadEmacsString(String arg, int pos) {
        return new IllegalArgumentException(
            MessageManager.messageAsString(EX_BAD_EMACS_STRING,
                                           new Object[] { arg,
                                                          new Integer(pos) }));
    }

    /**
     * This is if the string was improperly escaped using the Java
     * escaping mechanism.
     * <P> Arguments are:
     * <UL>
     * <LI> 0: The bad string
     * <LI> 1: The index of the bad string
     * </UL>
     */
    public static final String EX_BAD_JAVA_STRING =
        MSG_PREFIX + ".EX_BAD_JAVA_STRING";
    
    public static IllegalArgumentException createBadJavaString(String arg,
                                                               int pos) {
        return new IllegalArgumentException(
            MessageManager.messageAsString(EX_BAD_JAVA_STRING,
                                           new Object[] { arg,
                                                          new Integer(pos) }));
    }

    /**
     * This is if the string was improperly escaped using the DB
     * escaping mechanism.
     * <P> Arguments are:
     * <UL>
     * <LI> 0: The bad string
     * <LI> 1: The index of the bad string
     * </UL>
     */
    public static final String EX_BAD_DB_STRING =
        MSG_PREFIX + ".EX_BAD_DB_STRING";
    
    public static IllegalArgumentException createBadDBString(String arg,
                                                             int pos) {
        return new IllegalArgumentException(
            MessageManager.messageAsString(EX_BAD_DB_STRING,
                                           new Object[] { arg,
                                                          new Integer(pos) }));
    }
}

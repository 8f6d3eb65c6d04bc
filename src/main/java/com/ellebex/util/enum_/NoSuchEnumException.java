package com.ellebex.util.enum_;

import com.ellebex.util.message.MessageManager;

/**
 * This extension of IllegalArgumentException is thrown 
 * by the getEnum(...) methods on EnumFactory.
 *
 * @see com.sun.n1.util.enum_.EnumFactory
 */
public class NoSuchEnumException extends IllegalArgumentException {

    /**
     * The message key used for the msg string
     */
    public static final String MSG_NO_SUCH_ENUM =
        "util.enum.NO_SUCH_ENUM";
    
    /**
     * constructs a NoSuchEnumException with a message
     * indicating that the specified string is not known
     * to be a valid Enum over the target class hierarchy.
     * @param stringEnum the specified string value that is unknown
     */
    public NoSuchEnumException(String stringEnum) {
        // The text comes from MessageManager under MSG_NO_SUCH_ENUM, with the unknown value as its
        // only argument.
        super(MessageManager.messageAsString(MSG_NO_SUCH_ENUM,
                                             new Object[] {stringEnum}));
    }

    /**
     * constructs a NoSuchEnumException with a message
     * indicating that the specified int is not known
     * to be a valid Enum over the target class hierarchy.
     * @param intEnum the specified integer value that is unknown
     */
    public NoSuchEnumException(int intEnum) {
        // The int form reuses the string message, so an unknown 7 reads the same as an unknown
        // "7".
        this(String.valueOf(intEnum));
    }

}

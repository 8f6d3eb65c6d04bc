/*
 * Holds the message keys for this package and turns them into unchecked exceptions whose text is
 * looked up through MessageManager; each throw method always throws, so callers that follow it
 * with a return only satisfy the compiler.
 */
package com.ellebex.util.collections;

import com.ellebex.util.message.MessageManager;

/**
 * Exception throwing &amp; messages for this package.
 */
public final class PackageInfo {
    private PackageInfo() {
    }

    /**
     * The name of this class's package.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    public static final String MSG_PREFIX = "util.collections";
    /**
     * Keys are built by appending a suffix to MSG_PREFIX, giving
     * util.collections.EX_NOT_ENUMERABLE here.
     */
    public static final String EX_NOT_ENUMERABLE = MSG_PREFIX + ".EX_NOT_ENUMERABLE";
    public static final String EX_OUT_OF_BOUNDS = MSG_PREFIX + ".EX_OUT_OF_BOUNDS";

    public static void throwNotEnumerable(Object object) {
        throw new IllegalArgumentException(MessageManager.messageAsString(EX_NOT_ENUMERABLE,
                                                                          new Object[]{
                                                                             object}));
    }

    /**
     * validRange is the collection size, passed as the second message argument after the rejected
     * index.
     */
    public static void throwOutOfBounds(int attempted, int validRange) {
        throw new IndexOutOfBoundsException(MessageManager.messageAsString(EX_OUT_OF_BOUNDS,
                                                                           new Object[]{
                                                                              new Integer(attempted), 
                                                                              new Integer(validRange)}));
    }
}

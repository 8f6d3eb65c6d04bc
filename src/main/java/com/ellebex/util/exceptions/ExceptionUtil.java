package com.ellebex.util.exceptions;

import java.lang.reflect.InvocationTargetException;

/**
 * Helpers to rethrow caught throwables.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Always throws the target of e.
     */
    public static void unwrap(InvocationTargetException e) throws Exception {
        rethrow(e.getTargetException());
    }

    /**
     * Always throws t: as is if it is an Exception or an Error, else wrapped.
     */
    public static void rethrow(Throwable t) throws Exception {
        if (t instanceof Exception) {
            throw (Exception)t;
        }
        if (t instanceof Error) {
            throw (Error)t;
        }
        throw new WrapperException(t);
    }
}

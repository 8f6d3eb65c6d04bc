package com.ellebex.util;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /**
     * @return true if both are null, or both are non-null and a.equals(b)
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : (b != null && a.equals(b));
    }

    /**
     * @return the object's hash code, 0 for null
     */
    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}

package com.ellebex.util.reflect;

import com.ellebex.util.exceptions.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Set of utility methods for use with {@link Method Method} objects.
 *
 */

public final class MethodUtil extends Object {
    private MethodUtil() {}

    //============================================================
    // Find Methods
    //============================================================

    /**
     * Find method by name, throwing exception if is is ambigous.
     */
    static private Method findMethod (Method[] methods, Class cls, String methodName) {
        Method result = null;
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                if (methodName.equals (methods [i].getName ())) {
                    if (result != null) {
                        throw PackageInfo.createAmbiguousMethod (cls, methodName);
                    }
                    result = methods [i];
                }
            }
        }
        return result;
    }

    /**
     * Find a method of class.  If the method is not found or is ambigous, an exception is raised.
     */
    public static Method findMethod (Class cls, String methodName) {
        Method result;
        // getMethods covers public methods, inherited ones included. Only when none has the name
        // does the search fall back to getDeclaredMethods, which adds non-public methods declared
        // on cls itself but not inherited ones.
        result = findMethod (cls.getMethods (), cls, methodName);
        if (result != null) {
            return result;
        }

        result = findMethod (cls.getDeclaredMethods (), cls, methodName);
        if (result != null) {
            return result;
        }
        throw PackageInfo.createNoMethod (cls, methodName);
    }

    //============================================================
    // Invocation
    //============================================================

    /**
     * Invokes a method, throwing the original exception from the called
     * routine.
     */
    public static Object invoke (Method m, Object receiver, Object []arguments)
        throws Exception {
        try {
            // Only InvocationTargetException is handled here. IllegalAccessException and
            // IllegalArgumentException from Method.invoke reach the caller unchanged.
            return m.invoke (receiver, arguments);
        } catch (InvocationTargetException ex) {
            ExceptionUtil.unwrap (ex);
            return null; // quiet compiler
        }
    }

    //--------------------------------------------------------------
    // Reflection functions are ugly, wrappers for invoke make things nicer
    //--------------------------------------------------------------

    /**
     * Invoke member with no arguments.
     */
    public static Object invokeMember (Method m, Object receiver)
        throws Exception {
        // Method.invoke accepts a null argument array for a method with no parameters.
        return invoke (m, receiver, null);
    }

    /**
     * Invoke member with one argument.
     */
    public static Object invokeMember (Method m, Object receiver, Object arg0)
        throws Exception {
        Object []arguments = new Object [1];
        arguments [0] = arg0;
        return invoke (m, receiver, arguments);
    }

    /**
     * Invoke member with two arguments.
     */
    public static Object invokeMember (Method m, Object receiver,
                                       Object arg0, Object arg1)
        throws Exception {
        Object []arguments = new Object [2];
        arguments [0] = arg0;
        arguments [1] = arg1;
        return invoke (m, receiver, arguments);
    }

    /**
     * Invoke static member with one argument.
     */
    public static Object invokeStatic (Method m, Object arg0)
        throws Exception {
        // Method.invoke ignores the receiver of a static method, so null is passed as the
        // receiver.
        return invokeMember (m, null, arg0);
    }

    /**
     * Invoke static member with no arguments.
     */
    public static Object invokeStatic (Method m)
        throws Exception {
        return invokeMember (m, null);
    }

    /**
     * Invoke static member with two arguments.
     */
    public static Object invokeStatic (Method m,
                                       Object arg0, Object arg1)
        throws Exception {
        return invokeMember (m, null, arg0, arg1);
    }
}

package com.ellebex.util.reflect;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.message.MessageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Package information and exception factories for the reflection utilities.
 *
 */

public final class PackageInfo {
    /**
     * Holds only constants and static factories; the private constructor keeps it from being
     * instantiated.
     */
    private PackageInfo () {}

    /**
     * Package Name.
     */
    public final static String NAME = PackageInfo.class.getPackage().getName ();

    /**
     * Message Prefix.
     */
    public final static String MSG_PREFIX = "util.reflect";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_UNKNOWN_CLASS
     * Parameters:
     *    1 - Class name.
     *    2 - Exception message.
     * </pre>
     */
    public final static String EX_UNKNOWN_CLASS = "util.reflect.EX_UNKNOWN_CLASS";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_UNEXPECTED_CLASS
     * Parameters:
     *    1 - Class passed in.
     *    2 - Class expected.
     * </pre>
     */
    public final static String EX_UNEXPECTED_CLASS = "util.reflect.EX_UNEXPECTED_CLASS";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_CANNOT_INSTANTIATE
     * Parameters:
     *    1 - Class name.
     *    2 - Exception message.
     * </pre>
     */
    public final static String EX_CANNOT_INSTANTIATE = "util.reflect.EX_CANNOT_INSTANTIATE";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_NO_METHOD
     * Parameters:
     *    1 - Method name.
     *    2 - Class name.
     * </pre>
     */
    public final static String EX_NO_METHOD = "util.reflect.EX_NO_METHOD";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_NO_FIELD
     * Parameters:
     *    1 - Field name.
     *    2 - Class name.
     * </pre>
     */
    public final static String EX_NO_FIELD = "util.reflect.EX_NO_FIELD";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_NO_FIELD_ACCESS
     * Parameters:
     *    1 - Field name.
     *    2 - Class name.
     * </pre>
     */
    public final static String EX_NO_FIELD_ACCESS = "util.reflect.EX_NO_FIELD_ACCESS";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_AMBIGUOUS_METHOD
     * Parameters:
     *    1 - Method name.
     *    2 - Class name.
     * </pre>
     */
    public final static String EX_AMBIGUOUS_METHOD = "util.reflect.EX_AMBIGUOUS_METHOD";

    /**
     * <pre>
     * Message Prefix:     util.reflect
     * Message Key:        EX_NO_CONSTRUCTOR
     * Parameters:
     *    1 - Class name.
     *    2 - Exception message.
     * </pre>
     */
    public final static String EX_NO_CONSTRUCTOR = "util.reflect.EX_NO_CONSTRUCTOR";


    //============================================================
    // Exception classes
    //============================================================

    /**
     * Create exception for an unknown class.
     */
    public static NoClassDefFoundError createUnknownClass (String className,
                                                           Exception ex) {
        // Returns rather than throws, so callers write "throw PackageInfo.createUnknownClass(...)"
        // and the compiler sees the throw. The result is an Error, so catch blocks for Exception
        // do not catch it.
        String msg = MessageManager.messageAsString (EX_UNKNOWN_CLASS,
                                                     new Object [] {className,
                                                                    ex.getMessage ()});
        // The returned error carries only the formatted text, not ex as its cause, so the stack
        // trace of ex survives only in this debug entry.
        if (Logger.isDebugEnabled (PackageInfo.class)) {
            Logger.debug (msg, ex, PackageInfo.class);
        }

        return new NoClassDefFoundError (msg);
    }

    /**
     * Create exception for a unexpected class.
     */
    public static IllegalArgumentException createUnexpectedClass (Class expected,
                                                                  Class actual) {
        // Arguments are passed as actual then expected, matching the key's documented order, which
        // is the reverse of this method's parameter order.
        return new IllegalArgumentException (MessageManager.messageAsString (EX_UNEXPECTED_CLASS,
                                                                             new Object [] {actual.getName (),
                                                                                            expected.getName ()}));
    }

    /**
     * Create exception for failed to instantiate object.
     */
    public static IllegalArgumentException createCannotInstantiate (Constructor c,
                                                                    Exception ex) {
        // Reports the constructor's declaring class, so the message is the same as for the Class
        // overload.
        return createCannotInstantiate (c.getDeclaringClass (), ex);
    }

    /**
     * Create exception for failed to instantiate object.
     */
    public static IllegalArgumentException createCannotInstantiate (Class cls,
                                                                    Exception ex) {

        // Only the message of ex goes into the text, and that message may be null.
        String msg = MessageManager.messageAsString (EX_CANNOT_INSTANTIATE,
                                                     new Object [] {cls.getName (),
                                                                    ex.getMessage ()});
        // As with createUnknownClass, the cause is not attached, so this debug entry is the only
        // place its stack trace is kept.
        if (Logger.isDebugEnabled (PackageInfo.class)) {
            Logger.debug (msg, ex, PackageInfo.class);
        }

        return new IllegalArgumentException (msg);
    }

    /**
     * Create exception for method not found exception.
     */
    public static IllegalArgumentException createNoMethod (Class cls, String methodName) {
        // Method name first, class name second, as EX_NO_METHOD documents. The field and
        // ambiguous-method factories keep the same order.
        return new IllegalArgumentException (MessageManager.messageAsString (EX_NO_METHOD,
                                                                             new Object [] {methodName,
                                                                                            cls.getName ()}));
    }

    /**
     * Create exception for field not found exception.
     */
    public static IllegalArgumentException createNoField (Class cls, String fieldName) {
        return new IllegalArgumentException (MessageManager.messageAsString (EX_NO_FIELD,
                                                                             new Object [] {fieldName,
                                                                                            cls.getName ()}));
    }

    /**
     * Create exception for field access not found exception.
     */
    public static IllegalArgumentException createNoAccess (Field field) {
        // Names the field's declaring class, which may be a superclass of the class that was
        // searched.
        return new IllegalArgumentException (MessageManager.messageAsString (EX_NO_FIELD_ACCESS,
                                                                             new Object [] {field.getName (),
                                                                                            field.getDeclaringClass ().getName ()}));
    }

    /**
     * Create exception for ambiguous method exception.
     */
    public static IllegalArgumentException createAmbiguousMethod (Class cls, String methodName) {
        return new IllegalArgumentException (MessageManager.messageAsString (EX_AMBIGUOUS_METHOD,
                                                                             new Object [] {methodName,
                                                                                            cls.getName ()}));
    }

    /**
     * Create exception for constructor not found.
     */
    public static IllegalArgumentException createNoConstructor (Class cls,
                                                                Exception ex) {

        // The same message-plus-debug-log pattern as createCannotInstantiate; the cause is not
        // chained to the returned exception.
        String msg = MessageManager.messageAsString (EX_NO_CONSTRUCTOR,
                                                     new Object [] {cls.getName (),
                                                                    ex.getMessage ()});
        if (Logger.isDebugEnabled (PackageInfo.class)) {
            Logger.debug (msg, ex, PackageInfo.class);
        }

        return new IllegalArgumentException (msg);
    }

}

package com.ellebex.rolloutexpress.net.rpc;

import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.ObjectInputFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a holder for various static utilities used by the
 * RPC facility.
 */
public final class RPCUtils {

    private RPCUtils() {
    } // Prevent instantiation.

    /**
     * The classes that may be read from network input, RPC commands and results and the file
     * mover's object frames: the product's and the public API's classes, the JDK classes they
     * hold (a certificate reads back as a sun.security.x509 class) and the JDK and library
     * exceptions that travel as causes. Any other class is refused before an object of it is made.
     */
    public static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter(
        "com.ellebex.**;com.sun.n1.**;java.lang.*;java.lang.reflect.InvocationTargetException;"
        + "java.lang.reflect.UndeclaredThrowableException;java.util.**;java.math.*;java.text.*;"
        + "java.sql.*;java.io.*;java.net.*;java.nio.**;java.security.*;java.security.cert.*;"
        + "javax.security.**;javax.xml.**;javax.net.ssl.*;sun.security.x509.*;org.postgresql.**;"
        + "org.xml.sax.**;!*");

    /**
     * Used to ensure that a serializable exception does meet all
     * the requirements for an exception and for an Object that
     * can be serialized.
     * <p>
     * A ValidationFailed exception is thrown if the exception does not
     * pass all validation checks.
     */
    public static void validateException(Class c) throws ValidationFailed {
        // Each public entry point starts from empty sets, so nothing carries over between calls.
        // The collected classes are discarded; the only result is whether ValidationFailed is
        // thrown.
        HashSet classes = new HashSet();
        HashSet inProcess = new HashSet();
        validateException(c, classes, inProcess);
    }

    /**
     * Tests to see that the passed in class can be serialized in repections
     * to and from the executing host.
     */
    public static void validateSerializable(Class c) throws ValidationFailed {
        HashSet classes = new HashSet();
        HashSet inProcess = new HashSet();
        validateParameter(c, classes, inProcess);

    }

    /**
     * Validate an RPC interface to see if it meets the requirement
     * to be used as an RPC interface.
     */
    public static void validateInterface(Class intf) throws ValidationFailed {

        // Runs the full collection and drops the returned array, so this fails exactly when
        // collectBeans would.
        collectBeans(intf);
    }

    /**
     * Collect and validate all the beans associated with an interface.
     */
    public static Class[] collectBeans(Class c) throws ValidationFailed {
        // The array order follows HashSet iteration, so it is unspecified. An interface that
        // declares no methods yields an empty array.
        HashSet classes = new HashSet();
        validateClass(c, classes);
        Class[] returnValue = new Class[classes.size()];
        return (Class[]) classes.toArray(returnValue);
    }

    /**
     * Records a fully checked class and clears its in-process mark. Arrays reduce to their
     * component type. Primitives, String and RPCException subtypes are never recorded, so they
     * never appear in the collectBeans output.
     */
    private static void addClass(Set classes, Class c, Set inProcess) {
        // don't do anything if the class is already in our set
        if (classes.contains(c)) {
            return;
        }

        // if the class is an array then add only the component type
        if (c.isArray()) {
            addClass(classes, c.getComponentType(), inProcess);
            return;
        }

        // if the class is a primative then don't add anything
        if (c.isPrimitive()) {
            return;
        }

        // if the class is a String then don't add anything
        if (c.equals(String.class)) {
            return;
        }

        // if the class is a subclass of RPCException then don't add anything
        if (RPCException.class.isAssignableFrom(c)) {
            return;
        }

        classes.add(c);
        inProcess.remove(c);
    }

    /**
     * Verify that the passed in signature it is the same method as the passed
     * in methodName.
     *
     * @param signature  The signature of a method.
     * @param methodName The passed in method name to check if it
     *                   is the same method.
     *
     * @return true if the method name is the same, and false otherwise.
     */
    public static boolean isMethodNameSame(String signature, String methodName) {

        // Matches the bare name or any signature built by getMethodSignature: "foo" matches "foo"
        // and "foo_int" but not "foobar". A method whose own name begins with "foo_" also matches.
        return (signature.equals(methodName)
                || signature.startsWith(methodName + "_"));
    }

    /**
     * The <code>getMethodSignature</code> creates a method signature
     * from the full declaration, so that only the method name and
     * it's signature are isolated.  The signature is a full method
     * signature containing the method name and parameters types,
     * separated by underscores:
     *
     * <code>methodName_type1_type2_type3_etc</code>
     *
     * @param m The method object out of which the signature is gathered.
     *
     * @return A <code>String</code> object, containing the signature of
     *         the method, with array brackets replaced by
     *         <code>.</code> and <code>_</code>.
     */
    public static String getMethodSignature(Method m) {
        // For example, foo(int, String[]) gives "foo_int_java.lang.String[]", which the
        // replacements turn into "foo_int_java.lang.String._". An int[][] parameter becomes
        // "int._._".
        StringBuffer sign = new StringBuffer(m.getName());
        Class[] parms = m.getParameterTypes();
        for (int j = 0; j < parms.length; j++) {
            sign.append('_');
            sign.append(getClassName(parms[j]));
        }
        return sign.toString().replace('[', '.').replace(']', '_');

    }

    /**
     * Only methods declared by this interface itself are checked, not inherited ones. RPCInterface
     * must be a direct superinterface. One inProcess set is shared across all methods while the
     * interface is walked.
     */
    static void validateClass(Class c, Set classes)
            throws ValidationFailed {

        HashSet inProcess = new HashSet();

        // ensure the class is an interface
        if (!c.isInterface()) {
            throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_NOT_INTERFACE,
                    new String[]{c.toString()});
        }

        // get the interfaces and see if our special RPCInterface is among them
        Class[] intfs = c.getInterfaces();
        boolean extendsRPCInterface = false;

        for (int k = 0; k < intfs.length; k++) {
            if (intfs[k].equals(RPCInterface.class)) {
                extendsRPCInterface = true;
            }
        }

        if (!extendsRPCInterface) {
            throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_EXTEND_RPCINTERFACE,
                    new String[]{c.toString()});
        }

        Method[] methods = c.getDeclaredMethods();

        if (methods.length == 0) {
            // return the (presumedly empty) list if there are no methods
            // declared for this interface.
            return;
        }

        // for every method make sure that it throws RPCException and
        // collect all possible exceptions, if everything else checks out
        for (int i = 0; i < methods.length; i++) {

            // check that the method declares that it throws an excpetion
            Class[] exceptions = methods[i].getExceptionTypes();
            boolean includesRPCException = false;

            // validate the exceptions
            for (int j = 0; j < exceptions.length; j++) {
                // Every declared exception must be a CommandException subtype. RPCException itself
                // must appear by exact class; a subclass of it does not satisfy the check, and a
                // method that declares no exceptions fails.
                validateException(exceptions[j], classes, inProcess);
                if (exceptions[j].equals(RPCException.class)) {
                    includesRPCException = true;
                }
            }

            if (!includesRPCException) {
                throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_NO_RPCEXCEPTION,
                        new String[]{methods[i].toString()});
            }

            // check all the parameters
            Class[] parameters = methods[i].getParameterTypes();

            // Parameters and the return type follow the same rules. A void return passes because
            // void.class reports isPrimitive().
            for (int j = 0; j < parameters.length; j++) {
                validateParameter(parameters[j], classes, inProcess);
            }

            // check that the return value is a candidate for serialization
            validateParameter(methods[i].getReturnType(), classes, inProcess);

        } // for all methods in the interface
    }

    static void validateException(Class c, Set classes, Set inProcess)
            throws ValidationFailed {

        // An exception must also pass the bean rules: it must be RPCSerializable, have a
        // no-argument constructor, and have serializable fields.
        if (!CommandException.class.isAssignableFrom(c)) {
            throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_EXCEPTION,
                    new String[]{c.toString()});
        }

        // be sure the class is serializable
        validateBean(c, classes, inProcess);

    }

    /**
     * checks a class to see if that class is a candidate for RPC
     * serialization.
     */
    public static void validateParameter(Class c, Set classes, Set inProcess)
            throws ValidationFailed {

        // types primative, string, vector, Hashtable, Date all serialize
        // automatically.
        if (c.isPrimitive()
                || c.equals(String.class)
                || c.equals(java.util.Vector.class)
                || c.equals(java.util.Hashtable.class)
                || c.equals(java.util.Date.class)) {
            // don't do anything, these are acceptable
        } else {
            // if the class is an array then validate only the component type
            if (c.isArray()) {
                // An array is accepted when its component type is; nested arrays recurse down to
                // the element type.
                validateParameter(c.getComponentType(), classes, inProcess);
                return;
            }

            // exceptions are validated with the exception rules
            if (CommandException.class.isAssignableFrom(c)) {
                validateException(c, classes, inProcess);
                return;
            }

            // Any type that is not listed above, not an array and not a CommandException must
            // implement RPCSerializable.
            if (!com.sun.n1.util.RPCSerializable.class.isAssignableFrom(c)) {
                throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_INVALID_TYPE,
                        new String[]{c.toString()});
            }

            // be sure eveything in the bean is serializable for all beans
            // this is done recurivly
            validateBean(c, classes, inProcess);
            Class superClass;

            // validate that the class's parent is candidate for serialization
            // if it has any serializable (non static, non transient) fields
            if ((superClass = c.getSuperclass()) != null
                    && !superClass.equals(Object.class)
                    && hasSerializableFields(superClass)) {
                // A superclass is only required to qualify when it or an ancestor below Object
                // declares a non-static, non-transient field. Bases without such fields are
                // skipped.
                validateParameter(superClass, classes, inProcess);
            }
        }
    }

    /**
     * validate a bean to verify that it can be serialized.  This includes
     * checking that:
     * <ol>
     * <li>The bean implements RPCSerializable</li>
     * <li>The bean has a default constructor</li>
     * <li>no data member name is declared twice</li>
     * <li>all data members are also candidates for serialization</li>
     * </ol>
     */
    public static void validateBean(Class c, Set classes, Set inProcess)
            throws ValidationFailed {

        // see that the class implements RPCSerializable
        if (!com.sun.n1.util.RPCSerializable.class.isAssignableFrom(c)) {
            throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_TYPE_NOT_SERIALIZABLE,
                    new String[]{c.toString()});
        }

        // inProcess breaks cycles. A class whose fields refer back to it, directly or through
        // other beans, is accepted on re-entry while its own checks are still running, instead of
        // recursing without end.
        if (!inProcess.contains(c) && !classes.contains(c)) {

            inProcess.add(c);

            // interfaces don't need default constructors
            if (!c.isInterface()) {
                // make sure that the class has a default constructor
                Constructor[] construct = c.getDeclaredConstructors();
                Constructor defaultConstructor = null;
                // Any no-argument constructor counts, whatever its visibility, so a private one
                // satisfies this check.
                for (int k = 0; k < construct.length; k++) {
                    if (construct[k].getParameterTypes().length == 0) {
                        defaultConstructor = construct[k];
                    }
                }
                if (defaultConstructor == null) {
                    throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_NO_DEFAULT_CONSTRUCTOR,
                            new String[]{c.toString()});
                }

            }

            try {

                Class current = c;
                Field[] fields = null;
                // check all the fields to ensure they are candiates for serialization
                Field field = null;
                // Names are gathered across the whole superclass chain, so a field that shadows a
                // same-named superclass field fails as a duplicate.
                HashSet fieldNames = new HashSet();
                do {
                    fields = current.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        field = fields[i];

                        // skip static and transient fields
                        int modifier = field.getModifiers();
                        if (Modifier.isStatic(modifier)
                                || Modifier.isTransient(modifier)) {
                            continue;
                        }

                        // make sure the field is not a duplicate
                        if (fieldNames.contains(fields[i].getName())) {
                            throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_DUPLICATE_FIELD,
                                    new String[]{fields[i].getName(), c.toString()});
                        } else {
                            fieldNames.add(fields[i].getName());
                        }

                        // skip validation on Throwable
                        if (Throwable.class.equals(current)) {
                            continue;
                        }

                        // validate everything else
                        validateParameter(field.getType(), classes, inProcess);
                    }
                    // The walk goes up to and including Object.
                    current = current.getSuperclass();
                }
                while (current != null);

                // signal that this bean has been processed, and can be
                // removed from the inProcess set
                addClass(classes, c, inProcess);

            } catch (ValidationFailed v) {
                // don't do anything, it's already messaged
                throw v;
            } catch (Exception e) {
                // Any other failure during reflection is wrapped together with the class name and
                // the cause. ValidationFailed is caught first so it passes through unchanged.
                throw new ValidationFailed(NetMessageCode.RPC_VALIDATION_FAILED, e,
                        new String[]{c.toString()});
            }
        }
    }

    /**
     * Determines if a class has serialiable non-transient non-static
     * fields or not.
     */

    static boolean hasSerializableFields(Class c) {

        // Walks c and its superclasses, stopping before Object. It returns true at the first
        // non-static, non-transient field.
        do {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (!(Modifier.isStatic(fields[i].getModifiers())
                        || Modifier.isTransient(fields[i].getModifiers()))) {
                    return true;
                }
            }
            if ((c = c.getSuperclass()) == null
                    || Object.class.equals(c)) {
                return false;
            }
        }
        while (true);
    }


    /**
     * Return the "pretty" class name for the passed in class.
     *
     * @param c the class for which the name needs to be gotten.
     *
     * @return "pretty" name for the class
     */
    public static String getClassName(Class c) {
        if (c.isPrimitive()) {
            return c.getName();
        } else if (c.isArray()) {
            // Arrays get source-style names, so int[][] gives "int[][]".
            return getClassName(c.getComponentType()) + "[]";
        } else {
            return c.getName();
        }
    }


}

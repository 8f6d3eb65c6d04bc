package com.ellebex.util.reflect;

import java.lang.reflect.Constructor;

/**
 * Utility functions for dealing with objects/classes.
 *
 **/
public final class ClassUtil
{

    // private constructor - cannot be instantiated
    private ClassUtil() {}


    /**
     * Look up a class.
     *
     * @param inClsName name of the class to find
     * @return          class found
     */
    public static Class findClass(String inClsName)
    {
        try
        {
            // Class.forName loads through ClassUtil's own class loader and initializes the class.
            return Class.forName(inClsName);
        }
        catch(ClassNotFoundException theException)
        {
            // The method declares no checked exception, so what PackageInfo builds here is
            // unchecked.
            throw PackageInfo.createUnknownClass(inClsName, theException);
        }
    }


    /**
     * Check that a found class is assignable to an expected
     * class.
     *
     * @param inExpectedCls expected class
     * @param inFoundCls    found class
     */
    public static void checkExpected(Class inExpectedCls,
                                     Class inFoundCls)
    {
        // Passes when the found class equals, extends or implements the expected one: expected
        // List with found ArrayList passes, the reverse fails.
        if ( !inExpectedCls.isAssignableFrom(inFoundCls) )
        {
            throw PackageInfo.createUnexpectedClass(inExpectedCls,
                                                    inFoundCls);
        }
    }


    /**
     * Create an object using its default constructor.
     *
     * @param inCls class of object to create
     * @return      created object
     */
    public static Object createObject(Class inCls)
    {
        try 
        {
            Constructor theConstructor = 
                ConstructorUtil.findConstructor(inCls);
            return ConstructorUtil.createObject(theConstructor);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw PackageInfo.createCannotInstantiate(inCls, ex);
        }
    }


    /**
     * Create an object using a single argument constructor. 
     *
     * @param inCls      class of object to create
     * @param inArgCls   class of the single constructor argument
     * @param inArg      argument to pass to the constructor
     * @return           created object
     */
    public static Object createObject(Class inCls, 
                                      Class inArgCls, 
                                      Object inArg)
    {
        try 
        {
            // The argument class must equal the declared parameter type exactly: Integer.class
            // does not find a constructor taking int, and a subclass does not match a supertype
            // parameter.
            Constructor theConstructor = 
                ConstructorUtil.findConstructor(inCls, inArgCls);
            return ConstructorUtil.createObject(theConstructor, inArg);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw PackageInfo.createCannotInstantiate(inCls, ex);
        }
    }


    /**
     * Create an object using a single argument constructor. The
     * constructor argument will be chosen from the class of the
     * argument.
     *
     * @param inCls  class of object to create
     * @param inArg  argument to pass to the constructor
     * @return       created object
     */
    public static Object createObject(Class inCls, 
                                      Object inArg)
    {
        // Uses the argument's runtime class, so a constructor declared with an interface or
        // supertype parameter is not found. A null argument throws NullPointerException.
        return createObject(inCls, inArg.getClass(), inArg);
    }


    /**
     * Create an object using a double argument constructor. The
     * constructor argument will be chosen from the class of the
     * arguments.
     *
     * @param inCls  class of object to create
     * @param inArg0 argument 0
     * @param inArg1 argument 1
     * @return       created object
     */
    public static Object createObject(Class inCls, 
                                      Object inArg0, 
                                      Object inArg1)
    {
        try 
        {
            // The same exact-class rule applies to both arguments, and a null in either throws
            // NullPointerException before the lookup.
            Constructor theConstructor = 
                ConstructorUtil.findConstructor(inCls, 
                                                inArg0.getClass(),
                                                inArg1.getClass());
            return ConstructorUtil.createObject(theConstructor, 
                                                inArg0, inArg1);
        }
        catch (RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw PackageInfo.createCannotInstantiate(inCls, ex);
        }
    }


    /**
     * Create an object, checking first for expected class.
     *
     * @param inCls        class of object to create
     * @param inExpectedCls expected of <code>inCls</code>
     * @return             created object
     */
    public static Object createObject(Class inCls, Class inExpectedCls)
    {
        // A class of the wrong type is rejected before its constructor runs.
        checkExpected(inExpectedCls, inCls);
        return createObject(inCls);
    }


    /**
     * Create an object, checking first for expected class.
     *
     * @param inClsName    name of object to create
     * @param inExpectedCls expected of <code>inClsName</code>
     * @return             created object
     */
    public static Object createObject(String inClsName, 
                                      Class inExpectedCls)
    {
        // findClass loads and initializes the named class even when the type check then rejects
        // it.
        return createObject(findClass(inClsName), inExpectedCls);
    }


    /**
     * Conver a class name from the JVM reflection encoding into
     * a human readable format.
     *
     * @param inClassName class name, possibly in reflection encoding.
     * @return converted class name
     */
    public static String getClassName(String inClassName)
    {
        int numDims;

        // Counts leading '[' to get the array depth. An empty name, or one made only of '[',
        // throws StringIndexOutOfBoundsException.
        for (numDims = 0; inClassName.charAt(numDims) == '['; numDims++)
        {
            // no body;
        }

        // Non-array names go through getObjectName, so "int" becomes "java.lang.Integer" and other
        // names come back unchanged.
        if (numDims == 0)
            return getObjectName(inClassName);

        StringBuffer theName = new StringBuffer();
        // One "Array" is added per dimension: "[[I" gives "java.lang.IntegerArrayArray" and
        // "[Ljava.lang.String;" gives "java.lang.StringArray".
        theName.append(getElementName(inClassName.substring(numDims)));
        for (int inx = 0; inx < numDims; inx++)
        {
            theName.append("Array");
        }

        return theName.toString();
    }


    /**
     * Conver a element class name from the JVM reflection encoding into
     * a human readable format.
     *
     * @param inElementName class name, possibly in reflection encoding.
     *      it should not be in encoded array format.
     * @return converted class name
     */
    public static String getElementName(String inElementName)
    {
        // Only the first character is examined, so the argument must be in encoded form: a single
        // code letter or "L<name>;". An empty string throws.
        switch (inElementName.charAt(0))
        {
          case 'Z' : return BOOLEAN_OBJ_NAME;
          case 'B' : return BYTE_OBJ_NAME;
          case 'C' : return CHARACTER_OBJ_NAME;
          case 'D' : return DOUBLE_OBJ_NAME;
          case 'F' : return FLOAT_OBJ_NAME;
          case 'I' : return INTEGER_OBJ_NAME;
          case 'J' : return LONG_OBJ_NAME;
          case 'S' : return SHORT_OBJ_NAME;
          // Drops the leading 'L' and the trailing ';'.
          case 'L' : return inElementName.substring
            (1, inElementName.length() -1);
        }

        // Any other first character, 'V' included, returns the name unchanged.
        return inElementName;
    }

    /**
     * Get the class name of the class.
     *
     * <p>
     * getName() of a class returns that fully qualified name, including the
     * package. This method returns the class name, w/out
     * the package.
     *
     * @param inCls class name of class
     * @return      name, without package.
     */
    public static String getClassName(Class inCls)
    {
        // Arrays are renamed before the package is stripped: int[].class gives "[I", then
        // "java.lang.IntegerArray", then "IntegerArray". A nested class keeps its '$', e.g.
        // "Outer$Inner".
        String theName = getClassName(inCls.getName());
        int idx = theName.lastIndexOf('.');
        if ( idx == -1 )
            return theName;
        else
            return theName.substring(idx+1);
    }


    /**
     * Get the name of the Object version returns the associated
     * object version of the class name.
     *
     * @param inClassName class name, may be a weak type.
     * @return            the object class name.
     */
    public static String getObjectName(String inClassName)
    {
        // Only the exact primitive keywords match. Wrapper names and all other names are returned
        // unchanged.
        if (BOOLEAN_PRM_NAME.equals(inClassName))
            return BOOLEAN_OBJ_NAME;

        if (BYTE_PRM_NAME.equals(inClassName))
            return BYTE_OBJ_NAME;

        if (CHARACTER_PRM_NAME.equals(inClassName))
            return CHARACTER_OBJ_NAME;

        if (DOUBLE_PRM_NAME.equals(inClassName))
            return DOUBLE_OBJ_NAME;

        if (FLOAT_PRM_NAME.equals(inClassName))
            return FLOAT_OBJ_NAME;

        if (INTEGER_PRM_NAME.equals(inClassName))
            return INTEGER_OBJ_NAME;

        if (LONG_PRM_NAME.equals(inClassName))
            return LONG_OBJ_NAME;

        if (SHORT_PRM_NAME.equals(inClassName))
            return SHORT_OBJ_NAME;

        if (VOID_PRM_NAME.equals(inClassName))
            return VOID_OBJ_NAME;

        return inClassName;
    }


    /**
     * Get the associated Object/baesd version of the class.
     * 
     * @param inCls  class to retreve Object version of.
     * @return       encapsulated Object class, or null it it's unknown
     */
    public static Class getObjectClass(Class inCls)
    {
        // Reference types, arrays included, come back as given.
        if ( !inCls.isPrimitive() )
        {
            return inCls;
        }

        if ( inCls.equals(BOOLEAN_PRM_CLS) )
        {
            return BOOLEAN_OBJ_CLS;
        }

        if ( inCls.equals(BYTE_PRM_CLS) )
        {
            return BYTE_OBJ_CLS;
        }

        if ( inCls.equals(CHARACTER_PRM_CLS) )
        {
            return CHARACTER_OBJ_CLS;
        }

        if ( inCls.equals(DOUBLE_PRM_CLS) )
        {
            return DOUBLE_OBJ_CLS;
        }

        if ( inCls.equals(FLOAT_PRM_CLS) )
        {
            return FLOAT_OBJ_CLS;
        }

        if ( inCls.equals(INTEGER_PRM_CLS) )
        {
            return INTEGER_OBJ_CLS;
        }

        if ( inCls.equals(LONG_PRM_CLS) )
        {
            return LONG_OBJ_CLS;
        }

        if ( inCls.equals(SHORT_PRM_CLS) )
        {
            return SHORT_OBJ_CLS;
        }

        if ( inCls.equals(VOID_PRM_CLS) )
        {
            return VOID_OBJ_CLS;
        }

        return null;
    }


    /**
     * Get the associated primitive version of the class.
     * 
     * @param inCls  class to retreve primitive version of.
     * @return       encapsulated primitive class, or null it it's unknown
     */
    public static Class getPrimitiveClass(Class inCls)
    {

        // Primitives come back as given. The checks below reverse getObjectClass.
        if ( inCls.isPrimitive() )
        {
            return inCls;
        }

        if ( inCls.equals(BOOLEAN_OBJ_CLS) )
        {
            return BOOLEAN_PRM_CLS;
        }

        if ( inCls.equals(BYTE_OBJ_CLS) )
        {
            return BYTE_PRM_CLS;
        }

        if ( inCls.equals(CHARACTER_OBJ_CLS) )
        {
            return CHARACTER_PRM_CLS;
        }

        if ( inCls.equals(DOUBLE_OBJ_CLS) )
        {
            return DOUBLE_PRM_CLS;
        }

        if ( inCls.equals(FLOAT_OBJ_CLS) )
        {
            return FLOAT_PRM_CLS;
        }

        if ( inCls.equals(INTEGER_OBJ_CLS) )
        {
            return INTEGER_PRM_CLS;
        }

        if ( inCls.equals(LONG_OBJ_CLS) )
        {
            return LONG_PRM_CLS;
        }

        if ( inCls.equals(SHORT_OBJ_CLS) )
        {
            return SHORT_PRM_CLS;
        }

        if ( inCls.equals(VOID_OBJ_CLS) )
        {
            return VOID_PRM_CLS;
        }

        // Reached for any class that is neither primitive nor one of the nine wrappers, e.g.
        // String.class.
        return null;
    }


    /**
     * Encapsulated Boolean  Object class
     */
    public final static Class BOOLEAN_OBJ_CLS = Boolean.class;

    /**
     * Encapsulated boolean  primitive class
     */
    public final static Class BOOLEAN_PRM_CLS = boolean.class;

    /**
     * Encapsulated Boolean  Object name
     */
    public final static String BOOLEAN_OBJ_NAME = 
        BOOLEAN_OBJ_CLS.getName();

    /**
     * Encapuslated boolean  primitive class name
     */
    public final static String BOOLEAN_PRM_NAME = 
        BOOLEAN_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char BOOLEAN_ARR_CODE = 'Z';


    /**
     * Encapsulated Byte  Object class
     */
    public final static Class BYTE_OBJ_CLS = Byte.class;
    /**
     * Encapsulated byte  primitive class
     */
    public final static Class BYTE_PRM_CLS = byte.class;

    /**
     * Encapsulated Byte  Object name
     */
    public final static String BYTE_OBJ_NAME = 
        BYTE_OBJ_CLS.getName();

    /**
     * Encapuslated byte  primitive class name
     */
    public final static String BYTE_PRM_NAME = 
        BYTE_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char BYTE_ARR_CODE = 'B';
 

    /**
     * Encapsulated Character  Object class
     */
    public final static Class CHARACTER_OBJ_CLS = Character.class;
    /**
     * Encapsulated char  primitive class
     */
    public final static Class CHARACTER_PRM_CLS = char.class;

    /**
     * Encapsulated Character  Object name
     */
    public final static String CHARACTER_OBJ_NAME = 
        CHARACTER_OBJ_CLS.getName();

    /**
     * Encapuslated char  primitive class name
     */
    public final static String CHARACTER_PRM_NAME = 
        CHARACTER_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char CHARACTER_ARR_CODE = 'C';


    /**
     * Byte code of an arbitrary class.
     */
    public final static char CLASS_ARR_CODE = 'L';
 

    /**
     * Encapsulated Double  Object class
     */
    public final static Class DOUBLE_OBJ_CLS = Double.class;
    /**
     * Encapsulated double  primitive class
     */
    public final static Class DOUBLE_PRM_CLS = double.class;

    /**
     * Encapsulated Double  Object name
     */
    public final static String DOUBLE_OBJ_NAME = 
        DOUBLE_OBJ_CLS.getName();

    /**
     * Encapuslated double  primitive class name
     */
    public final static String DOUBLE_PRM_NAME = 
        DOUBLE_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char DOUBLE_ARR_CODE = 'D';
 

    /**
     * Encapsulated Float  Object class
     */
    public final static Class FLOAT_OBJ_CLS = Float.class;
    /**
     * Encapsulated float  primitive class
     */
    public final static Class FLOAT_PRM_CLS = float.class;

    /**
     * Encapsulated Float  Object name
     */
    public final static String FLOAT_OBJ_NAME = 
        FLOAT_OBJ_CLS.getName();

    /**
     * Encapuslated float  primitive class name
     */
    public final static String FLOAT_PRM_NAME = 
        FLOAT_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char FLOAT_ARR_CODE = 'F';


    /**
     * Encapsulated Integer  Object class
     */
    public final static Class INTEGER_OBJ_CLS = Integer.class;
    /**
     * Encapsulated int  primitive class
     */
    public final static Class INTEGER_PRM_CLS = int.class;

    /**
     * Encapsulated Integer  Object name
     */
    public final static String INTEGER_OBJ_NAME = 
        INTEGER_OBJ_CLS.getName();

    /**
     * Encapuslated int  primitive class name
     */
    public final static String INTEGER_PRM_NAME = 
        INTEGER_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char INTEGER_ARR_CODE = 'I';
 

    /**
     * Encapsulated Long  Object class
     */
    public final static Class LONG_OBJ_CLS = Long.class;
    /**
     * Encapsulated long  primitive class
     */
    public final static Class LONG_PRM_CLS = long.class;

    /**
     * Encapsulated Long  Object name
     */
    public final static String LONG_OBJ_NAME = 
        LONG_OBJ_CLS.getName();

    /**
     * Encapuslated long  primitive class name
     */
    public final static String LONG_PRM_NAME = 
        LONG_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char LONG_ARR_CODE = 'J';


    /**
     * Encapsulated Short  Object class
     */
    public final static Class SHORT_OBJ_CLS = Short.class;
    /**
     * Encapsulated short  primitive class
     */
    public final static Class SHORT_PRM_CLS = short.class;

    /**
     * Encapsulated Short  Object name
     */
    public final static String SHORT_OBJ_NAME = 
        SHORT_OBJ_CLS.getName();

    /**
     * Encapuslated short  primitive class name
     */
    public final static String SHORT_PRM_NAME = 
        SHORT_PRM_CLS.getName();

    /**
     * Byte code of the arrray.
     */
    public final static char SHORT_ARR_CODE = 'S';
 

    /**
     * Encapsulated Void  Object class
     */
    public final static Class VOID_OBJ_CLS = Void.class;
    /**
     * Encapsulated void  primitive class
     */
    public final static Class VOID_PRM_CLS = void.class;

    /**
     * Encapsulated Void  Object name
     */
    public final static String VOID_OBJ_NAME = 
        VOID_OBJ_CLS.getName();

    /**
     * Encapuslated void  primitive class name
     */
    public final static String VOID_PRM_NAME = 
        VOID_PRM_CLS.getName();
}

package com.ellebex.rolloutexpress.persist.map.attribute;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Used by the AttributeMap to identify how to get and set values for an
 * attribute, either through a method or through a member variable.
 *
 *
 */
public class AttributeAccesser {
     /**
      * The Accesser Method used to get or set the Value for the Attribute.
      */
     Method mMethod = null;

     /**
      * The Accesser Field used to get or set the value for the Attribute.
      */
     Field mField = null;

     /**
      * Create an attribute accesser that will use a method.
      *
      *
      * @param inMethod Method
      */
     public
     AttributeAccesser(Method inMethod) {
         // Exactly one of mMethod and mField is set. When mMethod is set, it is used for both get
         // and set.
         mMethod = inMethod;
     }

     /**
      * Create an attribute accesser that will use a member variable.
      *
      *
      * @param inField Field
      */
     public
     AttributeAccesser(Field inField) {
         mField = inField;
     }

     /**
      * Get the return type of the method, or the type of the field.
      *
      * @return Class
      */
     Class
     getReturnType() {
         // initSetter relies on this type to look up a setter whose parameter is exactly this
         // type.
         Class returnType = null;

         if (mMethod != null)
             returnType = mMethod.getReturnType();
         else
             returnType = mField.getType();

         return returnType;
     }

     /**
      * Get the value using either the method or field.
      *
      *
      *
      * @param inObject Object
      * @throws java.lang.reflect.InvocationTargetException
      * @throws java.lang.IllegalAccessException
      * @return Object
      */
     Object
     get(Object inObject)
     throws InvocationTargetException, IllegalAccessException {
         Object value = null;

         if (mMethod != null)
             value = mMethod.invoke(inObject);
         else
             value = mField.get(inObject);

         return value;
     }

     /**
      * Set the value using either the method or field.
      *
      *
      *
      * @param ioObject Object
      * @param inValue Object
      * @throws java.lang.reflect.InvocationTargetException
      * @throws java.lang.IllegalAccessException
      */
     void
     set(Object ioObject, Object inValue)
     throws InvocationTargetException, IllegalAccessException {
         // A one-element argument array means a method accesser used for set must take exactly one
         // parameter. For a primitive field, inValue is unboxed and a null value throws.
         Object theValues[] = new Object[1];
         theValues[0] = inValue;

         if (mMethod != null)
             mMethod.invoke(ioObject, theValues);
         else
             mField.set(ioObject, inValue);
     }

}

/*
 * Defines the two output kinds, standard output and standard error, keyed by the strings "so" and
 * "se". Each constant hands its string and FACTORY to the shared Enum base constructor. Factory
 * looks constants up by string or int and lists them all, casting base-class results back to
 * OutputType.
 */
package com.ellebex.rolloutexpress.ui.executor.converters;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class OutputType extends com.ellebex.util.enum_.Enum
{
	/**
	 * This must stay declared above the constants, since static fields initialize in text order
	 * and the constructors pass FACTORY to the base class.
	 */
	public static final OutputType.Factory FACTORY = new OutputType.Factory();
  public static final OutputType STDOUT = new OutputType("so");
  public static final OutputType STDERR = new OutputType("se");
  //---------------------------------------
  // constructors
  //---------------------------------------
  private OutputType()
  {
  }
  private OutputType(String stringValue)
  {
     super(stringValue, FACTORY);
  }
  public static class Factory extends EnumFactory
  {
     private Factory()
     {
     }

     public OutputType get(String value)
     throws NoSuchEnumException
     {
        return (OutputType)getEnum(value);
     }
     public OutputType get(int value)
     throws NoSuchEnumException
     {
        return (OutputType)getEnum(value);
     }

     private static final OutputType[] EMPTY_ARR = new OutputType[0];

     public OutputType[] getAll()
     {
        return (OutputType[])getAllEnums(EMPTY_ARR);
     }
  }
}

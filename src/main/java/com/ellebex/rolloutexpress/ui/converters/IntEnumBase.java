package com.ellebex.rolloutexpress.ui.converters;

/**
 * Base for the converter value types that hold one int code.
 */
public abstract class IntEnumBase
{
   private final int mValue;

   protected IntEnumBase(int value)
   {
      mValue = value;
   }

   public int getValue()
   {
      return mValue;
   }
}

/*
 * Holds an amount together with a TimeUtil unit code and converts it to other units through
 * TimeUtil. The value -1 marks an indefinite interval, and the no-argument constructor leaves it
 * there.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.util.TimeUtil;

public class TimeInterval
{
   public static final double INDEFINITE = -1;

   private double mValue = INDEFINITE;
   private int mType;


   public TimeInterval()
   {
      // nothing
   }

   public TimeInterval(double value, int type)
   {
      setValue(value);
      setType(type);
   }

   /**
    * Exact comparison, so any interval whose value is set to -1 counts as indefinite.
    */
   public boolean isIndefinite()
   {
      return mValue == INDEFINITE;
   }

   public void setValue(double value)
   {
      mValue = value;
   }

   public double getValue()
   {
      return mValue;
   }

   public void setType(int type)
   {
      mType = type;
   }

   public int getType()
   {
      return mType;
   }


   public double convert(int type)
   {
      return TimeUtil.convert(getValue(), getType(), type);
   }

   public long convertRound(int type)
   {
      return TimeUtil.convertRound(getValue(), getType(), type);
   }
}

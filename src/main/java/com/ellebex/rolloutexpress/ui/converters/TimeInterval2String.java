/*
 * Formats a TimeInterval as unit-suffixed text, or '-' when indefinite. The rounded millisecond
 * total is split into weeks, days, hours, minutes and seconds by repeated division and
 * subtraction, and the remainder is the milliseconds.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.TimeUtil;

public class TimeInterval2String extends TimeIntervalBase implements Converter
{
   public static String convert(TimeInterval src)
   {
      if ( src.isIndefinite() )
      {
         return INDEFINITE;
      }

      long ms = src.convertRound(TimeUtil.MSEC);

      long scale = (long) TimeUtil.getScale(TimeUtil.WEEK, TimeUtil.MSEC);
      long w = ms / scale;
      ms -= w*scale;

      scale = (long) TimeUtil.getScale(TimeUtil.DAY, TimeUtil.MSEC);
      long d = ms / scale;
      ms -= d*scale;

      scale = (long) TimeUtil.getScale(TimeUtil.HOUR, TimeUtil.MSEC);
      long h = ms / scale;
      ms -= h*scale;

      scale = (long) TimeUtil.getScale(TimeUtil.MIN, TimeUtil.MSEC);
      long m = ms / scale;
      ms -= m*scale;

      scale = (long) TimeUtil.getScale(TimeUtil.SEC, TimeUtil.MSEC);
      long s = ms / scale;
      ms -= s*scale;


      StringBuffer buffer = new StringBuffer();

      if ( w != 0 )
      {
         buffer.append(w);
         buffer.append(TAG_WEEK);
      }

      // Once a larger unit is written, every smaller unit is written too, even when zero, so one
      // day plus 5 ms gives '1d0h0m0s5ms'.
      if ( (d != 0) || (buffer.length() > 0) )
      {
         buffer.append(d);
         buffer.append(TAG_DAY);
      }

      if ( (h != 0) || (buffer.length() > 0) )
      {
         buffer.append(h);
         buffer.append(TAG_HOUR);
      }

      if ( (m != 0) || (buffer.length() > 0) )
      {
         buffer.append(m);
         buffer.append(TAG_MIN);
      }

      if ( (s != 0) || (buffer.length() > 0) )
      {
         buffer.append(s);
         buffer.append(TAG_SEC);
      }

      // Milliseconds are always written, so a zero interval gives '0ms'; the output fits the
      // unit-suffix form that String2TimeInterval parses.
      buffer.append(ms);
      buffer.append(TAG_MSEC);


      return buffer.toString();
   }
}

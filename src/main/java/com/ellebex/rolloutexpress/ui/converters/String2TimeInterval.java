/*
 * Parses user-typed interval text into a TimeInterval counted in milliseconds. Checks run in a
 * fixed order. The '-' marker gives an indefinite interval, and a leading '@' gives the time from
 * now until a date parsed by the replaceable String2Date. Any other text is matched first against
 * a colon-and-dot form, then against a unit-suffix form, and each matched number is converted to
 * milliseconds through TimeUtil and summed. Text that fits neither form goes to
 * PackageInfo.throwBadFormat.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.regex.RegEx;
import com.ellebex.util.regex.RegExSyntaxException;

import java.text.ParseException;

public class String2TimeInterval extends TimeIntervalBase implements Converter
{
   private static final String PATTERN_GENERIC = "^((\\d+)w)?((\\d+)d)?((\\d+):)?(\\d+)(\\.(\\d+)(\\.(\\d+))?)?$";
   private static final String PATTERN_TAGS = "^((\\d+)w)?((\\d+)d)?((\\d+)h)?((\\d+)m)?((\\d+)s)?((\\d+)ms)?$";


   /**
    * Used only for the '@' form; the setter lets another date parser replace this default
    * instance.
    */
   private String2Date mString2Date = new String2Date();

   public void setString2Date(String2Date string2Date)
   {
      mString2Date = string2Date;
   }

   public String2Date getString2Date()
   {
      return mString2Date;
   }


   public TimeInterval convert(String src)
      throws ParseException
   {
      // equals is called on the constant, so a null src passes this test and then fails at
      // startsWith.
      if ( INDEFINITE.equals(src) )
      {
         // indefinite time specified
         return new TimeInterval();
      }
      else if ( src.startsWith(NOW_PREFIX) )
      {
         // now plus a date is specified
         long ms =
            getString2Date().convert(
               src.substring(NOW_PREFIX.length())).getTime() -
               System.currentTimeMillis();

         // if it's already past, add nothing
         if ( ms < 0 )
         {
            // A date already in the past gives a zero interval.
            return new TimeInterval(0, TimeUtil.MSEC);
         }
         else
         {
            // ms is the parsed date's epoch milliseconds minus the current clock, so a date 90
            // seconds ahead gives roughly 90000 ms.
            return new TimeInterval(ms, TimeUtil.MSEC);
         }
      }


      // Fields that a pattern leaves unmatched stay zero and add nothing to the total.
      long w = 0;
      long d = 0;
      long h = 0;
      long m = 0;
      long s = 0;
      long ms = 0;


      RegEx re = null;
      try
      {
         // The pattern is a fixed constant expected to compile, so the catch only satisfies the
         // checked exception.
         re =
            new RegEx(PATTERN_GENERIC);
      }
      catch (RegExSyntaxException ex)
      {
         // NOT REACHED
      }


      // The generic form is optional weeks, days and hours-with-colon, then minutes, then optional
      // dot-separated seconds and milliseconds. So '1d2:30.15' gives 1 day, 2 hours, 30 minutes
      // and 15 seconds, and a bare '90' is 90 minutes. The digits sit in groups 2, 4, 6, 7, 9 and
      // 11.
      if ( re.match(src) )
      {
         if ( (re.getParenCount() >= 3) && (re.getParen(2) != null) )
         {
            w = String2Long.convert(re.getParen(2));
         }
         if ( (re.getParenCount() >= 5) && (re.getParen(4) != null) )
         {
            d = String2Long.convert(re.getParen(4));
         }
         if ( (re.getParenCount() >= 7) && (re.getParen(6) != null) )
         {
            h = String2Long.convert(re.getParen(6));
         }
         if ( (re.getParenCount() >= 8) && (re.getParen(7) != null) )
         {
            m = String2Long.convert(re.getParen(7));
         }
         if ( (re.getParenCount() >= 10) && (re.getParen(9) != null) )
         {
            s = String2Long.convert(re.getParen(9));
         }
         if ( (re.getParenCount() >= 12) && (re.getParen(11) != null) )
         {
            ms = String2Long.convert(re.getParen(11));
         }
      }
      else
      {
         try
         {
            re =
               new RegEx(PATTERN_TAGS);
         }
         catch (RegExSyntaxException ex)
         {
            // NOT REACHED
         }


         // This form is tried only when the generic one fails, so a bare number never reaches
         // here. Each unit is a number plus a suffix in the fixed order w, d, h, m, s, ms, as in
         // '2h15m', with the digits in groups 2 through 12.
         if ( re.match(src) )
         {
            if ( (re.getParenCount() >= 3) && (re.getParen(2) != null) )
            {
               w = String2Long.convert(re.getParen(2));
            }
            if ( (re.getParenCount() >= 5) && (re.getParen(4) != null) )
            {
               d = String2Long.convert(re.getParen(4));
            }
            if ( (re.getParenCount() >= 7) && (re.getParen(6) != null) )
            {
               h = String2Long.convert(re.getParen(6));
            }
            if ( (re.getParenCount() >= 9) && (re.getParen(8) != null) )
            {
               m = String2Long.convert(re.getParen(8));
            }
            if ( (re.getParenCount() >= 11) && (re.getParen(10) != null) )
            {
               s = String2Long.convert(re.getParen(10));
            }
            if ( (re.getParenCount() >= 13) && (re.getParen(12) != null) )
            {
               ms = String2Long.convert(re.getParen(12));
            }
         }
         else
         {
            PackageInfo.throwBadFormat(src);
         }
      }


      // convert to millis
      return
         new TimeInterval(
            TimeUtil.convert(w, TimeUtil.WEEK, TimeUtil.MSEC) +
            TimeUtil.convert(d, TimeUtil.DAY, TimeUtil.MSEC) +
            TimeUtil.convert(h, TimeUtil.HOUR, TimeUtil.MSEC) +
            TimeUtil.convert(m, TimeUtil.MIN, TimeUtil.MSEC) +
            TimeUtil.convert(s, TimeUtil.SEC, TimeUtil.MSEC) +
            TimeUtil.convert(ms, TimeUtil.MSEC, TimeUtil.MSEC),
            TimeUtil.MSEC);
   }
}

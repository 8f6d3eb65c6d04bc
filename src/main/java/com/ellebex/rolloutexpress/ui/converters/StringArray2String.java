/*
 * Joins a string array into one string with the first delimiter character between elements, so
 * {"a","b"} with ';' gives "a;b".
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class StringArray2String extends DelimiterBase implements Converter
{
   public String convert(String[] src)
   {
      // An empty delimiter string makes charAt throw; an empty array yields an empty string.
      final char d = getDelimiters().charAt(0);

      StringBuffer buffer = new StringBuffer();
      for ( int i=0; i < src.length; i++ )
      {
         if ( i > 0 )
         {
            buffer.append(d);
         }

         buffer.append(src[i]);
      }

      return buffer.toString();
   }
}

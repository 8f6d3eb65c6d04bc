/*
 * Joins an array of string arrays. Each inner array is joined by the held StringArray2String, and
 * the joined rows are separated by the first character of this object's delimiters, ';' by
 * default.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class StringArrayArray2String extends StringArrayArrayBase implements Converter
{
   /**
    * Replaceable via the setter; its own delimiter settings decide how elements inside a row are
    * joined.
    */
   private StringArray2String mStringArray2String = new StringArray2String();

   public void setStringArray2String(StringArray2String stringArray2String)
   {
      mStringArray2String = stringArray2String;
   }

   public StringArray2String getStringArray2String()
   {
      return mStringArray2String;
   }


   public String convert(String[][] src)
   {
      final char d = getDelimiters().charAt(0);

      StringBuffer buffer = new StringBuffer();
      for ( int i=0; i < src.length; i++ )
      {
         if ( i > 0 )
         {
            buffer.append(d);
         }

         buffer.append(getStringArray2String().convert(src[i]));
      }

      return buffer.toString();
   }
}

/*
 * Opens a WriterWrapper on the given string, letting any FileNotFoundException or IOException from
 * its constructor reach the caller.
 */
package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.iowrappers.WriterWrapper;

import java.io.FileNotFoundException;
import java.io.IOException;

public class String2WriterWrapper implements Converter
{
   public static WriterWrapper convert(String src)
      throws FileNotFoundException, IOException
   {
      return
         new WriterWrapper(src);
   }
}

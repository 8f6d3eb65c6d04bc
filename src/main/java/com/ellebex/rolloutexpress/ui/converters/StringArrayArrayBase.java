/*
 * Sets ';' as the default delimiter for converters of nested string arrays when constructed.
 */
package com.ellebex.rolloutexpress.ui.converters;

public abstract class StringArrayArrayBase extends DelimiterBase
{
   protected static final String ARRAY_DELIMITERS = ";";


   public StringArrayArrayBase()
   {
      setDelimiters(ARRAY_DELIMITERS);
   }
}

package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringEscapedTokenizer;

import java.util.Vector;

/**
 * Converts a String into a two-dimensional String Array.  The first set of 
 * elements are broken into tokens by a specific delimiter.  Each token is then
 * parsed into tokens by and additional delimiter specified with the {@link String2StringArray}.  
 * This class has its own set of delimiters that it uses to break an array of strings broken 
 * at only one dimension (String[]).
 */
public class String2StringArrayArray extends StringArrayArrayBase implements Converter
{
    /**
     * The string array converter
     */
    private String2StringArray mString2StringArray = new String2StringArray();

    /**
     * Sets the string array converter
     * 
     * @param string2StringArray the string array converter
     */
    public void setString2StringArray(String2StringArray string2StringArray)
    {
        // Replacing this converter changes both the inner delimiters and the escapes used for the
        // outer split.
        mString2StringArray = string2StringArray;
    }

    /**
     * Gets the string array converter
     * 
     * @return the string array converter
     */
    public String2StringArray getString2StringArray()
    {
        return mString2StringArray;
    }

    /**
     * Converts a string to an array of arrays of strings
     *
     * @param src the source string
     * @return an array of arrays of strings
     */
    public String[][] convert(String src)
    {
        // Initialize
        StringEscapedTokenizer tokenizer = new StringEscapedTokenizer(src, getDelimiters(),
                getString2StringArray().getEscapes());
        // Each outer token is split by this class's delimiters and then by the inner converter's
        // delimiters. Both levels share the inner converter's escapes.
        Vector dst = new Vector();

        // Convert each token in the vector into a string array
        while (tokenizer.hasMoreTokens())
        {
            // An outer token with no inner delimiter becomes a one-element row.
            dst.addElement(getString2StringArray().convert(tokenizer.nextToken()));
        }

        // Return the contents of the vector
        return (String[][]) CollectionUtil.mapClass(dst, String[][].class);
    }
}

package com.ellebex.rolloutexpress.ui.converters;

import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.util.string.StringUtil;

/**
 * Converts a String into a String Array, split at the configured delimiters.
 * The configured escape characters are passed to the splitter along with
 * the delimiters.
 */
public class String2StringArray extends DelimiterBase implements Converter
{
    /**
     * Default escape characters
     */
    public static final String DEFAULT_ESCAPES = "\\";

    /**
     * Escape characters
     */
    private String mEscapes = DEFAULT_ESCAPES;

    /**
     * Sets the escape characters
     *
     * @param escapes the escapes
     */
    public void setEscapes(String escapes)
    {
        // Escape characters go to StringUtil.split together with the delimiters.
        // String2StringArrayArray also uses them for its outer split.
        mEscapes = escapes;
    }

    /**
     * Gets the escapes
     * 
     * @return the escapes
     */
    public String getEscapes()
    {
        return mEscapes;
    }

    /**
     * Converts a String into a String Array broken into tokens by the specified delimiter.
     * 
     * Whitespace around the delimiter is <i>not</i> ignored.
     * 
     * The following table shows the keys returned when calling convert with different
     * whitespaces:
     * <table border="1" cols="2">
     *   <tr><td><u>String</u>        <td><u>Keys</u></tr>
     *   <tr><td><tt>"a"</tt>         <td><tt>a</tt></tr>
     *   <tr><td><tt>" a"</tt>        <td><tt>\ba</tt></tr>
     *   <tr><td><tt>"a "</tt>        <td><tt>a\b</tt></tr>
     *   <tr><td><tt>"a,2"</tt>       <td><tt>a,2</tt></tr>
     *   <tr><td><tt>"a, 2"</tt>      <td><tt>a,\b2</tt></tr>
     *   <tr><td><tt>"a ,2"</tt>      <td><tt>a\b,2</tt></tr>
     *   <tr><td><tt>" a , 2 "</tt>   <td><tt>\ba\b,\b2\b</tt></tr>
     * </table>
     *
     * @param src the string to breeakup
     * @return an array of breeakup strings
     */
    public String[] convert(String src)
    {
        // Whitespace around delimiters is kept, so "a, 2" with ',' gives "a" and " 2".
        return StringUtil.split(src, getDelimiters(), getEscapes());
    }
}

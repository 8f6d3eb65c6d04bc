package com.ellebex.util.string;

/**
 * An interface for escaping and unescaping strings
 *
 * @see UnicodeEscape
 */

public interface Escape {
    /**
     * The backslash character &#92;
     */
    public static final char BACKSLASH = '\\';

    /**
     * Provide a standard interface to escape a string with a given
     * escape characteristic.  The idea is to handle certain chars in
     * a specific fashion that is customized by each interface
     * implementation.
     *
     * @param str The string to escape
     *
     * @return The escaped string or null if the input
     * string is null
     *
     */
    public String escape(String str);

    /**
     * Provide a standard interface to unescape a string with a given
     * escape characteristic.  The idea is to handle certain chars in
     * a specific fashion that is customized by each interface
     * implementation.
     *
     * @param str The string to unescape
     *
     * @return The unescaped string or null if the input
     * string is null
     *
     * @exception <CODE>IllegalArgumentException</CODE> If the input
     * string has improper escape sequences which cannot be unescaped
     */
    public String unescape(String str);
}

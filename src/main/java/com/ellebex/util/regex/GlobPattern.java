package com.ellebex.util.regex;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.string.StringUtil;

/**
 * Glob-style wildcard pattern.  In this version of the filename pattern, the
 * '*' matches any none, one or more of any character, and the '?'
 * character matches exactly one character.  All other
 * characters are matched literally.  This class is a RPC serializable
 * wrapper around the RegEx class.
 *
 *
 * @see RegEx
 * @see #create
 */
public class GlobPattern implements RPCSerializable {
    private String mPattern;
    private String mSQLPattern;
    /**
     * Transient, so toRegEx rebuilds it after deserialization. The SQL form is not transient and
     * travels with the pattern.
     */
    private transient RegEx mRegEx;

    /**
     * Create pattern.
     */
    public static GlobPattern create (String pattern) {
        // An empty pattern gives null rather than an instance, so callers must check the result.
        if (StringUtil.isEmpty (pattern)) {
            return null;
        } else {
            return new GlobPattern (pattern);
        }
    }

    /**
     * Create pattern.
     */
    private GlobPattern (String pattern) {
        mPattern = pattern;
     }
    private GlobPattern () {
    }

    /**
     * Get pattern.
     */
    public String getPattern () {
        return mPattern;
    }

    public String toString () {
        return getPattern ();
    }
    
    public int hashCode () {
        return getPattern ().hashCode ();
    }

    public boolean equals (Object other) {        
        return (other != null && 
                other.getClass ().equals (getClass ()) && 
                ((GlobPattern)other).getPattern ().equals (getPattern ()));
    }

    /**
     * Return a SQL Pattern
     */
    public String toSQLPattern () {
        if (mSQLPattern == null) {
            StringBuffer buf = new StringBuffer (mPattern);
            int len = buf.length ();
            for (int i = 0; i < len; i++) {
                char ch = buf.charAt (i);
                if (ch == '*') {
                    buf.setCharAt (i, '%');
                } else if (ch == '?') {
                    buf.setCharAt (i, '_');
                } else if ((ch == '%') || (ch == '_') || (ch == '\\')) {
                    // Escapes SQL LIKE wildcards and backslashes that appear literally. The insert
                    // shifts the character to i + 1, so i steps past it and len grows by one:
                    // "a_b" becomes "a\_b".
                    buf.insert (i++, '\\');
                    len++;
                } else if (Character.isUpperCase (ch)) {
                    // Lowercased as in toRegEx, so the text being matched is expected in lower
                    // case.
                    buf.setCharAt (i, Character.toLowerCase (ch));
                }
            }
            mSQLPattern = buf.toString ();
        }
        return mSQLPattern;
    }

    
    /**
     * Generate regex for pattern.
     */
    public RegEx toRegEx () throws RegExSyntaxException {
        if (mRegEx == null) {
            String pat = RegEx.createStrictPreciseWildcard (getPattern ().toLowerCase ());
            mRegEx = new RegEx (pat);
        }
        return mRegEx;
    }
}

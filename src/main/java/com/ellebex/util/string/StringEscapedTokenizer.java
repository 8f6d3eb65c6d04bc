package com.ellebex.util.string;

/**
 * This class is similar to StringTokenizer, with the added task
 * of ignoring all escaped tokens during tokenization.  An escaped
 * token is considered a token that is preceeded immediately by
 * an escape token.  For instance, for string <CODE> "abc|def&|ghi" </CODE>
 * and delimiters <CODE> '|' </CODE> and escapes <CODE> '&' </CODE>, the
 * tokenization would result in tokens
 * <UL>
 * <LI><CODE> "abc" </CODE>
 * <LI><CODE> "def|ghi" </CODE>
 * </UL>
 * Note that the escape token is removed from the token string, except
 * when it is the last character of the string.
 * <P> If you have a string like <CODE> "abc|def&&|ghi" </CODE>, with
 * delimiters <CODE> '|' </CODE> and escapes <CODE> '&' </CODE>, the
 * tokenization would result in tokens
 * <UL>
 * <LI><CODE> "abc" </CODE>
 * <LI><CODE> "def&" </CODE>
 * <LI><CODE> "ghi" </CODE>
 * </UL>
 *
 *
 */

public class StringEscapedTokenizer {       

    /**
     * Constructor
     *
     * @param str The string to tokenize
     * @param delimiters The set of delimiters
     * @param escapes The set of escape tokens of this string
     */
    public StringEscapedTokenizer(String str, String delimiters,
             String escapes) {
         mStr = str;
         mDelimiters = delimiters;
         mEscapes = escapes;
         mIndex = 0;
     }
    
    /**
     * Find the next token.
     *
     * @return The next token or null if there are no more tokens
     */
    public String nextToken() {
        // If the index is at the end of the string, either return the empty
        // string if the last item was a delimiter, or null, if it was not
        if (mIndex == mStr.length()) {
            if (mLastIsDelimiter) {
                mLastIsDelimiter = false;
                return "";
            } else {
                return null;
            }
        }
        // Iterate through the string from mIndex until either a delimiter
        // or the end of the string is reached
        mLastIsDelimiter = false;
        StringBuffer buffer = new StringBuffer();
        while (mIndex < mStr.length()) {
            char c = mStr.charAt(mIndex);
            if (mDelimiters.indexOf(c) >= 0) {
                // Found a delimiter, increment past it, broadcast the
                // last delimiter has been seen, then return
                mLastIsDelimiter = true;
                mIndex++;
                return buffer.toString();
            } else if (mEscapes.indexOf(c) >= 0) {
                // Found an escape, increment past it, and if we are at
                // the end of the string, return with the escape character
                mIndex++;
                if (mIndex == mStr.length()) {
                    buffer.append(c);
                    return buffer.toString();
                } else {
                    c = mStr.charAt(mIndex);
                }
            }
            buffer.append(c);
            mIndex++;
        }
        return buffer.toString();
    }
    
    /**
     * Determine whether there are any more tokens
     *
     * @return true if more tokens, false otherwise
     */
    public boolean hasMoreTokens() {
        return (mIndex < mStr.length()) || mLastIsDelimiter;
    }
    
    private String mStr;
    private String mDelimiters;
    private String mEscapes;
    private int mIndex;
    private boolean mLastIsDelimiter;
}

package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.util.string.Replace;

import java.io.IOException;

/**
 * Token which contributes the exact textual representation of
 * its constructor parameter, and no other semantics.
 */

class TextToken extends Token
{
    private String mText;

    public TextToken( String text )
    {
        mText = text;
    }

    public String getText()
    {
        return mText;
    }

    String resolveLocal( ConfigGenerator generator,
                         ConfigGenerator callbackScope, Caller caller)
        throws ConfigGenException, IOException
    {
        // Resolution returns the raw text. Escaping applies only when writing the token back out
        // as template text.
        return getText();
    }

    void toStringBuffer( StringBuffer result )
    {
        // Escaping starts at the old buffer length, so text already in the buffer is not escaped
        // again. For example, "a:[b" is written as "a:[[b".
        int start = result.length();
        result.append( getText() );
        Replace.replace( result, ":[", ":[[", start, result.length() );
    }

    public String toString()
    {
        // Substitute double escapes for single: we're writing the text
        // in a context where it may later be parsed.
        return Replace.replace( getText(), ":[", ":[[" );
    }

    //Token methods
    /**
     * Always an empty string, since escape character processing is
     * irrelevant for a token consisting entirely of plain text.
     */
    public String getEscapePrefix()
    {
        return "";
    }

    Token cloneForTransform()
    {
        // immutable
        return this;
    }
}

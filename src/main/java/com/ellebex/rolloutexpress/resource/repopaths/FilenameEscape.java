/*
 * Converts strings to and from a form that holds only printable 7-bit ASCII. Each character above
 * 127, and each ISO control character, becomes an underscore followed by four lowercase hex
 * digits. When at least one character is escaped, each literal underscore is also doubled.
 * escapeUnicode returns its input untouched when nothing needs escaping, so unescapeUnicode should
 * only be given strings known to be escaped; it reverses both rules.
 */
package com.ellebex.rolloutexpress.resource.repopaths;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * This class is in charge of escaping characters as necessary to make them
 * conform to the filenames as defined by the local file system.
 *
 */
public class FilenameEscape
{
    /**
     * Every escape carries exactly this many hex digits: escapeUnicode left-pads shorter values
     * with zeros, and unescapeUnicode always reads this many characters after a single underscore.
     */
    public static final int UNICODE_HEX_LENGTH = 4;

    private static final char UNICODE_CHAR_PRFX_0 = '_';
    public static final String UNICODE_CHAR_PRFX = "_";

    private static final int UNICODE_CHAR_PRFX_LENGTH =
        UNICODE_CHAR_PRFX.length();

    /**
     * Characters outside of 7-bit ASCII and control characters need to be
     * escaped.
     */
    public static boolean needsEscape(final char inChar)
    {
        return ((inChar < (char)0) ||
                (inChar > (char)127) ||
                 Character.isISOControl(inChar));
    }

    /**
     * Scans the characters once before building anything. For example "é_" becomes "_00e9__",
     * while "a_b" comes back unchanged because nothing in it needs escaping.
     */
    public static String escapeUnicode(final String inString)
    {
        final int theLength = inString.length();

        final char[] theChars = new char[theLength];
        inString.getChars(0, theLength, theChars, 0);

        // determine if need to do an escaping at all
        {
            int theIdx;
            for (theIdx = 0;
                 theIdx < theLength;
                 theIdx++)
            {
                final char theChar = theChars[theIdx];
                if (needsEscape(theChar))
                {
                    break;
                }
            }

            // Reaching the end means no character needs escaping, so the input is returned as is
            // with its underscores not doubled. The result therefore differs from the input only
            // when something was escaped.
            if (theIdx == theLength)
            {
                return inString;
            }
        }

        // assume that each character needs to be represented by at least
        // the ascii version of one character
        final StringBuffer theResult = new StringBuffer();
        // This is only a starting capacity; the buffer still grows as each escape adds extra
        // characters.
        theResult.ensureCapacity(theLength + UNICODE_HEX_LENGTH);

        for (int i = 0; i < theLength; i++)
        {
            final char theChar = theChars[i];
            if (needsEscape(theChar))
            {
                theResult.append(UNICODE_CHAR_PRFX);
                final String theHex = Integer.toHexString((int)theChar);
                // A char is at most 0xffff, so its hex form has one to four digits. A tab (0x9)
                // gets three zero pads and becomes "_0009".
                final int theZeroPads = UNICODE_HEX_LENGTH - theHex.length();
                if (theZeroPads < 0)
                {
                    throw new IllegalStateException(
                        "Unexpected length of hex integer representation");
                }
                for (int j = 0; j < theZeroPads; j++)
                {
                    theResult.append('0');
                }
                theResult.append(theHex);
            }
            else
            {
                // A literal underscore is doubled so unescapeUnicode can tell it from the start of
                // a hex escape; the check below ties this to the prefix being one character long.
                if (theChar == UNICODE_CHAR_PRFX_0)
                {
                    if (UNICODE_CHAR_PRFX_LENGTH != 1)
                    {
                        throw new IllegalStateException(
                            "Code logic needs to change");
                    }
                    theResult.append(UNICODE_CHAR_PRFX);
                    theResult.append(UNICODE_CHAR_PRFX);
                }
                else
                {
                    theResult.append(theChar);
                }
            }
        }

        return theResult.toString();
    }

    /**
     * Copies the text between underscores unchanged. After each underscore, a second underscore
     * yields one literal underscore; otherwise the next four characters are read as a hex code.
     * For example "_00e9__" gives "é_".
     */
    public static String unescapeUnicode(final String inString)
        throws ResourceException
    {
        int theNextIdx = 0;
        final StringBuffer theResult = new StringBuffer();

        while (true)
        {
            int theNextUniIdx = inString.indexOf(UNICODE_CHAR_PRFX,
                                                 theNextIdx);
            if (theNextUniIdx == -1)
            {
                theResult.append(inString.substring(theNextIdx,
                                                    inString.length()));
                break;
            }

            theResult.append(inString.substring(theNextIdx,
                                                theNextUniIdx));
            theNextIdx = theNextUniIdx + UNICODE_CHAR_PRFX_LENGTH;

            theNextUniIdx = inString.indexOf(UNICODE_CHAR_PRFX,
                                             theNextIdx);
            // The search starts right after the prefix, so an equal index means the very next
            // character is another underscore.
            if (theNextUniIdx == theNextIdx)
            {
                theResult.append(UNICODE_CHAR_PRFX);
                theNextIdx += UNICODE_CHAR_PRFX_LENGTH;
            }
            else
            {
                int theInt = 0;
                try
                {
                    // Non-hex characters among the four surface as a ResourceException wrapping
                    // the NumberFormatException.
                    theInt = Integer.parseInt(inString.substring(
                                                  theNextIdx,
                                                  theNextIdx + UNICODE_HEX_LENGTH),
                                              16);
                }
                catch (NumberFormatException e)
                {
                    throw new ResourceException(e);
                }
                theResult.append((char)theInt);
                theNextIdx += UNICODE_HEX_LENGTH;
            }
        }

        return theResult.toString();
    }
}

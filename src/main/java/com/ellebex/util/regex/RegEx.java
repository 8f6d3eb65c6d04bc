package com.ellebex.util.regex;

import com.ellebex.util.unicode.UnicodeInputStreamReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class maintains the state for an retrieved regular experssion.
 * <p>
 *
 * The last successful match is kept so that its groups can be queried.
 */
public class RegEx {

    private Pattern mRE;
	/**
	 * Set only by a successful match. A failed match leaves the previous one in place, so getParen
	 * then reports groups of the earlier input.
	 */
	private Matcher mLastMatch;

    /**
     * Create a RegEx with a specified pattern
     */
    public RegEx (String pattern)
        throws RegExSyntaxException {
		try {
			mRE = Pattern.compile (pattern);
		} catch (PatternSyntaxException rex) {
			throw new RegExSyntaxException (pattern, rex);
		}
    }

    /**
     * Match the regular exprssion to the string.
     */
    public boolean match (String str) {
        // find rather than matches, so the pattern may match anywhere in str unless it carries its
        // own anchors.
        Matcher matchers = mRE.matcher (str);

        if (!matchers.find ()) {
			return false;
        }
		mLastMatch = matchers;
        return true;
    }

    /**
     * Match the regular exprssion to the contents of a file.  Each line is
	 * matched until one matches.
     */
    public boolean match (InputStream stream) throws IOException {
		BufferedReader reader = new BufferedReader (new UnicodeInputStreamReader (stream));
		String line;
		while ((line = reader.readLine ()) != null) {
			Matcher matcher = mRE.matcher (line);
			if (matcher.find ()) {
				mLastMatch = matcher;
				return true;
			}
		}
		return false;
    }

    /**
     * Return the number of paren matches.  There is always a whole match.
     */
    public int getParenCount () {
        if (mLastMatch == null) {
            return -1;
		}
		// Group 0, the whole match, is counted too: "(a)(b)" gives 3. Returns -1 before any
		// successful match.
		return mLastMatch.groupCount () + 1;
    }

    /**
     * Return the n'th paren match.
     */
    public String getParen (int group) {
        if (mLastMatch == null) {
            return null;
		}

		String out = null;
		// Resetting and finding again returns to the first match of the same input, so the result
		// does not depend on earlier getParen calls.
		mLastMatch.reset ();
		if ((mLastMatch.find ()) && (mLastMatch.groupCount () >= group)) {
			out = mLastMatch.group (group);
		}
		return out;
    }
    
    /**
     * Match a RegExp against a String
     */
    public static boolean match (String pattern, String str) 
        throws RegExSyntaxException {
        // Compiles the pattern again on every call.
        return (new RegEx (pattern)).match (str);
    }
    
    /**
     * Returns true if a file wildcard starts with a '*'
     * The first '*' in the wildcard means that the
     * match will be done imprecisely at the start
     * of the string that is being processed.
     */
    public static boolean wildcardStartsImprecise (String wildcard) {
        return wildcard.startsWith ("*");
    }
    
    /**
     * Returns true if a file wildcard ends with a '*'
     * The '*' at the end of the wildcard means that it
     * could match to the end of the string thus doing
     * non-precise matching.
     */
    public static boolean wildcardEndsImprecise (String wildcard) {
        return wildcard.endsWith ("*");
    }
    
    /**
     * createContainedWildcard transforms a wild card such that a "*"
     * matches contained within or on the ends of a wildcard will
     * match anything.  A "?" will match exactly one character.
     * All other characters will match themselves including (.).
     */
    public static String createContainedWildcard (String wildcard) {
        StringBuffer buffer = new StringBuffer ();
        for (int i = 0; i < wildcard.length (); i++) {
            char c = wildcard.charAt(i);
            if (c == '*') {
                // Only '.' and backslash are quoted; other regex metacharacters keep their regex
                // meaning. "*.txt" becomes ".*\.txt".
                buffer.append (".*");
            } else if (c == '?') {
                buffer.append (".");
            } else if (c == '\\') { 
                // Quote backslashes
                buffer.append ("\\\\");
            } else if (c == '.') {
                // Quote the period
                buffer.append ("\\.");
            } else {
                buffer.append (c);
            }
        }
        return buffer.toString ();
    }

    /**
     * createPreciseWildcard makes a wild card such that a "*"
     * matches anything.  A "?" will match exactly one character.
     * All other characters will match themselves.
     */
    public static String createPreciseWildcard (String wildcard) {
        return new StringBuffer ().append ("^").append (createContainedWildcard (wildcard)).append ("$").toString ();
    }

    /**
     * createStrictPreciseWildcard makes a wild card such that a "*"
     * matches anything.  A "?" will match exactly one character.
     * Regex metacharacters are quoted, and all other chars match themselves.
     */
    public static String createStrictPreciseWildcard (String wildcard) {
        // Unlike createPreciseWildcard, every metacharacter listed below is escaped, so "a+b?"
        // becomes "^a\+b.$".
        StringBuffer buffer = new StringBuffer ("^");
        for (int i = 0; i < wildcard.length (); i++) {
            char c = wildcard.charAt(i);
            switch (c) {
                case '*':
                    buffer.append (".*");
                    break;
                case '?':
                    buffer.append (".");
                    break;
                case '.':
                case '\\':
                case '$':
                case '(':
                case ')':
                case '[':
                case ']':
                case '{':
                case '}':
                case '^':
                case '+':
                case '|':
                    buffer.append ("\\").append (c);
                    break;
                default:
                    buffer.append (c);
            }
        }
        buffer.append ("$");
        return buffer.toString ();
    }

    /**
     * Return matches.
     */
    public String[] doMatch (String str) {

        Matcher matchers = mRE.matcher (str);

        if (matchers.find ()) {
            // Entries for groups that took no part in the match are null. Unlike match, this
            // leaves the last match unchanged.
            String [] rest = new String [matchers.groupCount () + 1];
            for (int x = 0; x < matchers.groupCount () + 1; x++) {
                rest [x] = matchers.group (x);
            }
            return rest;
        }
        return null;
    }

    /**
     * Return the pattern of the RegEx.
     */
    public String toString () {
        return mRE.pattern ();
    }
}

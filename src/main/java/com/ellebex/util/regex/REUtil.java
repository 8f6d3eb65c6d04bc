package com.ellebex.util.regex;

/**
 * Utility function for working with 'regular expressions'.
 */
public final class REUtil {
	
	/**
	 * Prevent construction.
	 */
	private REUtil () {}

	/**
	 * Compile a pattern (a perl5 regular expression).  If the pattern is
	 * mallformed an exception is thrown,
	 */
	public static RegEx compilePattern (String pattern) {
		// Turns the checked RegExSyntaxException into an unchecked IllegalArgumentException, so
		// callers need no throws clause.
		try {
			return new RegEx (pattern);
		} catch (RegExSyntaxException ex) {
			throw PackageInfo.createMalformedPattern (pattern, ex);
		}
	}

	/**
	 * Compile multiple pattern and return as an array.  If the pattern is
	 * mallformed an exception is thrown,
	 */
	public static RegEx []compilePatterns (String []patterns, boolean upcase) {
		RegEx []re = new RegEx [patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			// The first malformed pattern throws, and no partial array is returned.
			re [i] = compilePattern ((upcase) ? patterns [i].toUpperCase () : patterns [i]);
		}
		return re;
	}
	/**
	 * Compile a file-like pattern into a regex.  The pattern can contain '*' to
	 * match any snippit of zero or more character, and '?' to match any one character
	 * ('.' is not treated specially).
	 */
	public static RegEx compileWildcard (String pattern) {
		// The wildcard is anchored at both ends, so "*.log" compiles to "^.*\.log$" and must match
		// the whole input.
		return compilePattern (RegEx.createPreciseWildcard (pattern));
	}

	/**
	 * Compile multiple file-like wildcards and return as array.  If the pattern is
	 * mallformed an exception is thrown,
	 */
	public static RegEx []compileWildcards (String []patterns, boolean upcase) {
		RegEx []re = new RegEx [patterns.length];
		for (int i = 0; i < patterns.length; i++) {
			re [i] = compileWildcard ((upcase) ? patterns [i].toUpperCase () : patterns [i]);
		}
		return re;
	}

}

package com.ellebex.rolloutexpress.ui.resource.commands;

/**
 * Handles tokenizing a single line of a batch resource input source.
 * Only supports one separator, and does not handle escape sequences.
 */
class StringParser {
  private String mString = null;
  private char   mSeparator = 0;

  /**
   * A null input becomes empty, so hasMoreTokens is false from the start.
   */
  StringParser(String inString, char inSeparator) {
    if (inString == null)
      inString = "";

    mSeparator = inSeparator;
    mString = inString;
  }

  /**
   * Once the remainder is empty there are no more tokens, so "a|" yields only "a".
   */
  boolean hasMoreTokens() {
    return (mString != null && mString.length() != 0);
  }

  String nextToken() {
    int theNextSeparatorIdx = mString.indexOf(mSeparator);
    if (theNextSeparatorIdx == -1)
      theNextSeparatorIdx = mString.length();

    String theNextToken = mString.substring(0, theNextSeparatorIdx);
    // Empty fields come back as null, so "a||b" yields "a", null, "b".
    if (theNextToken.length() == 0)
      theNextToken = null;

    // With no separator left, the whole remainder is the last token.
    if (theNextSeparatorIdx >= mString.length()) {
      mString = "";
    } else {
      mString = mString.substring(theNextSeparatorIdx+1, mString.length());
    }

    return theNextToken;
  }
}

package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.util.platform.common.PlatformUtil;

import java.io.File;

/**
 * String helpers for file paths and names.
 */
public class ResourceStringUtils {

  /**
   * Case-insensitive order comes first, and the exact compareTo only breaks ties. So "apple" sorts
   * before "Banana", and "A" before "a". Only identical strings give 0.
   */
  public static int dictionaryCompare(String inS1, String inS2) {
    int theResult = inS1.compareToIgnoreCase(inS2);
    if (theResult == 0) {
      theResult = inS1.compareTo(inS2);
    }
    return theResult;
  }

  /**
   * Return the first occurance of a separator in inString starting from the
   * idx inFromIdx.
   */
  public static int getSeparatorIdx(String inString, int inFromIdx) {
    // Either slash counts as a separator. The result is -1 when neither occurs.
    int theFwdIdx = inString.indexOf('/', inFromIdx);
    int theBackIdx = inString.indexOf('\\', inFromIdx);

    if (theFwdIdx == -1) {
      return theBackIdx;
    }

    if (theBackIdx == -1) {
      return theFwdIdx;
    }

    // The earlier of the two wins, e.g. "a\b/c" from index 0 gives 1.
    return theFwdIdx < theBackIdx ? theFwdIdx : theBackIdx;
  }

  public static boolean endsInSeparator(String inString) {
    int theLength = inString.length();
    // An empty string has no last character to test.
    if (theLength == 0) {
      return false;
    }

    char theLastChar = inString.charAt(theLength - 1);
    return theLastChar == '/' || theLastChar == '\\';
  }

  /**
   * Returns the name of the node pointed to by <inURL>. So
   * if inURL is specified as /foo/bar/blah.zip, we will
   * return blah.zip.
   */
  public static String getURLFileName(String inURL) {
    int theLastFwdSlashIdx = inURL.lastIndexOf('/');
    int theLastBakSlashIdx = inURL.lastIndexOf('\\');

    // Whichever slash comes last wins. With none, -1 + 1 is 0 and the whole string is returned. A
    // trailing slash gives "".
    int theLastSlashIdx =
      theLastFwdSlashIdx > theLastBakSlashIdx ?
        theLastFwdSlashIdx : theLastBakSlashIdx;

    return inURL.substring(theLastSlashIdx + 1, inURL.length());
  }

  /**
   * Switches the '/' and '\' characters in inPath to the character in inSeparator
   */
  public static String coerceSeparators(String inPath, char inSeparator) {
    // Only the opposite separator is replaced, e.g. "a\b/c" with '/' gives "a/b/c". Any
    // inSeparator other than '/' replaces forward slashes.
    return inPath.replace(inSeparator == '/' ? '\\' : '/', inSeparator);
  }


  /**
   * This is fixed once, from the host's File.separatorChar.
   */
  private static final char sNonNativeSeparator =
    (File.separatorChar == '/' ? '\\' : '/');
  private static final String sDoubleSeparator =
    "" + File.separatorChar + File.separatorChar;

  /**
   * Converts the file path <code>inString</code> to run on the
   * current plaform.  Essentially translates all occurances of the '/'
   * and '\' characters to the separator used by java.io.File for the
   * current host, and collapses repeated separators.
   */
  public static String toNativePath(String inString) {

    int theFirstDoubleSepIdx = inString.indexOf(sDoubleSeparator);

    // If there are no non-native separators and no double separators, then
    // there's no work to be done.
    if (inString.indexOf(sNonNativeSeparator) == -1 &&
        theFirstDoubleSepIdx == -1) {
      // This fast path returns the same string instance.
      return inString;
    }

    StringBuffer theStringBuffer = new StringBuffer();
    int theLength = inString.length();
    boolean prevWasSeparator = false;

    for (int i = 0; i < theLength; i++) {
      char theChar = inString.charAt(i);

      // The two separators are interchangeable, so we coerce to the native
      // one.
      if (theChar == sNonNativeSeparator) {
        theChar = File.separatorChar;
      }

      if (theChar == File.separatorChar) {
        // We run into a special case with win32 where '//' is not only
        // acceptable, but is meaningful.  So we need to always make sure we
        // copy over the first ones.
        if (!prevWasSeparator || (i == 1 && PlatformUtil.isWin32())) {
          theStringBuffer.append(File.separatorChar);
          prevWasSeparator = true;
        }
      } else {
        theStringBuffer.append(theChar);
        prevWasSeparator = false;
      }
    }

    return theStringBuffer.toString();
  }

}

package com.ellebex.util.junit;

import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.unicode.Encoding;
import com.ellebex.util.unicode.EncodingRepository;
import com.ellebex.util.unicode.EncodingTranslator;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * This class contains utilities to generate legitimate Unicode
 * strings to enable reasonably easy creation of international string
 * tests.  The default system encoding is the encoding for the string
 * creation.  Note that this class makes an assumption that the 1-byte
 * default encodings of Java operate on Unicode codepoint values of
 * 0-255 in accordance with ISO 8859-1.  Encodings for which there is
 * a one-to-one mapping between the code point values 0-127 and the
 * Unicode codepoint values 0-127 are also assumed as follows:
 * 
 * <pre>
 * EncodingName Org
 * ---------------
 * ANSI_X3.4-1968  
 * ISO646-US   IANA
 * 646         Java
 * </pre>
 */
public class I18n
{
  /**
   * Provides a random number generator to generate the alpha-numeric
   * data.
   */
  protected static final Random rand = new Random(new java.util.Date().getTime());
  /**
   * The pool used by getRandomLocale.
   */
  protected static Locale[]     sLocales = new Locale[] {Locale.ENGLISH,
          Locale.SIMPLIFIED_CHINESE,
          Locale.TRADITIONAL_CHINESE,
          Locale.FRENCH,
          Locale.KOREAN,
          Locale.JAPANESE,
          new Locale("es", "ES"),
		  Locale.GERMAN};

  /**
   * Adds a UTF-8 BOM to the string provided.
   *
   * @param inString The string to turn into a UTF-8 string with BOM.
   * @return The UTF-8 string with the BOM pre-pended.
   * @exception UnsupportedEncodingException if the runtime does not
   * support UTF-8.  This is a fatal problem.
   * @see #addBOM(String, String)
   */
  public static String addBOM( String inString )
      throws UnsupportedEncodingException
  {
      return addBOM(inString, Encoding.UTF8.getName());
  }

  /**
   * Adds the BOM for the UTF-8 or UTF-16 variant to the string provided.
   * This method will attempt to apply the signature of the Encoding
   * given. If the signature is empty (no signature is defined for a given
   * encoding), this has no effect.  If the encoding, however, is not found,
   * an exception is thrown.
   *
   * @param inString The string to turn into a UTF-8 string with bom.
   * @param inEncoding The BOM of which Encoding to use.
   * @return The Unicode string with the BOM pre-pended.
   * @exception UnsupportedEncodingException if the encoding of the given string
   * are the bytes to wrap is not supported.
   * @see #addBOM(String)
   * @see Encoding
   */
  public static String addBOM(String inString, String inEncoding)
      throws UnsupportedEncodingException
  {
      // first, determine if the Encoding given is known
      Encoding e = EncodingRepository.getGlobalInstance().find(inEncoding);

      // An unknown encoding throws. A known encoding with an empty signature returns the string
      // unchanged.
      if (null == e)
        throw new UnsupportedEncodingException();

      // create a string, using the same encoding as the original
      // pre-pending the bom to the original, and apply the correct encoding
      // to the result.
      return new StringBuffer().append(
          new String(e.getSignature(), e.getName()))
          .append(inString).toString();
  }

  /**
   * Generates, using the platform's default encoding, a reasonably
   * random test string via explicit translation of Unicode code
   * points.  This determines the size of the returned byte buffer
   * randomly.
   *
   * See class JavaDoc for assumptions on encodings.
   *
   * @return A reasonably random test string in the encoding of the
   * platform.
   * @exception UnsupportedEncodingException if the platform encoding
   * is not supported.
   * @see #generateNativeString(int)
   */
  public static String generateNativeString()
    throws UnsupportedEncodingException
  {
    // Gives a length of 1 to 255. nextInt() % 255 lies in -254..254, abs gives 0..254, and adding
    // 1 gives 1..255.
    return generateNativeString(Math.abs(rand.nextInt() % 255) + 1);
  }

  /**
   * Generates, using the platform's default encoding, a reasonably
   * random test string of the inLength given.  This is created via
   * explicit translation of Unicode code points.
   *
   * See class JavaDoc for assumptions on encodings.
   *
   * @param inLength The length of the desired byte buffer.
   * @return A reasonably random test string in the encoding of the
   * platform.
   * @exception UnsupportedEncodingException if the platform encoding
   * is not supported.
   * @see #generateNativeString()
   */
  public static String generateNativeString(int inLength)
    throws UnsupportedEncodingException
  {
    // A non-positive length returns null, not an empty string. The other public generators that
    // take a length do the same.
    if (inLength <= 0) return null;
    
    // get the current encoding we are generating the string for
    String encoding;

    // Follows file.encoding. An encoding that generateLetter does not list makes this throw
    // UnsupportedEncodingException.
    encoding = System.getProperty("file.encoding");

    StringBuffer  buffer = new StringBuffer();
    
    for (int i = 0; i < inLength; i++) {
      buffer.append(generateLetter(encoding));
    }

    // Round-trips the text through the bytes of the encoding, so the result holds only what that
    // encoding carries.
    return new String(buffer.toString().getBytes(encoding), encoding);
  }

  /**
   * Generates a Unicode string within the valid Unicode ranges of
   * random size.
   *
   * @return A Unicode string within valid Unicode code point ranges.
   * @see #generateUnicodeString(int)
   * @see #generateUnicodeNumber()
   */
  public static String generateUnicodeString()
  {
    return generateUnicodeString(Math.abs(rand.nextInt() % 255) + 1);
  }

  /**
   * Generates a Unicode string within the valid Unicode ranges of
   * random size that is only numerical digits.
   *
   * @return A Unicode numerical string within valid Unicode code point ranges.
   * @see #generateUnicodeString()
   * @see #generateUnicodeNumber(int)
   */
  public static String generateUnicodeNumber()
  {
    // Gives 1 to 20 digits.
    return generateUnicodeNumber(Math.abs(rand.nextInt() % 20) + 1);
  }

  /**
   * Generates a Unicode alpha-numeric string within the valid Unicode
   * ranges of random size.  This will return a string where at
   * least one character is a digit, and one character is an alpha.
   *
   * @return A Unicode alphanumeric string within valid Unicode
   * code point ranges.
   * @see #generateUnicodeNumber()
   * @see #generateUnicodeAlnum(int)
   */
  public static String generateUnicodeAlnum()
  {
    // Gives a length of 2 to 255, so there is always room for both the leading letter and the
    // digit.
    return generateUnicodeAlnum(Math.abs(rand.nextInt() % 254) + 2);
  }

  /**
   * Generates a Unicode sequence of characters with no restrictions.
   * This can include all sort of characters.
   *
   * @return A Unicode string within valid Unicode code point ranges.
   * @see #generateUnicodeString()
   */
  public static String generateUnicodeSequence()
  {
    return generateUnicodeSequence(Math.abs(rand.nextInt() % 255) + 1);
  }

  /**
   * Generates a Unicode string within the valid Unicode ranges of the
   * size given.
   *
   * @param inLength The length of the desired Unicode string.
   * @return A Unicode string within valid Unicode code point ranges.
   * @see #generateUnicodeString()
   * @see #generateUnicodeNumber(int)
   * @see #generateUnicodeAlnum(int)
   * @see #generateUnicodeSequence(int)
   */
  public static String generateUnicodeString(int inLength)
  {
    if (inLength <= 0) return null;
    
    return generateString(inLength);
  }

  /**
   * Generates a Unicode numerical string within the valid Unicode
   * ranges of the size given.
   *
   * @param inLength The length of the desired Unicode string.
   * @return A Unicode string within valid Unicode code point ranges.
   * @see #generateUnicodeString(int)
   * @see #generateUnicodeNumber()
   */
  public static String generateUnicodeNumber(int inLength)
  {
    if (inLength <= 0) return null;
    
    return generateNumber(inLength);
  }

  /**
   * Generates a Unicode alpha-numeric string within the valid Unicode
   * ranges of the size given.  This will return a string where at least one
   * character is a digit, and one character is an alpha.  If the minimal
   * amount of characters are not met, then they are dropped from the
   * right.
   *
   * @return A Unicode alphanumeric string within valid Unicode
   * code point ranges.
   * @see #generateUnicodeAlnum()
   */
  public static String generateUnicodeAlnum(int inLength)
  {
    if (inLength <= 0) return null;

    String  result;
    
    // The order is fixed: a letter, then a digit, then letters or digits. Length 1 gives only a
    // letter, and length 2 gives a letter followed by a digit.
    result = generateString(1);

    if (inLength > 1) {
      result = result + generateNumber(1);
    }

    if (inLength > 2) {
      result = result + generateAlnum(inLength - 2);
    }

    return result;
  }

  /**
   * Generates a Unicode sequence string within the valid Unicode
   * ranges of the size given.  This is any valid sequence of
   * unicode.
   *
   * @param inLength The length of the desired Unicode sequence.
   * @return A Unicode string within valid Unicode code point ranges.
   * @see #generateUnicodeSequence()
   */
  public static String generateUnicodeSequence(int inLength)
  {
    if (inLength <= 0) return null;
    
    return generateSequence(inLength);
  }

  /**
   * The protected helpers skip the length check; a length of 0 gives "".
   */
  protected static String generateString(int inLength)
  {
    StringBuffer  buffer = new StringBuffer();

    for (int i = 0; i < inLength; i++) {
      buffer.append(generateLetter());
    }

    return buffer.toString();
  }

  protected static String generateNumber(int inLength)
  {
    StringBuffer  buffer = new StringBuffer();

    for (int i = 0; i < inLength; i++) {
      buffer.append(generateNumber());
    }

    return buffer.toString();
  }

  protected static String generateAlnum(int inLength)
  {
    StringBuffer  buffer = new StringBuffer();

    for (int i = 0; i < inLength; i++) {
      buffer.append(generateAlnum());
    }

    return buffer.toString();
  }

  protected static String generateSequence(int inLength)
  {
    StringBuffer  buffer = new StringBuffer();

    for (int i = 0; i < inLength; i++) {
      buffer.append(generateSequenceCharacter());
    }

    return buffer.toString();
  }

  protected static Character generateLetter()
  {
    Character c;
    
    c = generateCharacter();

    // Draws from 1..65535 until a letter comes up. generateNumber and generateAlnum loop the same
    // way with their own test.
    while (!Character.isLetter(c.charValue())) {
      c = generateCharacter();
    }

    return c;
  }

  /**
   * @see #generateNativeString()
   */
  protected static Character generateLetter(String inEncoding)
    throws UnsupportedEncodingException
  {
    // The name goes through EncodingTranslator first, so the comparisons below match against its
    // output.
    String encoding = EncodingTranslator.translate(inEncoding);

    Character c = null;

    // The single-byte ranges include non-letters, so the draw repeats until isLetter holds. An
    // unlisted encoding throws on the first pass instead of looping.
    while ((c == null) || !Character.isLetter(c.charValue())) {

      if ((encoding.equals("646")) ||
          (encoding.equals("ISO646-US")) ||
          (encoding.equals("ANSI_X3.4-1968"))) {

        c = generateCharacter(0, 127);
      } else if ((encoding.equals("ISO-8859-1")) ||
                 (encoding.equals("ISO8859_1")) ||
                 (encoding.equals("Cp1252")) ||
                 (encoding.equals("ISO8859-1"))) {

        c = generateCharacter(0, 255);
      } else if ((encoding.equals("UTF-8")) ||
                 (encoding.equals("UTF8"))) {

        // UTF-8 accepts any letter in 1..65535.
        c = generateLetter();
      } else if (encoding.equals("GB2312")) {

        c = generateCharacter(12544, 12591);
      } else if (encoding.equals("BIG5")) {

        c = generateCharacter(63744, 64255);
      } else if (encoding.equals("EUC-KR")) {

        c = generateCharacter(12592, 12687);
      } else if (encoding.equals("EUC-JP")) {

          c = generateCharacter(12352, 12447);
      } else {
        throw new UnsupportedEncodingException("Cannot create a string for " +
                                               "encoding " + encoding);
      }
    } // while

    return c;
  }

  protected static Character generateNumber()
  {
    Character c;
    
    c = generateCharacter();

    while (!Character.isDigit(c.charValue())) {
      c = generateCharacter();
    }

    return c;
  }

  protected static Character generateAlnum()
  {
    Character c;
    
    c = generateCharacter();

    while (!Character.isLetterOrDigit(c.charValue())) {
      c = generateCharacter();
    }

    return c;
  }

  /**
   * Returns a character that is suited to the current platform.
   */
  protected static Character generateSequenceCharacter()
  {
    Character c;

    c = generateCharacter();

    // Rejects characters that are undefined, ISO control characters, or excluded for the platform.
    // Each character is drawn on its own, so a surrogate could only ever appear unpaired.
    while (!Character.isDefined(c.charValue()) ||
           (Character.isISOControl(c.charValue())) ||
           I18n.isNotSuitedToCurrentPlatform(c.charValue()))
    {
      c = generateCharacter();
    }

    return c;
  }

  
  protected static Character generateCharacter()
  {
    return generateCharacter(1, 65535);
  }

  /**
   * Code points for this range can be found at
   * http://www.unicode.org/Public/UNIDATA/UCD.html#UnicodeData
   */
  protected static Character generateCharacter(int inBeginRange, int inEndRange)
  {
    // Both bounds are inclusive. For example, (0, 127) takes the value % 128, giving 0..127, then
    // adds 0. The end must not be below the start.
    return new Character((char)((Math.abs(rand.nextInt() % (inEndRange - inBeginRange + 1))) +
                               inBeginRange)) ;
  }

  /**
   * Prints a 10-letter native string and its bytes in the default encoding, each shown as 0..255.
   */
  public static void
  main(String[] args)
  {
    System.out.println("Using encoding " + System.getProperty("file.encoding"));

    byte[] b;
    String nativeStr;

    try {
      nativeStr = generateNativeString(10);

      System.out.println(nativeStr);

      b = nativeStr.getBytes();

      for (int i = 0; i < b.length; i++) {
        // Negative bytes get 256 added, so -61 prints as 195.
        System.out.print((b[i] < 0 ? (int)b[i] + 256 : (int)b[i]) + " ");
      }

      System.out.println();
    } catch (Exception e) {
      System.err.println("Caught exception " + e);
    }
  }

  /**
   * Every listed platform excludes the same surrogate range. Any other platform excludes nothing.
   */
  public static boolean isNotSuitedToCurrentPlatform(char c)
  {
    if (PlatformUtil.isSolaris()) {
      return isHighSurrogate(c) ||
             isLowSurrogate(c);
    }

    if (PlatformUtil.isLinux()) {
      return isHighSurrogate(c) ||
             isLowSurrogate(c);
    }

    if (PlatformUtil.isHpux()) {
      return isHighSurrogate(c) ||
             isLowSurrogate(c);
    }

    if (PlatformUtil.isWin32()) {
      return isHighSurrogate(c) ||
             isLowSurrogate(c);
    }

    if (PlatformUtil.isAix()) {
      return isHighSurrogate(c) ||
             isLowSurrogate(c);
    }

    return false;
  }

  /**
   * See http://www.unicode.org/unicode/reports/tr19/tr19-9.html#ReserveRanges
   */
  protected static boolean isHighSurrogate(char c)
  {
    return (c >= '\uD800') && (c <= '\uDBFF');
  }

  /**
   * See http://www.unicode.org/unicode/reports/tr19/tr19-9.html#ReserveRanges
   */
  protected static boolean isLowSurrogate(char c)
  {
    return (c >= '\uDC00') && (c <= '\uDFFF');
  }

  public static Locale getRandomLocale() {
      return sLocales[Math.abs(rand.nextInt() % sLocales.length)];
  }

  /**
   * Changes the default locale for the whole JVM until it is set again.
   */
  public static void setRandomLocale() {
      Locale.setDefault(getRandomLocale());

      System.out.println("Test using locale " + Locale.getDefault()
                         + " with encoding " + System.getProperty("file.encoding"));
  }

    /**
     * Returns the UTF-8 bytes as unsigned decimals, each followed by a space. For example, "é"
     * gives "195 169 ".
     */
    public static String byteString(String inString) {
        byte[] b;

        try {
            b = inString.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        StringBuffer buffer = new StringBuffer();
        for (int i=0; i< b.length; i++) {
            buffer.append(b[i] < 0 ? (int)b[i] + 256 : b[i]).append(' ');
        }

        return buffer.toString();
    }

    /**
     * Compares strings by their UTF-8 bytes. Bytes below 127 are compared as ASCII, ignoring case
     * first; a case-sensitive pass breaks ties only while no byte outside that range has been
     * seen.
     */
    public static class PostgresCCollationStringComparator implements Comparator {
        public PostgresCCollationStringComparator(boolean inAscending) {
            mIsAscending = inAscending;
            mUsesAscii = true;
        }

        /**
         * Does a single ascii comparison.  This one-character compare
         * is very restricted in functionality and meant to be used
         * multiple times on characters less than 127.
         *
         * @param inToUpper ignore case, but after running through the
         * entire array to detect different upper case characters.
         */
        private int doAsciiCompare(char c1, char c2, boolean inToUpper) {
            if (inToUpper) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
            }

            // '[' through '`' sort before lowercase letters. Once both characters are upper-cased,
            // this branch can only decide the case-sensitive pass.
            if ( (c1 >= '[' && c1 <= '`') && (c2 >= 'a' && c2 <= 'z')) {
                return -1;
            }
            else if ( (c2 >= '[' && c2 <= '`') && (c1 >= 'a' && c1 <= 'z')) {
                return 1;
            }
            else {
                return new Character(c1).compareTo(new Character(c2));
            }
        }

        private int doCompare(String inS1, String inS2, boolean inToUpper) {
            byte[] b1, b2;
            try {
                b1 = inS1.getBytes("UTF8");
                b2 = inS2.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            for (int i=0; i < b1.length; i++) {
                if (i >= b2.length)
                    return 1;

                // Every byte of a multibyte UTF-8 sequence is negative as a Java byte, so those
                // bytes, and 127 itself, go to the else branch.
                if (b1[i] < 127 && b2[i] < 127) {
                    int rc;

                    if ( (rc = doAsciiCompare((char)b1[i], (char)b2[i], inToUpper)) != 0) {
                        return rc;
                    }
                }
                else {
                    // compare sets this flag again before each first pass, so clearing it skips
                    // the case-sensitive second pass for the current pair only.
                    mUsesAscii = false;

                    if ((b1[i] & 0xff) < (b2[i] & 0xff))
                        return -1;
                    else if ((b1[i] & 0xff) > (b2[i] & 0xff))
                        return 1;
                }
            }

            // A string that is a prefix of the other sorts first. Equal byte sequences return 0.
            if (b2.length > b1.length)
                return -1;
            else
                return 0;
        }

        public int compare(Object o1, Object o2) {
            mUsesAscii = true;
            int rc = doCompare((String)o1, (String)o2, true);

            // if we are only using ascii characters,
            // compare character by characters, because we only want first case
            // sorting for case other than 'a' vs. 'A'.
            if (rc == 0 && mUsesAscii) {
                // For example, "a" and "A" tie in the first pass. In this pass 'A' (65) is below
                // 'a' (97), so "A" sorts first.
                rc = doCompare((String)o1, (String)o2, false);
            }

            // Descending order negates the result.
            return mIsAscending ? rc : rc * -1;
        }

        ////////////////////////////////////////////////////////////////////////////////
        // member variable definitions
        ////////////////////////////////////////////////////////////////////////////////
        private boolean mIsAscending;
        private boolean mUsesAscii;
    }
}

package com.ellebex.rolloutexpress.resource.util;

import java.util.Random;

/**
 * Utility class to generate random ints and strings from a given
 * java.util.Random.
 */
public class ResourceRandomUtils {

  /**
   * Return a non negative random int between <code>inLow</code> and
   * <code>inHigh</code>, inclusive.
   */
  public static int createRandomInt(Random inRandom, int inLow, int inHigh) {
    int theInt = inRandom.nextInt();

    // nextInt may return negative numbers.
    if (theInt < 0) {
      theInt = -(theInt + 1);
    }

    // The range holds inHigh - inLow + 1 values. Example: low 5 and high 9 give a remainder of
    // 0..4 and a result of 5..9.
    theInt = theInt % ((inHigh - inLow) + 1);
    return inLow + theInt;
  }

  /**
   * Return a random String of  <code>inLength</code> characters
   * between 'A' and 'Z' and 'a' and 'z'.
   */
  public static String createRandomString(Random inRandom, int inLength) {
    StringBuffer theRandomString = new StringBuffer();
    theRandomString.ensureCapacity(inLength);
    for (int j = 0; j < inLength; j++) {
      theRandomString.append(createRandomChar(inRandom));
    }

    return theRandomString.toString();
  }

  /**
   * Returns a random character between 'A' and 'Z' and 'a' and 'z'.
   */
  public static char createRandomChar(Random inRandom) {

    boolean useUpperCase = inRandom.nextBoolean();

    // longs may return negative numbers.  Change it to be in the
    // range [0,25]
    long theCharIdx = inRandom.nextLong() % 26;
    // The remainder of a negative long lies in -25..0, so negating it gives 0..25.
    if (theCharIdx < 0) {
      theCharIdx = -theCharIdx;
    }

    char theBaseChar = useUpperCase ? 'A' : 'a';

    // An index of 0..25 added to 'A' or 'a' yields one of 52 letters. The case comes from the
    // separate boolean.
    return (char)(theBaseChar + theCharIdx);
  }
}

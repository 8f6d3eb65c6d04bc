package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

/** 
 * Defines differences detected against an ORA formatted file.
 *
 */
public class ORADifference extends Difference {
  /**
   * Codes 200 to 203 are the ORA difference types. For DIFF_KEY_MISSING the key goes in sourceVal
   * when the destination lacks it and in destVal when the source lacks it. toString() relies on
   * this.
   */
  public static final int DIFF_KEY_MISSING = 200;

  public static final int DIFF_VALUES_MISSING = 201;

  public static final int DIFF_VALUE_TYPE_MISMATCH = 202;

  public static final int DIFF_VALUE_MISMATCH = 203;

  /**
   * Bean constructor
   */
  public ORADifference() {
  }

  /**
   * Creates a new ORADifference that has no ID and either a srcVal or a 
   * destVal.
   *
   * @param type - the type of this difference
   * @param srcVal - the source value
   * @param dstVal - the destination value
   */
  public ORADifference(int type, String srcVal, String dstVal) {
    super(type, null, srcVal, dstVal, 0, 0);
  }

  /**
   * Does the differencing between the two pair vectors
   *
   * @param aVector - the source vector
   * @param bVector - the destination vector
   * @return a Vector of ORADifferences
   */
  private static Vector doDiff(Ora.PairVector aVector,
                               Ora.PairVector bVector) {
    // bVector is changed by this call: each matched pair is removed from it. After the main loop
    // only keys absent from aVector remain, and the final loop reports those.
    Vector differences = new Vector(0);
    Pair aPair;
    Pair bPair;
    String aKey;
    Object tempVal;
    Enumeration aEnumeration = aVector.elements();

    while (aEnumeration.hasMoreElements()) {
      aPair = (Pair)aEnumeration.nextElement();
      aKey = (String)aPair.getKey();

      // search bVector for the matching pair and remove it once found
      bPair = null;
      ListIterator listIterator = bVector.listIterator();
      while (listIterator.hasNext()) {
        tempVal = listIterator.next();
        if (((Pair)tempVal).getKey().equals(aKey)) {
          bPair = (Pair)tempVal;
          // A key repeated in aVector finds no partner the second time, so it is reported as
          // missing from the destination. A key repeated in bVector keeps its unmatched copy,
          // which is reported as missing from the source.
          listIterator.remove();
          break;
        }
      }

      if (bPair == null) {
        // bPair is null, so key is missing from destination
        differences.addElement(new ORADifference(DIFF_KEY_MISSING, aKey,
                                                 null));
      } else { // bPair is not null
        String aString, bString;
        Vector aFinal, bFinal;
        Object aObject, bObject;
        int maxElem;

        aFinal = (Vector)aPair.getValue();
        bFinal = (Vector)bPair.getValue();
        // When the counts differ, one DIFF_VALUES_MISSING is added and only the common leading
        // elements are compared. The key goes on the side holding more values; with 2 source
        // values and 3 destination values it goes in destVal.
        if (aFinal.size() < bFinal.size()) {
          maxElem = aFinal.size();
          differences.addElement(new ORADifference(DIFF_VALUES_MISSING,
                                                   null, aKey));
        } else if (bFinal.size() < aFinal.size()) {
          maxElem = bFinal.size();
          differences.addElement(new ORADifference(DIFF_VALUES_MISSING,
                                                   aKey, null));
        } else {
          maxElem = aFinal.size();
        }

        // Elements are paired by position, so the same values in a different order count as
        // mismatches here.
        for (int element=0; element<maxElem; element++) {
          // compare the elements present in both vectors
          aObject = aFinal.elementAt(element);
          bObject = bFinal.elementAt(element);

          // Different classes give a type mismatch and no further comparison. Same-class objects
          // that are neither String, PairVector nor Vector produce no difference.
          if (aObject.getClass() != bObject.getClass()) {
            differences.addElement(new ORADifference(DIFF_VALUE_TYPE_MISMATCH,
                                                     aKey, null));
          } else { // a and b are the same type
            if (aObject instanceof String) {
              // compare as strings
              aString = (String)aObject;
              bString = (String)bObject;
              if (!aString.equals(bString)) {
                // Both sides carry "key=value", for example "HOST=a" against "HOST=b".
                differences.addElement(new ORADifference(
                                                         DIFF_VALUE_MISMATCH,
                                                         aKey + "=" + aString,
                                                         aKey + "=" + bString));
              }
            } else if ((aObject instanceof Ora.PairVector) &&
                       (bObject instanceof Ora.PairVector)) {
              // compare as members: recursive call
              differences.addAll(
                                 doDiff((Ora.PairVector)aObject,
                                        (Ora.PairVector)bObject));
            } else if (aObject instanceof Vector) {
              // compare as lists of strings
              diffVectors((Vector)aObject, (Vector)bObject,
                          differences, aKey + "=");
            }
          }
        }
      }
    }

    // report error if b has elements that a does not
    aEnumeration = bVector.elements();
    while (aEnumeration.hasMoreElements()) {
      differences.addElement(new ORADifference(DIFF_KEY_MISSING, null,
                                               (String)((Pair)aEnumeration.nextElement()).getKey()));
    }

    return differences;
  }

  /**
   * Does the differencing between the two Vectors
   *
   * @param aVector - the source vector
   * @param bVector - the destination vector
   * @param differences - the Vector of differences that will be updated
   * @param prepend - the String of value names found so far
   */
  private static void diffVectors(Vector aVector, Vector bVector,
                                  Vector differences, String prepend) {
    // Comparison is set-like: order and repeats are ignored, so ["x","x"] against ["x"] reports
    // nothing. Each value missing on one side yields one DIFF_VALUES_MISSING holding prepend plus
    // the value.
    String theValue;

    // note: the algorithm used in this method has the runtime complexity
    // of n squared.

    // iterate through a's values and look for them in b
    for (int element=0; element<aVector.size(); element++) {
      // Elements must be Strings, otherwise this cast throws ClassCastException.
      theValue = (String)aVector.elementAt(element);
      if (!stringInVector(bVector, theValue)) {
        differences.addElement(new ORADifference(DIFF_VALUES_MISSING,
                                                 prepend + theValue, null));
      }
    }

    // iterate through b's values and look for them in a
    for (int element=0; element<bVector.size(); element++) {
      theValue = (String)bVector.elementAt(element);
      if (!stringInVector(aVector, theValue)) {
        differences.addElement(new ORADifference(DIFF_VALUES_MISSING, null,
                                                 prepend + theValue));
      }
    }
  }

  /**
   * Tells if a string is in a Vector. If so  return true
   *
   * @param aVector  the Vector to look for the string
   * @param theString the String to look for
   * @return a boolean stating if the string was in the vector
   */
  private static boolean stringInVector(Vector aVector, String theString) {
    // String.equals is used, so matching is case-sensitive and exact.
    for (int element=0; element<aVector.size(); element++) {
      if (((String)aVector.elementAt(element)).equals(theString)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Parses an ORA formatted file.
   *
   * @param inFile the BufferedReader to parse
   * @return the PairVector representation of the parsed file
   */
  private static Ora.PairVector parse(BufferedReader inFile)
    throws ParseException {
    // Ora is driven through static calls, so ReInit must come before each Input, and two parses
    // must not overlap.
    Ora.ReInit(inFile);
    return Ora.Input();
  }

  public String toString() {
    // A non-null sourceVal means the source side is the one that has the key or the extra values.
    // An unknown type throws instead of returning text.
    switch (getType()) {
    case DIFF_KEY_MISSING:
      if (getSourceVal() != null)
        return "Key missing from destination: " + getSourceVal();
      return "Key missing from source: " + getDestVal();

    case DIFF_VALUES_MISSING:
      if (getSourceVal() != null)
        return "Destination is missing values for the key: " + getSourceVal();
      return "Source is missing values for the key: " + getDestVal();

    case DIFF_VALUE_TYPE_MISMATCH:
      // Only the key is available here; destVal is always null for this type.
      return "Value type mismatch (String vs. List) on key: " + getSourceVal();

    case DIFF_VALUE_MISMATCH:
      return "Value mismatch. Source is: " + getSourceVal() +
        ", destination is: " + getDestVal();

    default:
      throw new IllegalArgumentException("Invalid type: " + getType());
    }
  }

  // compares two ORA formatted streams; any parse failure is reported
  // as an IOException.
  public static Vector diffORAFiles(InputStream source,
                                          InputStream dest) throws IOException {
    // The readers use the platform default charset. Neither stream is closed here, so the caller
    // owns both.
    BufferedReader a = new BufferedReader(new InputStreamReader(source));
    BufferedReader b = new BufferedReader(new InputStreamReader(dest));
    Ora.PairVector aPairVector = null;
    Ora.PairVector bPairVector = null;

    try {
      aPairVector = parse(a);
      // If the source fails to parse, the destination is never parsed.
      bPairVector = parse(b);
    } catch (Exception e) {
      // Any parse or runtime failure becomes an IOException with no message and no cause.
      throw new IOException();
    }

    return doDiff(aPairVector, bPairVector);
  }

}

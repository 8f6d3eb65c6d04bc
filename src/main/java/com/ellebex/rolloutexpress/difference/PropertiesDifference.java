/*
 * Compares two properties streams key by key and yields one PropertiesDifference for each key that
 * is absent on one side or has different values. toString words each entry according to which side
 * is null.
 */
package com.ellebex.rolloutexpress.difference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** 
 * Defines differences detected against a properties formatted file.
 *
 *  
 */
public class PropertiesDifference extends Difference
{
  public static final int DIFF_PROPERTIES = 600;

  /** 
   * Bean constructor
   */
  public PropertiesDifference()
  {
  }

  /** 
   * Creates a new PropertiesDifference for the given property key.
   *
   * @param identifier the identifier of this difference
   * @param srcVal the source value
   * @param dstVal the destination value
   */
  public PropertiesDifference(String identifier, String srcVal, String dstVal)
  {
    super(DIFF_PROPERTIES, identifier, srcVal, dstVal, 0, 0);
  }

  public String toString()
  {
    switch (getType()) {
        case DIFF_PROPERTIES:

          // A null source value means the key exists only in the destination; when both values are
          // non-null, they differ.
          if (getSourceVal() == null)
            return (getIdentifier() + ": missing from source \"" + getDestVal() + "\"");

          if (getDestVal() == null)
            return (getIdentifier()
                    + ": missing from destination \""
                    + getSourceVal()
                    + "\"");

          return (getIdentifier()
                  + ": source is \""
                  + getSourceVal()
                  + "\", destination is \""
                  + getDestVal()
                  + "\"");

      default:

        throw new IllegalArgumentException("Invalid type: " + getType());
    }
  }

  /**
   * Keys are matched exactly, and the result follows the Hashtable enumeration order, which is not
   * fixed. For source a=1,b=2 and destination b=3,c=4 the result holds (a,1,null), (b,2,3) and
   * (c,null,4); keys with equal values add nothing. The caller owns and closes both streams.
   */
  public static Vector diffProperties(InputStream source,
                               InputStream dest) throws IOException
  {
    Vector differences = new Vector();

    Properties aProperties = new Properties();
    // Properties.load reads the stream as ISO 8859-1 with escapes, and its values come back as
    // Strings, which the casts below rely on.
    aProperties.load(source);

    Properties bProperties = new Properties();
    bProperties.load(dest);
    String key;

    Enumeration aEnumeration = aProperties.keys();
    while (aEnumeration.hasMoreElements()) {
      key = (String)aEnumeration.nextElement();
      String aString = (String)aProperties.get(key);
      String bString = (String)bProperties.get(key);

      if (bString == null) {
        differences.addElement(new PropertiesDifference(key, aString, null));
      } else {
        if (!aString.equals(bString))
          differences.addElement(new PropertiesDifference(key, aString, bString));
      }
    }

    // This second pass adds only destination keys that are absent from the source, since keys
    // present in both were already compared above.
    aEnumeration = bProperties.keys();
    while (aEnumeration.hasMoreElements()) {
      key = (String)aEnumeration.nextElement();
      String aString = (String)aProperties.get(key);
      String bString = (String)bProperties.get(key);
      if (aString == null)
        differences.addElement(new PropertiesDifference(key, null, bString));
    }

    return differences;
  }
}

package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.Key;

/**
 * A resource for managing the special keys.
 */
public class TransPackageKeys
{
  /**
   * Accepts only the four Key types or an object whose class name passes isLicensedSpecialObject;
   * anything else gets IllegalStateException. A null key reaches inKey.getClass() and ends in
   * NullPointerException instead.
   */
  public static void verifyResourceKey(Object inKey)
    throws IllegalStateException
  {
    if ( !(inKey instanceof Key) &&
         !(inKey instanceof com.ellebex.rolloutexpress.resource.packageformat.Key) &&
         !(inKey instanceof com.ellebex.rolloutexpress.resource.checkInJob.Key) &&
         !(inKey instanceof com.ellebex.rolloutexpress.resource.capture.Key) &&
         !isLicensedSpecialObject(inKey) )
    {
      throw new IllegalStateException("Illegal use of private resource " +
                                      "method, disallowed key: " +
                                      inKey.getClass().getName());
    }
  }

  /**
   * Certain system functions need to use these same private methods. The known
   * specific cases are:
   *  - junit tests (verified by name .test. is in the class name
   *  - the power test suite (verified by EllebexTestSuite being in the class name)
   *  - the migration system (verified by being in the migrate package)
   */
  private static boolean isLicensedSpecialObject(Object inKey)
  {
    String theClassName = inKey.getClass().getName();

    // Matches on the class name alone: for example "a.b.test.Foo" passes anywhere, while the other
    // two must be prefixes.
    return ( ( theClassName.indexOf(".test.") != -1 ) ||
             ( theClassName.startsWith("com.ellebex.rolloutexpress.EllebexTestSuite") ) ||
             ( theClassName.startsWith("com.ellebex.rolloutexpress.migrate.") ) );
  }
}

/*
 * Hashes cleartext with a salt into a HashedString.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

public interface StringHasher {

  public HashedString hash(String salt, String cleartext)
      throws HashException;

}

package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Instance of this class compute and save the checksum for a series of
 * long integers that are added in to the instance.
 */
public class Checksummer {

  // number of bytes in a long integer
  private static final int BYTES_IN_LONG = 8;

  // the current message digest object
  private MessageDigest mMD5;

  // most recently added long as a series of bytes.
  private byte[]        mBytes;

  /**
   * Creates a checksummer backed by an MD5 digest.
   */
  public Checksummer() throws ResourceException {
    // One scratch buffer is reused by every update() call.
    mBytes = new byte[BYTES_IN_LONG];
    try {
      // Every Java platform is required to provide MD5.
      mMD5 = MessageDigest.getInstance("MD5");
      if ( mMD5 == null ) {
        throw new ResourceException("rsrc.msg0394");
      }
    }
    catch ( NoSuchAlgorithmException ex ) {
      throw new ResourceException(ex);
    }
  }

  /**
   * Adds another element to the information used to calculate the
   * checksum, thus updating the current checksum.
   * @param inLong the number to be added to the checksum.
   */
  public void update(long inLong) {
    // convert the long to an array of bytes:
    for ( int i = 0; i < BYTES_IN_LONG ; i++ ) {
      // This is little-endian: byte i holds bits 8i to 8i+7. For example, 0x0102 gives {0x02,
      // 0x01, 0, 0, 0, 0, 0, 0}.
      mBytes[i] = (byte)(inLong >> (i*8));
    }

    // update the md5 digest:
    mMD5.update( mBytes, 0, BYTES_IN_LONG );
  }

  /** 
   * Establishes whether the specified object (argument) is "equal" to the 
   * object on which the method was called.
   * the argument being "equal" is defined as:
   * (1) The argument must be non-null.
   * (2) The argument must be of the class CheckSummer
   * (3) The md5 digests must be equal.
   */
  public boolean equals(Object inOther) {
    
    // first check for non-null, and type
    if ( inOther == null ) {
      return false;
    }
    
    if ( !(inOther instanceof Checksummer)) {
      return false;
    }
    
    Checksummer theOther = (Checksummer) inOther;

    // compare digests of clones so neither digest is reset
    try{
      // digest() resets a MessageDigest, so cloning lets both instances keep accumulating.
      // Instances are equal only if the same longs were added in the same order.
      return Arrays.equals(((MessageDigest)mMD5.clone()).digest(),
                           ((MessageDigest)theOther.mMD5.clone()).digest());      
    }catch(CloneNotSupportedException e){
      // A digest provider that cannot clone raises this unchecked exception rather than returning
      // false.
      IllegalStateException theEx =new IllegalStateException();
      theEx.initCause(e);
      throw theEx;
    }

  }
  
}

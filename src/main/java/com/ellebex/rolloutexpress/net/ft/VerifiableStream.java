/*
 * Passes written bytes through a digesting stream and, in verifyCheckSum, compares the computed
 * digest with the bytes returned by getLastBytes, whose count the constructor sets with
 * numLastBytes.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class VerifiableStream extends CSOutputStream     
{
    public VerifiableStream(OutputStream os, int numLastBytes)
    throws FileTransferException
    {
        super(FileTransferManager.createDigestOutputStream(os),
              numLastBytes);
    }
    
    public void verifyCheckSum()
    throws FileTransferException
    {
        MessageDigest md                = ((DigestOutputStream)out).getMessageDigest();
        
        // digest() finishes and resets the MessageDigest, so a later call covers only bytes
        // written after this one.
        byte[] actualChkSum  = md.digest();
        byte[] expChkSum                = getLastBytes();
        
        if (! Arrays.equals(actualChkSum, expChkSum))
        {
            // The sums appear as signed hex via BigInteger: {0x01, 0xFF} gives "1ff", while {0xFF}
            // gives "-1".
            throw new FileTransferException(
                      NetMessageCode.FT_CHECKSUM_MISMATCH,
                      new String[]
                      {
                          new BigInteger(expChkSum).toString(16),
                          new BigInteger(actualChkSum).toString(16)
                      });
        }
    }
}

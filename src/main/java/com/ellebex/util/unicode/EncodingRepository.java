package com.ellebex.util.unicode;

import java.io.UnsupportedEncodingException;

/**
 * A fixed list of encodings, looked up by exact name or by the signature at the start of some
 * bytes.
 */
public class EncodingRepository {
    ////
    // Constants
    //
    
    private static final EncodingRepository REPOSITORY = 
        new EncodingRepository(new Encoding[] { Encoding.UTF8,
                                                Encoding.UTF16BE,
                                                Encoding.UTF16LE,
                                                Encoding.UTF32BE,
                                                Encoding.UTF32LE });
    
    ////
    // Attributes
    //
    
    private Encoding[] mEncodings;
    
    ////
    // Constructors
    //
    
    /**
     * Creates an encoding repository for a given set of encodings.
     * @param encodings The encodings in this repository.
     */
    public EncodingRepository(Encoding[] encodings) {
        mEncodings = encodings;
    }
    
    ////
    // Interface
    //

    /**
     * Gets the contained encodings of this repository.
     * @return the encodings.
     */
    public Encoding[] getEncodings() {
        return mEncodings;
    }

    /**
     * Gets the encoding for a given encoding name.
     * @param encoding The name of the encoding.  If null, return null.
     * @return The {@link Encoding} with the name, or null if encoding is
     * null or not known.
     */
    public Encoding find(String encoding) {
        if (encoding == null) {
            return null;
        } else {
            for (int i = 0; i < getEncodings().length; i++) {
                Encoding e = getEncodings()[i];
                // Exact, case-sensitive name match.
                if (encoding.equals(e.getName())) {
                    return e;
                }
            }
            return null;
        }
    }
    
    /**
     * Gets the an encoding for the given bytes.  The encoding with the
     * longest matching signature wins.
     * @param array the byte encoded stream.
     * @return the identified encoding, or null if none match.
     */
    public Encoding find(byte[] array) {
        if (array == null) {
            return null;
        } else {
            int maxMatchLen = -1;
            Encoding match = null;
            for (int i = 0; i < getEncodings().length; i++) {
                Encoding e = getEncodings()[i];
                int len = e.getSignature().length;
                // Strict > keeps the first of equal-length matches; bytes that match both UTF-16LE
                // (2) and UTF-32LE (4) give UTF-32LE.
                if (e.matches(array) &&
                    len > maxMatchLen)
                {
                    maxMatchLen = len;
                    match = e;
                }
            }
            return match;
        }
    }
    
    /**
     * Known name: text with its signature in front; unknown name: plain bytes; null name: platform
     * default bytes with no signature.
     */
    public byte[] apply(String string, String encoding) 
        throws UnsupportedEncodingException
    {
        if (string == null) {
            return null;
        } else if (encoding == null) {
            return string.getBytes();
        } else {
            Encoding e = find(encoding);
            if (e != null) {
                return e.applySignature(string);
            } else {
                return string.getBytes(encoding);
            }
        }
    }
    
    public String apply(byte[] array, String encoding) 
        throws UnsupportedEncodingException
    {
        if (array == null) {
            return null;
        }
        // A detected signature overrides the encoding argument, which only applies when no
        // signature matches.
        Encoding e = find(array);
        if (e != null) {
            return e.applySignature(array);
        } else if (encoding != null) {
            return new String(array, encoding);
        } else {
            return new String(array);
        }
    }
    
    int getLongestSignature() {
        // Returns -1 for an empty repository; 4 for the global one.
        int maxLen = -1;
        for (int i = 0; i < getEncodings().length; i++) {
            int len = getEncodings()[i].getSignature().length;
            if (len > maxLen) {
                maxLen = len;
            }
        }
        return maxLen;
    }

    ////
    // getInstance
    //
    
    public static EncodingRepository getGlobalInstance() {
        return REPOSITORY;
    }
}

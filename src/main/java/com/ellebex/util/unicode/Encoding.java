package com.ellebex.util.unicode;

import java.io.UnsupportedEncodingException;

/**
 * Represents an abstract encoding type that manages some number of things.
 * <ol>
 *   <li>The name of a particular encoding.  This is the encoding as Java 
 *       already knows it.</li>
 *   <li>The signature of the encoding ("BOM"), if there is one.</li>
 * </ol>
 * 
 * Also, this class contains a handful of static encodings pre-defined,
 * that you will almost certainly need.
 */
public class Encoding {
    ////
    // Constants
    //

    private static final byte SUPPORT_TEST[] = new byte[] {};
    public static final Encoding UTF8    = 
        new Encoding("UTF-8", new byte[] { (byte)0xef, (byte)0xbb, (byte)0xbf });
    public static final Encoding UTF16BE = 
        new Encoding("UTF-16BE", new byte[] { (byte)0xfe, (byte)0xff });
    public static final Encoding UTF16LE = 
        new Encoding("UTF-16LE", new byte[] { (byte)0xff, (byte)0xfe });
    public static final Encoding UTF32BE = 
        new Encoding("UTF-32BE", new byte[] { (byte)0x00, (byte)0x00, 
                                              (byte)0xfe, (byte)0xff });
    /**
     * Begins with the UTF-16LE signature bytes, so data carrying it matches both;
     * EncodingRepository.find(byte[]) picks the longer one.
     */
    public static final Encoding UTF32LE = 
        new Encoding("UTF-32LE", new byte[] { (byte)0xff, (byte)0xfe,
                                              (byte)0x00, (byte)0x00 });

    ////
    // Attributes
    //

    private String  mName;
    /**
     * Stays false when the name is unknown to Java.
     */
    private boolean mSupported;
    private byte[ ] mSignature;
    
    ////
    // Constructors
    //

    /**
     * Creates an encoding for the given encoding name.
     */
    public Encoding(String name, byte[] signature) {
        mName      = name;
        mSignature = signature;
        try {
            // Decoding an empty array only tests the name; an unknown name is recorded as
            // unsupported instead of failing construction.
            new String(SUPPORT_TEST, mName);
            mSupported = true;
        } catch (UnsupportedEncodingException ignored) {}
    }

    ////
    // Accessors
    //

    /**
     * Get the name of this encoding as Java knows it.
     * @return the encoding.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the signature of this encoding.
     * @return the signature bytes.
     */
    public byte[] getSignature() {
        // Returns the internal array itself; changing it changes what matches() accepts.
        return mSignature;
    }

    /**
     * Indicates whether or not this encoding is supported by the underlying JVM.
     * @return If the encoding is supported, or not.
     */
    public boolean isSupported() {
        return mSupported;
    }
    
    /**
     * Checks to see if the given array matches the signature byte values.
     *
     * @return true if the array starts with matching signature code (if any).
     */
    public boolean matches(byte[] array) {
        // An empty signature matches any array; an array shorter than the signature fails at i ==
        // array.length, e.g. 2 bytes never match UTF-8's 3.
        for (int i = 0; i < getSignature().length; i++) {
            if (i == array.length ||
                getSignature()[i] != array[i])
            {
                return false;
            }
        }
        return true;
    }
    
    ////
    // Utility Methods
    //

    /**
     * applies the encoding to a byte array giving a String, without
     * treating any signature specially.
     *
     * @return A string of text from the array, or null if the array is null.
     * @exception UnsupportedEncodingException If the given encoding for this
     * isn't supported in Java.
     */
    public String applyNoSignature(byte[] array)
        throws UnsupportedEncodingException
    {
        if (array == null) {
            return null;
        } else {
            return new String(array, getName());
        }
    }

    /**
     * applies the encoding to a String giving a byte array with no signature
     * header.
     *
     * @return The encoded bytes, or null if the string is null.
     * @exception UnsupportedEncodingException If the given encoding for this
     * isn't supported in Java.
     */
    public byte[] applyNoSignature(String string)
        throws UnsupportedEncodingException
    {
        if (string == null) {
            return null;
        } else {
            return string.getBytes(getName());
        }
    }

    /**
     * applies the encoding to a byte array giving a String, skipping
     * the leading signature-length bytes of the array.
     *
     * @return A string of text from the array.
     * @exception UnsupportedEncodingException If the given encoding for this
     * isn't supported in Java.
     */
    public String applySignature(byte[] array)
        throws UnsupportedEncodingException
    {
        // Skips signature-length bytes without checking them; e.g. UTF-16BE on 6 bytes decodes
        // bytes 2 to 5. An array shorter than the signature gives a negative length and the String
        // constructor throws.
        return new String(array, 
                          getSignature().length,
                          array.length - getSignature().length,
                          getName());
    }
    
    /**
     * applies the encoding to a String giving a byte array that starts
     * with the signature header.
     *
     * @return The signature followed by the encoded bytes.
     * @exception UnsupportedEncodingException If the given encoding for this
     * isn't supported in Java.
     */
    public byte[] applySignature(String string)
        throws UnsupportedEncodingException
    {
        // Result is the signature bytes followed by the encoded text; e.g. UTF-8 "ab" gives 3 + 2
        // = 5 bytes.
        byte[] stringBytes = string.getBytes(getName());
        byte[] result      = new byte[getSignature().length + stringBytes.length];
        System.arraycopy(getSignature(), 0, result, 0, getSignature().length);
        System.arraycopy(stringBytes, 0, result, getSignature().length, stringBytes.length);
        return result;
    }

    ////
    // Java hooks
    //

    public String toString() {
        return getName();
    }
}

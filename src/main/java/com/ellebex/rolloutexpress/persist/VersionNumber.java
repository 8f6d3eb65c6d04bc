package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * this class represents the version number associated with an object.
 * This version number consists of two "parts" -- the major number
 * and minor number.  Both parts can also be packed into a single int,
 * with the major number in the upper 16 bits and the minor number in the
 * lower 16 bits.
 */
public class VersionNumber implements Comparable, RPCSerializable
{
    /**
     * Major numbers start at 1 and minor numbers at 0. Both are shorts, so each holds -32768 to
     * 32767.
     */
    public static final short MIN_MINOR_NUMBER     = 0;
    public static final short MIN_MAJOR_NUMBER     = 1;

    private short mMajorNumber;
    private short mMinorNumber;
    
    // translates a string representing a version number
    //  into an actual VersionNumber object
    public VersionNumber(String inVersionString)
        throws PersistenceManagerException 
    {
        try {
            // Blank input is rejected. Surrounding spaces are not trimmed before parsing, so " 3"
            // also fails with the same message.
            if (inVersionString==null || inVersionString.trim().length()<=0) {
                throw new PersistenceManagerException
                    (new ROXMessage("pm.vo.VERSION_NUMBER_FORMAT_INVALID",
                                    new Object[] {inVersionString}));
            } 
            
            // The string is split at the first dot: "2.5" gives 2.5 and "7" gives 1.7. "2.3.4"
            // fails because "3.4" is not a short, and so does any part outside the short range.
            int idx = inVersionString.indexOf('.');
            if (idx!=-1) {
                mMajorNumber = Short.parseShort(inVersionString.substring(0,idx));                
                mMinorNumber = Short.parseShort(inVersionString.substring(idx+1));                 
            } else {
                // if no major version specified, the string is the minor
                //  number and the major number defaults to 1
                mMajorNumber = MIN_MAJOR_NUMBER;             
                mMinorNumber = Short.parseShort(inVersionString);                 
            }
            
        } catch(NumberFormatException nfe) {
            throw new PersistenceManagerException
                (new ROXMessage("pm.vo.VERSION_NUMBER_FORMAT_INVALID",
                                new Object[] {inVersionString}));           
        }
    }

    public static final VersionNumber ROOT = new VersionNumber();

    public VersionNumber() {
        mMajorNumber = MIN_MAJOR_NUMBER;
        mMinorNumber = MIN_MINOR_NUMBER;
    }

    public short getMajorNumber() {
        return mMajorNumber;
    }

    void setMajorNumber(short inMajorNumber) {
        mMajorNumber = inMajorNumber;
    }

    public short getMinorNumber() {
        return mMinorNumber;
    }

    void setMinorNumber(short inMinorNumber) {
        mMinorNumber = inMinorNumber;
    }

    /**
     * returns the next version number in sequence (with the same major).  note
     * that this does not change anything in this object, but rather returns
     * what the next version number should be.
     */
    public VersionNumber nextMinorVersionNumber() {
        // The cast wraps around: a minor number of 32767 becomes -32768.
        return new VersionNumber(mMajorNumber,
                                 (short)((mMinorNumber)+1));
    }

    /**
     * returns the major/minor components packed into a single int.
     */
    public int getSingleVersionNumber() {
        // For example, 2.5 packs to 0x00020005 = 131077. Masking the minor number keeps a negative
        // minor from filling the upper 16 bits.
        return ((mMajorNumber & 0xFFFF)<<16) | (mMinorNumber & 0xFFFF);
    }
    
    /**
     * takes a single version number and sets the major/minor
     * components to it.
     */
    void setSingleVersionNumber( int version ) {
        // This is the inverse of getSingleVersionNumber: 131077 gives major 2 and minor 5. Every
        // pair of shorts round-trips exactly.
        mMajorNumber = (short)(0xFFFF &(version>>16));
        mMinorNumber = (short)(0xFFFF & version);
    }
    
    /**
     * returns the next version number in major sequence (and minor is reset to
     * 0).  note that this does not change anything in this object, but rather
     * returns what the next version number should be.
     */
    public VersionNumber nextMajorVersionNumber() {
        return new VersionNumber((short)(mMajorNumber+1),
                                 MIN_MINOR_NUMBER );
    }

    public VersionNumber(short inMajorNumber, short inMinorNumber) {
        mMajorNumber = inMajorNumber;
        mMinorNumber = inMinorNumber;
    }
    
    public VersionNumber(int singleVersionNumber) {
        setSingleVersionNumber(singleVersionNumber);        
    }
    
    /**
     * Equal versions always give equal hashes, which keeps this consistent with equals.
     */
    public int hashCode() {
        return mMajorNumber ^ mMinorNumber;
    }

    public String getAsString()
    {
        return mMajorNumber + "." + mMinorNumber;
    }

    public boolean isGreaterThan(VersionNumber inVersion) {
        if ( mMajorNumber>inVersion.mMajorNumber) return true;
        if ( mMajorNumber==inVersion.mMajorNumber && 
             mMinorNumber>inVersion.mMinorNumber) return true;
        return false;
    }
    
    public boolean isLessThan(VersionNumber inVersion) {
        if ( mMajorNumber<inVersion.mMajorNumber) return true;
        if ( mMajorNumber==inVersion.mMajorNumber && 
             mMinorNumber<inVersion.mMinorNumber) return true;
        return false;
    }

    public boolean equals(Object inVersionNumber) {
        if (inVersionNumber == null) {
            return false;
        } else if (inVersionNumber instanceof VersionNumber) {
            return ( ((VersionNumber)inVersionNumber).mMajorNumber==mMajorNumber &&
                     ((VersionNumber)inVersionNumber).mMinorNumber==mMinorNumber );
        } else {
            return false;
        }
    }
    
    public String toString()
    {
        return "ver:" + getAsString();
    }

    /**
     * Orders by major number, then by minor number. A non-VersionNumber argument throws
     * ClassCastException, and null throws NullPointerException from isGreaterThan.
     */
    public int compareTo(Object obj) {
        VersionNumber vn = (VersionNumber)obj;
        if ( this.equals(vn) ) return 0;
        if ( this.isGreaterThan(vn) ) return 1;
        return -1;
    }
}

package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.util.unicode.Encoding;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;

/**
 * Rollout Resource package format.
 *
 */
public class ResourceEntry implements RPCSerializable, Serializable {
    /**
     * Changing this value stops previously serialized instances from deserializing into this
     * class.
     */
    static final long   serialVersionUID = -4418354698021985947L;

    private static final int  sCurrentVersion     =   0;
    private static final int  sNoBackRef          =  -1;

    private String mRelPath          = null;
    private long   mSize             = 0;
    private long   mTime             = 0;
    private int    mBackRefVersion   = sNoBackRef;
    private String mSubnodeTypeString = null;
    private NodePerms mNodePerms     = null;
    // Is the MD5 digest of the uncompressed data in the file..
    private byte[] mDigest           = null;
    // This is non-null when this ResourceEntry represents a 
    // symbolic link to another file.
    private String  mLinkTarget      = null;

    /**
     * These strings define the zip extra-field format, and decodeZipExtra looks them up by exact
     * text. Changing them makes entries written earlier decode as not encoded, or fail to decode.
     */
    private static final String  sEncodedPrefix = "_ENCODED_ ";
    private static final String  sSizeLabel     = " SIZE: "; 
    private static final String  sTimeLabel     = " TIME: ";
    private static final String  sBackRefLabel  = " BACKREF: ";
    private static final String  sLinkTargetLabel = " LINKTGT: ";
    private static final String  sFieldEnd      = "|";

    /**
     * Default constructor is provided.  Used by RPCSerializable.
     */
    public ResourceEntry () {
    }


    //
    // Utility functions.
    //

    /**
     * Converts a simple int version number to a VersionNumber
     * object.
     */

    private static VersionNumber intToVersion (int inInteger) {
        // The packed int -1 is reserved to mean no back reference. A version whose two halves are
        // both 0xFFFF packs to -1 as well, so it also reads back as null.
        if (inInteger == sNoBackRef)
            return null;
        // The high 16 bits give the first part and the low 16 bits the second; for example,
        // 0x00020005 gives 2 and 5.
        return new VersionNumber ((short)(0xFFFF & (inInteger >> 16)),
                                  (short)(0xFFFF & inInteger));
    }

    //
    // Real Constructors.
    //
    
    /**
     * Construct the entry from the literal values.
     *
     * Unless the entry is a symlink, the file type is coerced to match
     * the relative path: a trailing separator means a directory,
     * otherwise a file.
     */
    private void init (String            inRelPath, 
                       long              inSize, 
                       long              inTime,
                       SubnodeType       inSubnodeType,
                       VersionNumber     inBackVersionNumber,
                       NodePerms         inNodePerms,
                       byte              inDigest[],
                       String            inLinkTarget) {


        // The path is stored with '/' separators. The trailing-separator test below still looks at
        // the path as passed in.
        mRelPath         = ResourceStringUtils.coerceSeparators (inRelPath, '/');
        // Normalize the subnodetype:
        if (!inSubnodeType.equals (SubnodeType.SYMLINK)
            && ResourceStringUtils.endsInSeparator (inRelPath)
                != inSubnodeType.equals (SubnodeType.DIRECTORY)) {
            // If it's not really a symlink, we really should have
            // an inSubnodeType == FILE or == DIRECTORY, whereas we have
            // to coerce the inSubnodeType based on name.
            // Coerce it:
            inSubnodeType = ResourceStringUtils.endsInSeparator (inRelPath) 
                ? SubnodeType.DIRECTORY
                : SubnodeType.FILE;
        }

        mSize            = inSize;
        mTime            = inTime;
        // A null version is stored as sNoBackRef, and any other version is packed into a single
        // int.
        mBackRefVersion  = (inBackVersionNumber == null) 
                           ? sNoBackRef
                           : inBackVersionNumber.getSingleVersionNumber();
        // Only the type name is kept; getType turns it back into a SubnodeType through the
        // factory.
        mSubnodeTypeString = inSubnodeType.toString();
        mNodePerms       = inNodePerms;

        // The digest array is stored as given, so getDigest and getMD5Digest return this same
        // array.
        mDigest          = inDigest;

        mLinkTarget      = inLinkTarget;

        // Rule: the link target is non-null exactly when the type is SYMLINK. Fields are already
        // assigned when this throws.
        if ((inLinkTarget != null) != (inSubnodeType.equals (SubnodeType.SYMLINK)))
            throw new IllegalStateException();
    }

    /**
     * Construct the entry from the literal values.
     *
     * Unless the entry is a symlink, the file type is coerced to match
     * the relative path: a trailing separator means a directory,
     * otherwise a file.
     */
    public ResourceEntry (String            inRelPath, 
                          long              inSize, 
                          long              inTime,
                          SubnodeType       inSubnodeType,
                          VersionNumber     inBackRef,
                          NodePerms         inNodePerms,
                          byte              inDigest[],
                          String            inLinkTarget) {

        init (inRelPath, inSize, inTime, inSubnodeType,
              inBackRef, inNodePerms, inDigest, inLinkTarget);



    }

    /**
     * Construct the entry from an entry in a zip file.
     */
    public ResourceEntry (ZipEntry inZipEntry)
      throws ResourceException
    {
        // Assume file REL path is embedded within the Entry.
        String theRsrcEntryName = ZipPacker.entryName_ZipToRsrc (inZipEntry);

        // Try to extract the real size, etc. from the zip extra data.
        if (decodeZipExtra (inZipEntry)) {
            // decodeZipExtra has already set mSize, mTime, mBackRefVersion and mLinkTarget, and
            // init below assigns them again. A decoded link target forces SYMLINK, so the check in
            // init passes.
            SubnodeType theSubnodeType = 
                (inZipEntry.isDirectory ())
                    ? SubnodeType.DIRECTORY
                    : SubnodeType.FILE;
            if (mLinkTarget != null)
                theSubnodeType = SubnodeType.SYMLINK;  // replace the above.

            init (theRsrcEntryName, 
                  mSize, 
                  mTime, 
                  theSubnodeType, 
                  intToVersion (mBackRefVersion),
                  // We can't extract the nodeperms out of the ZipEntry,
                  // we must do so by looking into the file on disk.
                  // A ResourceEntry without NodePerms, then, is only
                  // temporary, and needs to be processed by inserting
                  // the NodePerms later.
                  null, 
                  // Not yet encoded.
                  null, // MD5 checksum.
                  // Decoded above.
                  mLinkTarget);  // Symlink encoding.
        }
        else {
            // Really just read the entry (probably created externally from us).
            init (theRsrcEntryName, 
                  inZipEntry.getSize(), 
                  inZipEntry.getTime(),
                  inZipEntry.isDirectory()
                      ? SubnodeType.DIRECTORY
                      : SubnodeType.FILE,
                  // Creator backref is not available.
                  null,
                  // We can't extract the nodeperms out of the ZipEntry,
                  // we must do so by looking into the file on disk.
                  // A ResourceEntry without NodePerms, then, is only
                  // temporary, and needs to be processed by inserting
                  // the NodePerms later.
                  null, 
                  null,  // MD5 checksum.
                  null); // Symlink encoding.  
        }

    }

    /**
     * Construct an equivalent copy of this ResourceEntry.
     */
    public ResourceEntry (ResourceEntry inOther) {
        // The copy shares the digest array and the NodePerms object with inOther.
        this (inOther.mRelPath,
              inOther.mSize,
              inOther.mTime,
              inOther.getType(),
              inOther.getBackRef(),
              inOther.mNodePerms,
              inOther.mDigest,
              inOther.mLinkTarget);
    }

    //
    // Accessors.
    //

    /**
     * NODESEP: Returns the REL pathname using slashes.
     */
    public String    getRelPathWFwdSlashes () {
        return mRelPath;
    }
    public long      getSize    ()  { return mSize;  }
    public long      getTime    ()  { return mTime;  }
    public VersionNumber getBackRef () { return intToVersion (mBackRefVersion); }

    public SubnodeType getType () {
        // Use the factory to get a cached version of the SubnodeType.  This way
        // we save on creation of these objects.
        return SubnodeType.FACTORY.get(mSubnodeTypeString);
    }
    public byte[] getDigest () { return mDigest; }

    /**
     * Returns the symbolic link target that this ResourceEntry represents,
     * if any; returns null if this ResourceEntry is not a symlink.
     */
    public String    getLinkTarget () {
        return mLinkTarget;
    }

    public NodePerms getPerms   () { return mNodePerms;  }

    void setPerms   (NodePerms inNodePerms) throws ResourceException { 
        mNodePerms = inNodePerms;
    }

    public void clearPerms (NodePerms inNodePerms)
    {
        mNodePerms = null;
    }

    /** 
     * Returns the MD5 checksum for this entry.
     * This is a checksum of the uncompressed data of the file.
     */
    public byte[]    getMD5Digest () {

        return mDigest;

    }

    //
    // Encoding of ordinal values into a byte list.
    //

    private static void packData (long inData, String inLabel, StringBuffer inBuffer) {
        packData (""+inData, inLabel, inBuffer);
    }
    private static void packData (String inData, String inLabel, StringBuffer inBuffer) {
        inBuffer.append (inLabel);
        inBuffer.append (inData); 
        inBuffer.append (sFieldEnd);
    }

    /**
     * Builds the text "_ENCODED_  SIZE: 10| TIME: 5|" for size 10 and time 5, then appends BACKREF
     * and LINKTGT fields only when they are non-null. Values are not escaped, so each one decodes
     * up to the first '|' after the first match of its label.
     */
    public static byte[] encodeZipExtra (long            inSize, 
                                         long            inTime,
                                         VersionNumber   inVersionNumber,
                                         String          inLinkTarget) 
        throws ResourceException 
    {

        StringBuffer theStringBuffer = new StringBuffer (sEncodedPrefix);
        packData (inSize, sSizeLabel, theStringBuffer);
        packData (inTime, sTimeLabel, theStringBuffer);
        if (inVersionNumber != null)
            packData (inVersionNumber.getAsString(), sBackRefLabel, theStringBuffer);
        if (inLinkTarget != null) {
            packData (inLinkTarget, sLinkTargetLabel, theStringBuffer);
        }

        try {
            // Encoded as UTF-8, the same encoding decodeZipExtra uses to read it back.
            return theStringBuffer.toString().getBytes(Encoding.UTF8.getName());
        }
        catch (UnsupportedEncodingException e) {
            throw new ResourceException (e);
        }

    }

    /**
     * Returns null when the label is absent. A label with no '|' after it makes indexOf return -1,
     * and substring then throws StringIndexOutOfBoundsException.
     */
    private String unpackData (String inLabel, String inBuffer) {
        int theStartIdx = inBuffer.indexOf (inLabel);
        if (theStartIdx == -1)
            return null;
        
        theStartIdx += inLabel.length();
        int theEndIdx = inBuffer.indexOf (sFieldEnd, theStartIdx);

        return inBuffer.substring (theStartIdx, theEndIdx);
    }

    /**
     * Returns false when there is no extra data or it lacks the prefix; the caller then falls back
     * to the zip entry's own size and time. Throws ResourceException when the prefix is present
     * but size or time is missing, or the back reference cannot be parsed. Sets fields of this
     * object as a side effect.
     */
    private boolean decodeZipExtra (ZipEntry inZipEntry) throws ResourceException {
        byte[] theExtra = inZipEntry.getExtra();

        if (theExtra == null) {
            // Not properly encoded in the file.
            return false;
        }

        String theExtraString = null;
        try {
            theExtraString = new String (theExtra, Encoding.UTF8.getName());
        }
        catch (UnsupportedEncodingException e) {
            throw new ResourceException (e);
        }

        // Check the prefix.
        if (! theExtraString.startsWith (sEncodedPrefix)) {
            // Not properly encoded in the file.
            return false;
        }

        // Extract Size.
        String theSizeString = unpackData (sSizeLabel, theExtraString);
        if (theSizeString == null)
            throw new ResourceException ("rsrc.msg0287",
                new Object[] { theExtraString });
        // Long.decode reads the decimal text that encodeZipExtra writes, and it throws an
        // unchecked NumberFormatException on malformed text.
        mSize = Long.decode(theSizeString).longValue();
        
        // Extract Time.
        String theTimeString = unpackData (sTimeLabel, theExtraString);
        if (theTimeString == null)
            throw new ResourceException ("rsrc.msg0288",
                new Object[] { theExtraString });
        mTime = Long.decode(theTimeString).longValue();

        // Extract BackRef.
        mBackRefVersion = sNoBackRef;
        // mBackRefVersion was reset just above, so an absent label leaves no back reference.
        String theBackRefString = unpackData (sBackRefLabel, theExtraString);
        if (theBackRefString != null) {
            VersionNumber theVersionNumber = null;
            try {
                theVersionNumber = new VersionNumber (theBackRefString);
            }
            catch (PersistenceManagerException e) {
                // Couldn't parse the string.  Wrap/convert exception.
                throw new ResourceException ("rsrc.msg0289",
                    new Object[] { theExtraString });
            }
            mBackRefVersion = theVersionNumber.getSingleVersionNumber();
        }

        // Extract symbolic link target.
        mLinkTarget = unpackData (sLinkTargetLabel, theExtraString);

        // mLinkTarget was set to null above if no LINKTGT field was present.
        return true;
    }

}

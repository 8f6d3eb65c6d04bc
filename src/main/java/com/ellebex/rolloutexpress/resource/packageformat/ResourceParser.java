package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.VersionMap;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;
import java.io.InputStream;

/**
 * This class goes through and parses the contents of a resource file.
 */
public abstract class ResourceParser {
    private ResourceID mResourceID;

    private ResourceSubsysImpl mRsrcCtx;

    private File mSrcFileCached;

    private Resource mResource;

    private PushID mPushID;

    private VersionMap mFwdDeletionMap;

    /**
     * Public constructor
     *
     * @throws ResourceNotLocalException when the resource does not exist in
     *                                   this repository
     */
    public ResourceParser(ResourceID inResourceID,
                          PushID inPushID,
                          ResourceSubsysImpl inRsrcSysCtx)
            throws ResourceNotLocalException, ResourcePersistenceException {
        mResourceID = inResourceID;
        mRsrcCtx = inRsrcSysCtx;
        mPushID = inPushID;

        if (inPushID != null) {
            mFwdDeletionMap = inRsrcSysCtx.getPush(inPushID).getFwdDeletionMap();
        }

        mResource = inRsrcSysCtx.getResource(inResourceID, inPushID);
        mSrcFileCached = mResource.getInternalRepoFile(inRsrcSysCtx);
    }

    /**
     * Does the parsing
     */
    public void parse() throws ResourceException {
        beginParse();

        new ResourceAccessor(getResourceSubsysImpl(), mFwdDeletionMap) {
            public Object innerAccess() throws ResourceException {
                RsrcManifest theManifest = getManifest(ResourceParser.this.getResourceID(),
                        ResourceParser.this.getPushID());
                ResourceEntryIterator theIter = theManifest.getEntryIterator();
                int theEntryIdx = 0;
                while (theIter.hasNext()) {
                    ResourceEntry theEntry = theIter.next();

                    InputStream theInputStream = null;
                    if (ResourceParser.this.doesRealContent()) {
                        if (theEntry.getType().equals(SubnodeType.FILE)) {
                            theInputStream = theManifest.getInputStream(theEntry);
                        }
                    }

                    boolean theProcessed;
                    try {
                        theProcessed = ResourceParser.this.processEntry(theEntry, theEntryIdx++, theInputStream);
                    } finally {
                        if (theInputStream != null) {
                            try {
                                theInputStream.close();
                            } catch (Throwable t) {
                                MiscUtils.resourceThrow(t);
                            }
                        }
                    }

                    if (theProcessed)
                        return null;
                }

                return null;
            }
        }.access();
    }

    public ResourceID getResourceID() {
        return mResourceID;
    }

    public ResourceSubsysImpl getResourceSubsysImpl() {
        return mRsrcCtx;
    }

    public File getSrcFile() {
        return mSrcFileCached;
    }

    public Resource getResource() {
        return mResource;
    }

    public PushID getPushID() {
        return mPushID;
    }

    public VersionMap getFwdDeletionMap() {
        return mFwdDeletionMap;
    }

    /**
     * Returns the part of the string from its first separator to the end,
     * or an empty string if it has no separator.
     */
    public static String stripRoot(String inString) {
        int theIdx = ResourceStringUtils.getSeparatorIdx(inString, 0);

        if (theIdx == -1) {
            return "";
        }

        return inString.substring(theIdx, inString.length());
    }

    /**
     * Passes an entry that was parsed to this handler for the parser.
     * <p>
     * Note that the entryIdx starts at ZERO for the first element!
     * <p>
     * In general, it is not recommended that the inputStream be closed.
     */
    public boolean processEntry(ResourceEntry inEntry,
                                int inEntryIdx, InputStream inInputStream) throws
            ResourceProcessException,
            ResourceException {
        return true;
    }

    /**
     * Any pre-processing steps here.
     */
    public void beginParse() throws ResourceException {
    }

    /**
     * Checks whether the content of file entries is read while parsing.
     */
    public abstract boolean doesRealContent();
}

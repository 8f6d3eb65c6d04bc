package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a cluster in raw form, streaming its segments one after
 * another.
 */
public class RawClusterStream extends AggregateStream
    implements Messages {

    /**
     * Iterates over the segments in the resource.
     */
    private SegIter          mSegIter;

    /**
     * The number of substreams that remain to be read.
     */
    private int              mRemainingSegs;

    /**
     * The next <code>SegEntry</code> that will be returned by
     * <code>getNextSubstream()</code>, read ahead from the iterator.
     */
    private SegEntry         mNextSegEntry;

    /**
     * The compression setting associated with this cluster.
     */
    private boolean 	     mCompression;

    /**
     * The resource manifest of the Resource that this stream comes from.
     */
    private RsrcManifest     mRsrcManifest;


    /**
     * Creates a new stream.
     *
     * @param inRsrcManifest The resource's manifest.
     * @param inRelPath The path within the resource to start with.
     *
     * @exception ResourceException Thrown if an error occurs
     */
    RawClusterStream(RsrcManifest inRsrcManifest, String inRelPath)
        throws ResourceException, IOException {

        super();
        mRsrcManifest = inRsrcManifest;
        // Positions the iterator so that the first entry read belongs to inRelPath.
        mSegIter      = SegIter.makeIter(Key.sKey, inRsrcManifest);
        mSegIter.setRelPathAsNext(inRelPath);

        mNextSegEntry = mSegIter.getNextSegEntry();
        // The stream must start at the first segment of a cluster; any other start is rejected.
        if (mNextSegEntry == null  ||  mNextSegEntry.getClusterIdx() != 0) {
            MiscUtils.throwUPE(5072108L);
        }
        // The first entry fixes how many substreams are returned and which compression setting
        // every segment must share.
        mRemainingSegs = mNextSegEntry.getClusterSize();
        mCompression = mNextSegEntry.getCompression();
    }


    /**
     * @exception IOException Thrown if an error occurs
     */
    InputStream getNextSubstream() 
        throws IOException {

        // The counter is decremented before the test. With a cluster size of 3, calls one to three
        // return streams and every later call returns null.
        if (--mRemainingSegs < 0) {
            return null;
        }

        SegEntry theSegEntry = mNextSegEntry;
	if (theSegEntry.getCompression() != mCompression) {
	    throw new IOException(
		ROXMessageManager.messageAsString("rsrc.UNEXPECTED_COMPRESSION_SETTING"));
	}
        try {
            // The next entry is read ahead before the current stream opens. The entry read after
            // the cluster's last segment is never dereferenced, because the counter stops first.
            mNextSegEntry = mSegIter.getNextSegEntry();
            return mRsrcManifest.getRawSegStream(theSegEntry);
	}
	catch (ResourceException inResourceException) {
	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("Exception accessing segment",
                             inResourceException, this);
	    }
	    // Callers of this stream can only receive IOException, so the ResourceException is
	    // reported through one, carrying its top-level stack trace as text.
	    throw new IOException(
		ROXMessageManager.messageAsString("rsrc.ERROR_ACCESSING_DATA",
				new Object[] {inResourceException.getTopLevelStackTrace()}));
	}
    }

    public boolean getCompression() {
	return mCompression;
    }
}

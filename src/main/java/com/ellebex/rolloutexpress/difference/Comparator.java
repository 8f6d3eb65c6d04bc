package com.ellebex.rolloutexpress.difference;

import com.ellebex.util.Checksum;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Compares two files and reports the differences, with the passed in
 * path as context, to the reporter of the state.
 * <p>
 *
 * Files matched by the filter, or whose checksums are equal, are
 * skipped.  The type of the file, determined by the typer of the
 * state, selects a specialized differencer.  If no specialized
 * differencer applies, or it fails, the platform differencer compares
 * the files.
 * <p>
 *
 * If an exception occurs, it is reported as an error for the path.
 *
 */
public class Comparator{
    /** The state of the differencer */
    private DifferenceState mState;
    
    /** The platform dependent differencer */
    private PlatformDifferencer mPlatform;
    
    /**
     * The platform differencer is built from the same state up front, so a failure there surfaces
     * as DifferenceException from this constructor.
     */
    Comparator(final DifferenceState inState)
    throws DifferenceException
    {
        mState = inState;
        mPlatform = new PlatformDifferencer(mState);
    }
    
    /**
         * Gets the checksum of a file.
         *
         * @param inFile The file as a File.
         *
         * @return The checksum.
         */
        private static long getChecksum(final File inFile)
        throws IOException
        {
            // The wrapper is closed in finally even when the checksum read throws.
            InputStreamWrapper in = new InputStreamWrapper(inFile);
            try {
                return(Checksum.calculateChecksum(in.getStream()));
            }
            finally {
                in.close();
            }
        }
        
    /**
     * Calls the appropriate differencing utilities for the given file.
     *
     * @param src The source file to compare.
     *
     * @param dst The destination file to compare.
     *
     * @param path The path to inject as context to the state.
     */
    public void apply(final File src,
                      final File dst,
                      final DifferencePath path)
    {
        try {
            // Filtering depends on type: zip paths (8) use matchImpreciseEnd and all others use
            // match. A matching path produces no report at all.
            int type = mState.getTyper().getType(path);
            
            // filter correct file based on type (8: zip)
            if(type == FileTyper.TYPE_ZIP){
                if (mState.getFilter().matchImpreciseEnd(path)) {
                    return;
                }
            }else{
                if (mState.getFilter().match(path)) {
                    return;
                }
            }

            // Equal checksums end the comparison with nothing reported and no content comparison.
            if (getChecksum(src) == getChecksum(dst)) {
                return;
            }
            
            // type 2 is compared by the platform differencer only
            if (type != FileTyper.TYPE_TEXT) {
                // Each wrapper is registered with the closer as soon as it opens, so closeAll
                // releases whichever were opened even if the second open fails.
                Closer c = new Closer();
                Vector diffs = null;
                
                try {
                    InputStreamWrapper srcW = new InputStreamWrapper(src);
                    c.register(srcW);
                    InputStream srcS = srcW.getStream();

                    InputStreamWrapper dstW = new InputStreamWrapper(dst);
                    c.register(dstW);
                    InputStream dstS = dstW.getStream();
                    
                    // Attempt to perform specialized processing on the file.
                    // If any exception occurs, continue processing
                    try {
                        // A type with no case here leaves diffs null, so the platform differencer
                        // runs instead.
                        switch (type) {
                        case FileTyper.TYPE_RAW: // binary
                            diffs = BinaryDifference.diffBinaries(srcS, dstS);
                            break;
                            
                        case FileTyper.TYPE_ORA: // ORA
                            diffs = ORADifference.diffORAFiles(srcS, dstS);
                            break;
                            
                        case FileTyper.TYPE_XML: // XML
                            // The XML and zip differencers report through the state themselves;
                            // the empty vector marks the file as handled so the platform
                            // differencer is skipped.
                            XMLDifferencer.apply(srcS, dstS, path, mState);
                            diffs = new Vector();
                            break;
                            
                        case FileTyper.TYPE_APACHE: // Apache
                            diffs = ApacheDifference.diffApacheFiles(srcS, dstS);
                            break;
                            
                        case FileTyper.TYPE_CONF: // conf
                            diffs = ConfDifference.diffConfs(srcS, dstS, true);
                            break;
                            
                        case FileTyper.TYPE_PROPS: // properties
                            diffs = 
                                PropertiesDifference.diffProperties(srcS, dstS);
                            break;
                            
                        case FileTyper.TYPE_ZIP: // zip
                            ZipDifferencer.apply(src,dst,path,mState);
                            diffs = new Vector();
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure leaves diffs null, so the platform differencer compares the
                        // files; the exception itself is only logged at debug level.
                        if( Logger.isDebugEnabled(this) ){
                            Logger.debug("Failed: source '"
                                            + src.getAbsolutePath()
                                            + "'; destination '"
                                            + dst.getAbsolutePath()
                                            + "'; type "
                                            + type
                                            + "; path '"
                                            + path
                                            + "'",
                                         ex,this);
                        }
                    }
                } finally {
                    // Streams are closed before reporting and before the platform differencer
                    // runs.
                    c.closeAll();
                }
                
                if (diffs != null) {
                    for (int i = 0; i < diffs.size(); i++) {
                        mState.getReporter().reportDifference(path,
                                                              (Difference)
                                                              diffs.
                                                              elementAt(i));
                    }
                    // An empty result still returns here, meaning no differences and no platform
                    // pass.
                    return;
                }
            }
            
            mPlatform.apply(src, dst, path);
        } catch (Exception ex) {
            // Any exception from typing, filtering, checksums or the platform differencer becomes
            // an error for this path instead of propagating.
            mState.getReporter().reportError(PackageInfo.
                                             createGenericFile(path, ex));
        }
    }
}

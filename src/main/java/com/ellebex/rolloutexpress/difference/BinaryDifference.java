/*
 * Compares two byte streams one byte at a time and returns a Vector with no element if they match,
 * or with a single BinaryDifference saying whether the lengths differ, the bytes differ, or both.
 * For byte differences, the zero-based offset of the first mismatching byte is kept as the source
 * order, and toString reports it as the first change.
 */
package com.ellebex.rolloutexpress.difference;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Represents a difference in a binary file.
 *
 */
public class BinaryDifference extends Difference {
    /** File sizes are different */
    public static final int DIFF_FILE_LENGTH = 300;
    
    /** Binaries are different */
    public static final int DIFF_BYTES = 301;
    
    /** Both */
    public static final int DIFF_BYTES_AND_LENGTH = 302;

    public BinaryDifference() {
    }
    
    public BinaryDifference(final int type,
                            final int srcOrder,
                            final int dstOrder) {
        // No identifier or values are stored; only the type and the source order are read later.
        super(type, null, null, null, srcOrder, dstOrder);
    }
    
    /**
     * @return The string representation of this difference.
     */
    public String toString() {
        switch(getType()) {
        case DIFF_FILE_LENGTH:
            return "Files are different lengths.";
        case DIFF_BYTES:
            return "Binaries are different. First change: " + getSourceOrder();
        case DIFF_BYTES_AND_LENGTH:
            return "Files are different lengths, "
                + "binaries are different. First change: " + getSourceOrder();
        default:
            throw(new IllegalArgumentException("Invalid type: " + getType()));
        }
    }
    
    /**
     * Compares two binary files.
     *
     * @param inSourceBytes The stream of the source binary file.
     * @param inDestBytes The stream of the destination binary file.
     */
    public static Vector diffBinaries(final InputStream inSourceBytes,
                                      final InputStream inDestBytes)
        throws IOException {
        // Zero-based offset of the source byte just read; it becomes the source order of the first
        // mismatch.
        int i = 0;
        final Vector diffs = new Vector();
        BufferedInputStream bufSrc = new BufferedInputStream(inSourceBytes);
        BufferedInputStream bufDst = new BufferedInputStream(inDestBytes);
        
        Difference theDifference = null;

        int s, d;
        while ((s = bufSrc.read()) != -1) {
            d = bufDst.read();
            // Dest ended before source with no mismatch so far, so the only difference is length.
            if ((d == -1) && (theDifference == null)) {
                theDifference = new BinaryDifference(DIFF_FILE_LENGTH, 0, 0);
                break;
            } else if (d == -1) {
                // Dest ran out after an earlier mismatch: both kinds of difference apply.
                theDifference = new BinaryDifference(DIFF_BYTES_AND_LENGTH, theDifference.getSourceOrder(), 0);
                break;
            } else if ((s != d) && (theDifference == null)) { 
                theDifference = new BinaryDifference(DIFF_BYTES, i, 0);
            }
            i++;
        }
        
        // Bytes still buffered in dest mean it is longer than source. For example, source "abc"
        // and dest "axcd" mismatch at offset 1, then "d" remains, giving DIFF_BYTES_AND_LENGTH
        // with first change 1.
        if (bufDst.available() > 0) {
            if (theDifference != null &&
                theDifference.getType() == DIFF_BYTES) {
                theDifference =
                    new BinaryDifference(DIFF_BYTES_AND_LENGTH,
                                         theDifference.getSourceOrder(),
                                         0);
            } else {
                // Reached when there was no earlier mismatch, so only the lengths differ.
                theDifference = new BinaryDifference(DIFF_FILE_LENGTH, 0, 0);
            }
        }
        
        if (theDifference != null) {
            diffs.addElement(theDifference);
        }
        
        return(diffs);
    }
}

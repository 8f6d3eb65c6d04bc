/*
 * Holds one segment's entries as a public serializable array; SegIter indexes it directly and
 * treats an index outside its bounds as the segment's end.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import java.io.Serializable;

public class SegmentMetaData implements Serializable {

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Instance Variables
    ////////////////////////////

    public com.ellebex.rolloutexpress.resource.packageformat.SegEntry[] mEntries;

} // End class SegmentMetaData

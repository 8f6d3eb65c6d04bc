/*
 * Pairs an input stream with a size supplied by the caller, so a consumer can know how many bytes
 * to expect without reading the stream. Both values are stored as given and returned unchanged;
 * nothing here checks that the size matches the stream or closes the stream.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import java.io.InputStream;

public class SizedStream {

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Instance Variables
    ////////////////////////////

    private long mSize;

    private InputStream mInputStream;

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Constructors
    ////////////////////////////

    public SizedStream(long inSize, InputStream inInputStream) {
        mSize = inSize;
        mInputStream = inInputStream;
    }

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////
    //// Public Methods
    ////////////////////////////

    public long getSize() {
        return mSize;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

} // End class SizedStream

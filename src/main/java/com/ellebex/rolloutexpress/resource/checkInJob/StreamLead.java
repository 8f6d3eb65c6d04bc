package com.ellebex.rolloutexpress.resource.checkInJob;

import java.io.Serializable;

/**
 * This class indicates to the client that the server is ready to
 * receive a particular file over a stream.
 */

public class StreamLead implements Serializable {
    /**
     * Names the file whose data the server is ready to receive over a stream.
     */
    public RelPathInfo mRelPathInfo;

    /** 
     * Creates a new <code>StreamLead</code> object.
     *
     * @param inRelPathInfo relPathInfo of stream to be
     * received.
     */

    public StreamLead (
              RelPathInfo inRelPathInfo) {
        mRelPathInfo = inRelPathInfo;
    }
}

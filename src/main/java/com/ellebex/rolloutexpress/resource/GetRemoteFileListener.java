package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.ObjectID;

/**
 * This interface is used by any object that is listening for get finished
 * notifications.
 */
public interface GetRemoteFileListener
{
    /**
     * Called when the remote host gets something and the listener is the last
     * object to get notified so it should clean up while it's at it.
     *
     * @param inRemoteHost the remote host (client) that issued the get.
     *
     * @param inFullFilePath the full file path of the requested file.
     *
     * @param inChallenge the challenge used in the get.
     *
     * @throws UnexpectedGetRequest when this implementation rejects the
     * get for some reason.
     */
    public void receivedRequest(
        RoxAddress inRemoteHost,
        AbsoluteFileSpec inFullFilePath,
        ObjectID inChallenge)
        throws UnexpectedGetRequest;
}

package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * This is the interface for all AccessModule-defined Permission classes
 * that have a human-readable Message describing themselves.
 * @see ROXMessage
 */
public interface ROXPermission extends RPCSerializable {

    /*-----------------------------------------------------------------------
     * Permission methods
     *-----------------------------------------------------------------------
     */
    /**
     * Returns a Message that describes this permission in a
     * human-readable way appropriate for the UserDB Admin client.
     * @return a Message describing this Permission
     */
    public ROXMessage getMessage();
}

package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Base class for all remote objects that need to remain connected
 * to the underlying RPC layer and the UserDBAdmin interface.
 *
 */
abstract class RemoteObject implements RPCSerializable {
    /**
     * This leaves the admin null until setRemoteAdmin is called.
     */
    protected RemoteObject() { }

    RemoteObject(RemoteUserDBAdmin remoteAdmin) {
        setRemoteAdmin(remoteAdmin);
    }

    /**
     * Transient: after transfer this is null until setRemoteAdmin is called again.
     */
    private transient RemoteUserDBAdmin m_remoteAdmin;

    RemoteUserDBAdmin getRemoteAdmin() {
        return m_remoteAdmin;
    }

    /**
     * Sets the remoteAdmin for this object. Subclasses that override
     * this call super.setRemoteAdmin first.
     */
    void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        m_remoteAdmin = remoteAdmin;
    }

    public abstract int getUpdateCount();
    public abstract void setUpdateCount(int newupdatecount);

    protected void incrementUpdateCount() {
        // This is used after a successful save to keep the local count in step.
        setUpdateCount(PersistentObject.getNextUpdateCount(getUpdateCount()));
    }
}

/*
 * Holds a group's name, description, type and update count as plain fields that travel over RPC.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Dataclass for the Group object, passed over RPC.
 */
class GroupData
    implements RPCSerializable {

    /**
     * Setters store values as given with no checks, so nulls and any count, including negative
     * ones, are kept.
     */
    private int mUpdateCount;

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public void setUpdateCount(int updateCount) {
        mUpdateCount = updateCount;
    }

    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}

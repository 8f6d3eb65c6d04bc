/*
 * Holds a permission's name, class name, actions string and update count as plain fields that
 * travel over RPC.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Dataclass for the Permission object, passed over RPC.
 */
class PermissionData
    implements RPCSerializable {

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

    /**
     * The class name is stored only as text; nothing here loads or checks the named class or
     * parses the actions.
     */
    private String mClassName;

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }

    private String mActions;

    public String getActions() {
        return mActions;
    }

    public void setActions(String actions) {
        mActions = actions;
    }
}

/*
 * Carries the default user and group for parent directories in resource events. The public
 * constructor sets both values, and the class offers no setters.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Holds the default parent directory user and group used for resource events.
 */
public class ResourceEventData implements RPCSerializable {

    private String mDefaultParentDirUser;
    private String mDefaultParentDirGroup;

    /**
     * Leaves both fields null and can be called only from inside the class.
     */
    private ResourceEventData() {
    }

    public ResourceEventData(String inUser, String inGroup) {
        mDefaultParentDirUser = inUser;
        mDefaultParentDirGroup = inGroup;
    }

    public String getDefaultParentDirUser() {
        return mDefaultParentDirUser;
    }

    public String getDefaultParentDirGroup() {
        return mDefaultParentDirGroup;
    }
}

/*
 * Carries one browser tree node's metadata as an RPCSerializable value. The public constructor
 * sets every field once and the getters only read them back, since there are no setters.
 */
package com.ellebex.rolloutexpress.hierarchies;

import com.ellebex.rolloutexpress.command.stickydata.ItemID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * A value object that contains a reference to the metadata for a browser
 * tree node
 */
class RPCReadNode implements RPCSerializable {

    private ItemID mGUID;
    private String mLocalName;
    private String mFullName;
    private String mDisplayName;
    private boolean mContainer;
    private boolean mExportable;
    /**
     * The link to the enclosing node is stored as given, with no null check, so a node can be
     * built without a parent.
     */
    private RPCReadNode mParent;
    private String mResourceName;
    /**
     * The attributes are kept by reference rather than copied. Later changes made through the
     * caller's object also show through getAttributes.
     */
    private VariableSettingsSource mAttributes;

    //hide the default constructor
    private RPCReadNode() {}

    /**
     * The parameters list displayName before fullName, the reverse of the field order. Swapping
     * those two arguments at a call site would mix up the names without any error.
     */
    public RPCReadNode(ItemID GUID, String localName, String displayName,
                       String fullName, boolean container, boolean exportable,
                       RPCReadNode parent, String resourceName,
                       VariableSettingsSource attributes) {
        mGUID = GUID;
        mLocalName = localName;
        mFullName = fullName;
        mDisplayName = displayName;
        mContainer = container;
        mExportable = exportable;
        mParent = parent;
        mResourceName = resourceName;
        mAttributes = attributes;
    }

    public ItemID getGUID() {
        return mGUID;
    }
    public String getLocalName() {
        return mLocalName;
    }
    public String getDisplayName() {
        return mDisplayName;
    }
    public String getFullName() {
        return mFullName;
    }
    public VariableSettingsSource getAttributes() {
        return mAttributes;
    }
    public boolean isContainer() {
        return mContainer;
    }
    public boolean isExportable() {
        return mExportable;
    }
    public RPCReadNode getParent() {
        return mParent;
    }
    public String getResourceName() {
        return mResourceName;
    }
}

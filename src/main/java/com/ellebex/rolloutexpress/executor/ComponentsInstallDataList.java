package com.ellebex.rolloutexpress.executor;

import com.ellebex.util.collections.Compare;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * A collection of ComponentInstallData objects.
 *
 */
public class ComponentsInstallDataList {

    /**
     * Vector of ComponentInstallData objects.
     */
    Vector mComponentsInstallData;

    /**
     * Constructor
     */
    public ComponentsInstallDataList() {
        mComponentsInstallData = new Vector();
    }

    /**
     * Add the component to the collection.
     * @param inData ComponentInstallData to add to this collection.
     */
    public void addComponentInstallData(ComponentInstallData inData) {
        // The list keeps insertion order and allows duplicates, so the add order fixes the index
        // used by getComponentInstallData.
        mComponentsInstallData.add(inData);
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Adding cid: " + inData.getComponent().getName() +
                         ":v_" + inData.getComponent().getVersionNumber().getAsString() +
                         ":" + inData.getInstallPath(), this);
        }
    }

    /**
     * Returns the ComponentInstallData object specified by the index.
     * @param inComponentIndex Index of component install data objects.
     * @return ComponentInstallData object within the collection.
     */
    public ComponentInstallData getComponentInstallData(int inComponentIndex) {
        // The index must be between 0 and the number added minus one.
        return (ComponentInstallData) mComponentsInstallData.get(inComponentIndex);
    }

    public boolean equals(Object inOther) {
        if (this == inOther)
            return true;
        if ((inOther == null) || (!getClass().equals(inOther.getClass()))) {
            return false;
        }
        return equals((ComponentsInstallDataList) inOther);
    }

    public boolean equals(ComponentsInstallDataList inData) {
        // Equality rests entirely on comparing the two vectors with Compare.isEqual.
        if (!Compare.isEqual(mComponentsInstallData, inData.mComponentsInstallData)) { return false; }
        return true;
    }
}

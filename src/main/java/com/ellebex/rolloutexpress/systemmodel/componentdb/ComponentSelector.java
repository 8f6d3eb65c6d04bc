/*
 * Wraps the builds of one component, each a VariableSettingsSelector, and tracks which build is
 * current, latest, recommended and default, all as indexes into one array, with UNDEFINED (-1)
 * meaning none. The constructor builds a map from version string to index and derives the named
 * indexes from it. setIndexOfCurrent then moves between builds while carrying the chosen variable
 * settings over by name. The private no-argument constructor exists for RPC serialization.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Masks what the end-user sees when selecting a specific build of a component.
 */
public class ComponentSelector implements RPCSerializable {

    private ComponentRef                mComponentRef;
    private VariableSettingsSelector [] mAll;
    /**
     * Keys are version strings and values are Integer indexes into mAll; if two builds share a
     * version string, the later index overwrites the earlier one.
     */
    private Hashtable                   mVersionMap = new Hashtable();
    private int                         mCurrent;
    private int                         mLatest;
    private int                         mRecommended;
    private int                         mDefault;

    public static final int UNDEFINED = -1;

    // for RPCSerialization
    private ComponentSelector() {}

    ComponentSelector(ComponentRef compRef, VariableSettingsSelector[] varSels)
    {
        mComponentRef = compRef;
        mAll          = varSels;

        // build up a map of version -> index
        for (int i=0; i < varSels.length; i++) {
            Integer ndx = new Integer(i);
            VariableSettingsSelector varSel = varSels[i];
            VersionNumber version = varSel.getComponent().getVersionNumber();
            mVersionMap.put(version.getAsString(), ndx);
        }

        // ordering is from most recent (most important) to least so,
        // latest is first
        mLatest = (varSels.length > 0) ? 0 : UNDEFINED;

        String version = compRef.getComponentVersion();
        // Example: builds versioned 3.0, 2.0, 1.0 give latest 0. A ref asking for 2.0 gives
        // recommended 1, a version absent from the map gives UNDEFINED, and a ref with no version
        // falls back to latest.
        mRecommended = (version!=null) ? getIndexOfVersion(version) : mLatest;

        // Default prefers recommended; when the requested version is unknown it becomes latest
        // (0), or UNDEFINED when there are no builds at all.
        mDefault = (mRecommended != UNDEFINED) ? mRecommended : mLatest;

        mCurrent = mDefault;
    }

    public ComponentRef getComponentRef()
    {
        return mComponentRef;
    }

    public VariableSettingsSelector [] getAll()
    {
        return mAll;
    }

    public int getIndexOfCurrent()
    {
        return mCurrent;
    }

    public void setIndexOfCurrent(int ndx)
    {
        if ((ndx < 0) || (ndx >= mAll.length)) {
            throw new IndexOutOfBoundsException(String.valueOf(ndx));
        }

        // The name of the settings chosen in the old build is read before mCurrent changes, so the
        // same-named settings can be selected in the new build.
        String priorName = null;

        ComponentVariableSettings priorSettings = getCurrent().getCurrent();
        if (priorSettings != null) {
            priorName = priorSettings.getName();
        }

        mCurrent = ndx;

        VariableSettingsSelector current = getCurrent();

        int newIndex;
        if (priorName != null) {
            newIndex = current.getIndexOfName(priorName);
        } else {
            newIndex = UNDEFINED;
        }

        // When the old build had no settings selected, the new build's selection is set to
        // UNDEFINED rather than left as it was.
        current.setIndexOfCurrent(newIndex);
    }

    public VariableSettingsSelector getCurrent()
    {
        return (mCurrent == ComponentSelector.UNDEFINED) ? null : mAll[mCurrent];
    }

    public int getIndexOfLatest()
    {
        return mLatest;
    }

    public int getIndexOfRecommended()
    {
        return mRecommended;
    }

    public int getIndexOfDefault()
    {
        return mDefault;
    }

    public int getIndexOfVersion(String version)
    {
        Integer ndx = (Integer) mVersionMap.get(version);
        if (ndx == null) {
            return UNDEFINED;
        }
        return ndx.intValue();
    }

    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof ComponentSelector)) {
            return false;
        }

        ComponentSelector otherSel = (ComponentSelector) other;

        return getComponentRef().equals(otherSel.getComponentRef())
            && Arrays.equals(getAll(),otherSel.getAll())
            && getIndexOfCurrent() == otherSel.getIndexOfCurrent()
            && getIndexOfDefault() == otherSel.getIndexOfDefault()
            && getIndexOfLatest() == otherSel.getIndexOfLatest()
            && getIndexOfRecommended() == otherSel.getIndexOfRecommended()
            && mVersionMap.equals(otherSel.mVersionMap);
    }

    public int hashCode()
    {
        // Hashing on the component ref alone stays consistent with equals, since equal selectors
        // always have equal refs.
        return getComponentRef().hashCode();
    }

}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

import java.util.Hashtable;

/**
 * Holds the variable settings of a component and tracks which one is
 * the current selection.
 */
public class VariableSettingsSelector implements RPCSerializable {

    private Hashtable mNameMap = new Hashtable();
    private SummaryComponent mComponent;
    private ComponentVariableSettings[] mAll;

    public static final int DEFAULT = -1;
    private int mCurrent;


    private VariableSettingsSelector() {
    }

    VariableSettingsSelector(SummaryComponent comp, ComponentVariableSettings[] vars) {
        setComponent(comp);
        setAll(vars);
    }

    public SummaryComponent getComponent() {
        return mComponent;
    }
    private void setComponent(SummaryComponent comp) {
        mComponent = comp;
    }


    public ComponentVariableSettings[] getAll() {
        return mAll;
    }

    void setAll(ComponentVariableSettings[] all) {
        mAll = all;
        // Replacing the array resets the selection to DEFAULT, because an old index may not exist
        // in the new array.
        mCurrent = DEFAULT;
        mNameMap.clear();
        // The name map is rebuilt in array order, so a repeated name maps to its last index. A
        // null array throws NullPointerException after the map was already cleared.
        for(int i = 0; i < all.length; i++) {
            mNameMap.put(all[i].getName(), new Integer(i));
        }
    }


    /**
     * Get the index of the variable settings object describing the current
     * variable settings.
     *
     * @return The index, or {@link #DEFAULT} for no current.
     */
    public int getIndexOfCurrent() {
        return mCurrent;
    }
    
    /**
     * Set the index of the variable settings object describing the current
     * variable settings.
     *
     * @param ndx The index, or {@link #DEFAULT} for no current.
     *
     * @throws IndexOutOfBoundsException Thrown if the index arg is invalid.
     */
    public void setIndexOfCurrent(int ndx) {
        // DEFAULT (-1) is the only negative index accepted. Any other index must lie in 0 to
        // mAll.length - 1.
        if(ndx != DEFAULT && (ndx < 0 || ndx >= mAll.length)) {
            throw new IndexOutOfBoundsException(String.valueOf(ndx));
        }
        mCurrent = ndx;
    }

    
    public ComponentVariableSettings getCurrent() {
        // Returns null when nothing is selected.
        return (mCurrent == DEFAULT ? null : mAll[mCurrent]);
    }


    /**
     * Get the index of the named variable settings object.
     *
     * @return The index, or {@link #DEFAULT} for not found.
     */
    public int getIndexOfName(String name) {
        // Hashtable rejects a null key, so a null name throws NullPointerException instead of
        // returning DEFAULT.
        Integer ndx = (Integer)mNameMap.get(name);
        if(ndx == null) {
            return DEFAULT;
        }
        else {
            return ndx.intValue();
        }
    }


    public boolean equals(Object other) {
        if(other == null || !(other instanceof VariableSettingsSelector)) {
            return false;
        }
        VariableSettingsSelector otherSel = (VariableSettingsSelector)other;
        // Settings are compared by ID only, not by content. The component must be non-null on both
        // sides.
        return (
            getComponent().getID().equals(otherSel.getComponent().getID()) &&
            equals(getAll(), otherSel.getAll()) &&
            getIndexOfCurrent() == otherSel.getIndexOfCurrent() &&
            mNameMap.equals(otherSel.mNameMap)
        );
    }

    /**
     * Compared position by position, so the same settings in a different order are not equal.
     */
    private boolean equals(ComponentVariableSettings[] v1, ComponentVariableSettings[] v2) {
        if(v1.length != v2.length) {
            return false;
        }
        for(int i = 0; i < v1.length; i++) {
            if(!v1[i].getID().equals(v2[i].getID())) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Uses only the component ID. Selectors that are equal share that ID, so this agrees with
        // equals.
        return getComponent().getID().hashCode();
    }
}

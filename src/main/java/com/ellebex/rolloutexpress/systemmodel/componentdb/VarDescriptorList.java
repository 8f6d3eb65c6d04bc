package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.util.collections.TypedList;

import java.util.Collection;
import java.util.Iterator;

/**
 * A typed list holding <code>VarDescriptor</code> objects.
 */

public class VarDescriptorList extends TypedList {

    //////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR ////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates and initializes an empty <code>VarDescriptorList</code>
     * instance, which will accept <code>VarDescriptor</code> objects
     */
    VarDescriptorList() {
        super();
    }

    /**
     * Creates and initializes a <code>VarDescriptorList</code> instance from
     * a collection of <code>VarDescriptor</code> objects.
     *
     * @param col collection of <code>VarDescriptor</code> objects
     */
    VarDescriptorList(Collection col) {
        this();
        addAll(col);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE ///////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Retrieves a handle to the var descriptor at the
     * specified index
     *
     * @param inIndex 0-relative index of the var descriptor to retrieve.
     * @return the <code>VarDescriptor</code> stored at that
     * location.
     * @throws IndexOutOfBoundsException if index value is invalid.
     */
    public VarDescriptor getVar(int inIndex) {
        return ((VarDescriptor)get(inIndex));
    }

    /**
     * Retrieves a handle to the var descriptor with the
     * specified name
     *
     * @param inName the var name to locate
     * @return the <code>VarDescriptor</code>, or null if not found.
     */
    public VarDescriptor getVar(String inName) {
        // A null name returns null without scanning, so a descriptor whose name is null is never
        // matched.
        if(inName == null) return null;

        Iterator iter = iterator();
        VarDescriptor v;
        while(iter.hasNext()){
            v = (VarDescriptor)iter.next();
            // Calling equals on inName tolerates descriptors with a null name. When names repeat,
            // the first one in list order wins.
            if(inName.equals(v.getName())) return v;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object[] toArray() {
        // Overridden so the result is a VarDescriptor[] and callers may cast it to that type.
        return toVarArray();
    }

    /**
     * The zero-length array only carries the element type for toArray(a). Nothing can be stored in
     * it, so one shared instance serves every call.
     */
    private static final VarDescriptor[] EMPTY_ARR = new VarDescriptor[0];

    /**
     * Returns the <code>VarDescriptor</code>s in this list in an array.
     *
     * @return The <code>VarDescriptor</code>s in this list, in an array.
     */
    public VarDescriptor[] toVarArray() {
        return toVarArray(EMPTY_ARR);
    }

    /**
     * Returns the <code>VarDescriptor</code>s in this list in an array.
     *
     * @return The <code>VarDescriptor</code>s in this list, in an array.
     */
    public VarDescriptor[] toVarArray(VarDescriptor[] a) {
        return (VarDescriptor[])super.toArray(a);
   }

    /**
     * {@inheritDoc}
     */
    protected void checkElement(Object o){
        // The cast rejects any non-VarDescriptor with ClassCastException. A null passes the cast,
        // so it is rejected explicitly here.
        VarDescriptor v = (VarDescriptor)o;
        if(v == null) throw new NullPointerException();
    }


    //////////////////////////////////////////////////////////////////////////////////
    // PACKAGE LEVEL INTERFACE ////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    VariableSettingsSource toVariableSettingsSource() {
        VariableSettingsHolder result = new VariableSettingsHolder();

        Iterator iter = iterator();
        VarDescriptor v;
        while(iter.hasNext()){
            v = (VarDescriptor)iter.next();
            // Only descriptors with an override value go into the holder. Descriptors without one
            // leave that variable unset rather than set to null.
            if(v.getOverrideValue() != null){
                result.setVarValue(v.getName(), v.getOverrideValue());
            }
        }
        return result;
    }
}

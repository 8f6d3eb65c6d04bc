package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.util.collections.TypedList;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Representation of a list of variables and their default values.
<p>
 */
public class HostTypeVarList
extends TypedList
implements VariableSettingsSource {
    
    /**
     * Maps variable names to the <code>HostTypeVar</code> objects.
     */
    private Hashtable mVarMap;
    
    /** Construct a new, empty VarList. */
    public HostTypeVarList() {
        // mVarMap must always hold exactly the names in the list, each mapped to its element.
        // Every mutator below updates both.
        mVarMap = new Hashtable();
    }
    
    /** Construct a new VarList with the same elements as Collection c. */
    public HostTypeVarList(Collection c) {
        this();
        addAll(c);
    }
    
    /*******************
     * Data Retrieval
     *******************/
    /**
     * Retrieves a variable at a specific index in the list.
     * <p>
     *
     * @param index of <code>HostTypeVar</code> being retrieved
     * @return <code>HostTypeVar</code> at given index
     */
    public HostTypeVar getVar(int index) {
        return (HostTypeVar) get(index);
    }
    
    /**
     * Returns whether a variable with the given name is in this list.
     */
    public boolean containsVarValue(String varName) {
        // A null name is never present, because HostTypeVar rejects null names.
        if (varName == null) return false;
        return mVarMap.containsKey(varName);
    }

    /**
     * Returns the default value of the named variable, or null if
     * it is not in this list.
     */
    public String getVarValue(String varName) {
        if (varName == null) return null;
        HostTypeVar var = (HostTypeVar)mVarMap.get(varName);
        if (var == null) return null;
        return var.getDefaultValue();
    }

    /**
     * Retrieves the names of all the variables in this list in list
     * order.
     * <p>
     *
     * @return an array of all variable names.  If no objects
     * exist in this list, an array of length zero is returned.
     */
    public String[] getVarNames() {
        int sz = size();
        String[] rval = new String[sz];
        for (int i = 0; i < sz; i++) {
            rval[i] = getVar(i).getName();
        }
        return rval;
    }
    
    
    /*******************
     * Data Manipulation
     *******************/
    /**
     * Adds a variable in a specific index in the list.
     * <p>
     *
     * @param index to add the <code>HostTypeVar</code>
     * @param element <code>HostTypeVar</code> to add. null elements are invalid.
     */
    public void add(int index, Object element) {
        HostTypeVar var = (HostTypeVar) element;
        String name = var.getName();
        // Duplicates are rejected before the list is touched, so the list and the map stay in
        // step.
        if (containsVarValue(name)) {
            throw HostDBIllegalArgError.duplicateVarName(name);
        }
        super.add(index, element);
        mVarMap.put(name, element);
    }
    
    /** Sets the element at the given index. Returns the previous element. */
    public Object set(int index, Object element) {
        HostTypeVar var = (HostTypeVar) element;
        String name = var.getName();
        // Replacing a variable with one of the same name is allowed. A name used at another index
        // is rejected.
        String curName = getVar(index).getName();
        if (!curName.equals(name)
        && containsVarValue(name)) {
            throw HostDBIllegalArgError.duplicateVarName(name);
        }
        Object result = super.set(index, element);
        // The old name is removed before the new one is put, so a same-name replacement ends up
        // mapped to the new element.
        mVarMap.remove(curName);
        mVarMap.put(name, element);
        return result;
    }
    
    /** Swaps the two elements. */
    public void swap(int n1, int n2) {
        // Goes through super.set because this.set would reject each name as a duplicate of the
        // other index. The set of names is unchanged, so mVarMap needs no update.
        super.set(n1, super.set(n2, get(n1)));
    }
    
    /** Adds a collection into the list at the given position. */
    public boolean addAll(int index, Collection c) {
        // Every name is checked, against the list and within c itself, before anything is added,
        // so a duplicate leaves the list unchanged.
        Hashtable locals = new Hashtable(c.size());
        Iterator it = c.iterator();
        while (it.hasNext()) {
            HostTypeVar var = (HostTypeVar) it.next();
            String name = var.getName();
            if (containsVarValue(name)) {
                throw HostDBIllegalArgError.duplicateVarName(name);
            }
            if (locals.put(name, var) != null) {
                throw HostDBIllegalArgError.duplicateVarName(name);
            }
        }
        boolean result = super.addAll(index, c);
        mVarMap.putAll(locals);
        return result;
    }
    
    /** Removes the element at the given index. Returns the removed element. */
    public Object remove(int index) {
        // Keeps the map in step with the list.
        HostTypeVar var = (HostTypeVar) super.remove(index);
        mVarMap.remove(var.getName());
        return var;
    }
    
    
    /********************
     * List <=> Array
     ********************/
    
    /**
     * Returns the elements in an array in list order.
     */
    @Override
    public Object[] toArray() {
        // Returns a HostTypeVar[] rather than an Object[].
        return toVarArray();
    }
    
    private static final HostTypeVar[] EMPTY_ARR = new HostTypeVar[0];
    /**
     * Returns the elements in an array in list order.
     */
    public HostTypeVar[] toVarArray() {
        return toVarArray(EMPTY_ARR);
    }
    
    public HostTypeVar[] toVarArray(HostTypeVar[] arr) {
        return (HostTypeVar[])super.toArray(arr);
    }
    
    /********************
     * Utility Methods
     ********************/
    /**
     * Throws a <code>NullPointerException</code> if the object is null.
     * <p>
     *
     * @param obj the object to check
     *
     * @exception NullPointerException if the object is null
     */
    protected void checkElement(Object obj) {
        // The cast comes first, so a non-HostTypeVar fails with ClassCastException and null fails
        // with NullPointerException.
        HostTypeVar v = (HostTypeVar) obj;

        if (v == null) {
            throw new NullPointerException();
        }
    }
    
    /**
     * Performs a deep clone of this VarList.
     */
    public Object clone() {
        HostTypeVarList result = (HostTypeVarList) super.clone();
        // super.clone would otherwise share the map. Each set below keeps the same name, so it
        // passes the duplicate check and maps the name to the cloned variable.
        result.mVarMap = new Hashtable();
        int sz = result.size();
        for (int i = 0; i < sz; i++) {
            HostTypeVar var = result.getVar(i);
            result.set(i, var.clone());
        }
        return result;
    }

    public void validate()
    throws HostDBException {
        // Stops at the first invalid variable and throws its exception.
        Iterator it = iterator();
        while (it.hasNext()) {
            HostTypeVar var = (HostTypeVar)it.next();
            var.validate();
        }
    }
    
}

/*
 * Keeps five separate rename tables, for component variables, simple component variables, host
 * variables, system services and component types, each filled by its add method and consulted by
 * its map method. A lookup returns the registered new name, or the name passed in when no
 * replacement is registered. clone gives the copy its own tables, so later additions or removals
 * on either object do not reach the other.
 */
package com.ellebex.rolloutexpress.config;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of names.
 *
 */

public class NameMap implements Cloneable {
    /**
     * A second add with the same oldName replaces the earlier newName.
     */
    private HashMap mCompVarMap = new HashMap();

    public void addCompVarMap(String oldName, String newName) {
        mCompVarMap.put(oldName, newName);
    }

    public String mapCompVar(String varName) {
        return lookup(mCompVarMap, varName);
    }

    private HashMap mSimpleCompVarMap = new HashMap();

    public void addSimpleCompVarMap(String oldName, String newName) {
        mSimpleCompVarMap.put(oldName, newName);
    }

    public void removeSimpleCompVar(String varName) {
        mSimpleCompVarMap.remove(varName);
    }

    public String mapSimpleCompVar(String varName) {
        return lookup(mSimpleCompVarMap, varName);
    }

    private HashMap mHostVarMap = new HashMap();

    public void addHostVarMap(String oldName, String newName) {
        mHostVarMap.put(oldName, newName);
    }

    public String mapHostVar(String varName) {
        return lookup(mHostVarMap, varName);
    }

    private HashMap mSystemServiceMap = new HashMap();

    public void addSystemServiceMap(String oldName, String newName) {
        mSystemServiceMap.put(oldName, newName);
    }

    public String mapSystemService(String varName) {
        return lookup(mSystemServiceMap, varName);
    }

    private HashMap mCompTypeMap = new HashMap();

    public void addCompTypeMap(String oldName, String newName) {
        mCompTypeMap.put(oldName, newName);
    }

    public String mapCompType(String varName) {
        return lookup(mCompTypeMap, varName);
    }

    /**
     * Both a missing key and a key registered with a null newName fall back to the key, so mapping
     * "a" to "b" makes mapCompVar("a") return "b" and mapCompVar("c") return "c".
     */
    private String lookup(Map map, String key) {
        String result = (String) (map.get(key));
        return (result == null) ? key : result;
    }

    public Object clone() {
        try {
            NameMap result = (NameMap) super.clone();

            // super.clone only copies the field references, so each table is cloned to stop the
            // copy from sharing and changing the source's maps.
            result.mCompVarMap = (HashMap) result.mCompVarMap.clone();
            result.mSimpleCompVarMap = (HashMap) result.mSimpleCompVarMap.clone();
            result.mHostVarMap = (HashMap) result.mHostVarMap.clone();
            result.mSystemServiceMap = (HashMap) result.mSystemServiceMap.clone();
            result.mCompTypeMap = (HashMap) result.mCompTypeMap.clone();

            return result;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone should not throw; the catch only
            // satisfies the checked exception.
            throw new InternalError();
        }
    }
}

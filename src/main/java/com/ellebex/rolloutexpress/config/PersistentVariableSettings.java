package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectHasNoIDQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotRetrievedQueryException;

/**
 * Object for persistent storage of variable settings in Plan DB.
 *
 */

public class PersistentVariableSettings extends PersistentObject implements RPCSerializable {

    private String mName;

    /**
     * Initialised here so that every constructor, including the no-argument one, starts with an
     * empty holder.
     */
    private VariableSettingsHolder mVars = new VariableSettingsHolder();

    /**
     * Constructs a new, uninitialized object.
     */
    public PersistentVariableSettings() {
    }

    /**
     * Constructs a new PersistentVariableSettings with the specific name and
     * variable settings.
     */
    PersistentVariableSettings(String name, VariableSettingsSource vars) {
        setName(name);
        updateVariables(vars);
    }

    /**
     * Constructs a new PersistentVariableSettings for the specified ID.
     */
    PersistentVariableSettings(GeneratedVariableSettingsID ID)
            throws ConfigGenException {
        try {
            // The ID must be set before retrieve, which loads the object for that ID. The specific
            // catches come first so that a missing object or one without an ID reports
            // noSuchObjectError; other persistence failures report retrieveError.
            setObjectID(ID);
            retrieve();
        } catch (ObjectNotRetrievedQueryException e) {
            throw ConfigGenException.noSuchObjectError(e);
        } catch (ObjectHasNoIDQueryException e) {
            throw ConfigGenException.noSuchObjectError(e);
        } catch (PersistenceManagerException e) {
            throw ConfigGenException.retrieveError(e);
        }
    }

    /**
     * Gets the name associated with the variable settings.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name.
     */
    private void setName(String name) {
        mName = name;
    }

    /**
     * Returns the value of the specified variable.  Returns null if the
     * variable is not present.
     */
    public String getVarValue(String name) {
        return mVars.getVarValue(name);
    }

    /**
     * Returns an array containing the names of all the variables contained
     * in this source. If there are no set variables an empty array is
     * returned.
     */
    public String[] getVarNames() {
        return mVars.getVarNames();
    }

    /**
     * Returns true iff this contains the specified variable or has a
     * chained source which contains the specified variable (non-null).
     */
    public boolean containsVarValue(String name) {
        return mVars.containsVarValue(name);
    }

    /**
     * Returns an array of strings which the underlying persistent
     * var setting stores in the DB. Each even element is the
     * name of the setting, with its value beeing the very next element 
     * in the array.
     */
    private String[] getVarSettings() {
        // Flat name/value layout: a=1 is stored as {"a", "1"}.
        return mVars.getVarSettings();
    }

    /**
     * Sets the var settings of this object.
     */
    private void setVarSettings(String[] varSettings) {
        mVars.setVarSettings(varSettings);
    }

    /**
     * Updates all the variables contained in this instance with
     * the variable settings of the specified source.
     */
    void updateVariables(VariableSettingsSource newVars) {
        // Clearing first replaces the contents rather than merging them, so names absent from
        // newVars are dropped.
        mVars.clear();

        String[] vars = newVars.getVarNames();
        for (int i = 0; i < vars.length; i++) {
            mVars.setVarValue(vars[i], newVars.getVarValue(vars[i]));
        }
    }

    /**
     * Compares the name and variable settings with those of the specified
     * persistent var settings for equality.
     */
    public boolean equalsData(PersistentVariableSettings info) {
        // Compares only the name, null-safely, and the variables; the object ID is not compared.
        if (info == null) return false;

        return (equals(getName(), info.getName())
                && mVars.equals(info.mVars));
    }

    private boolean equals(Object o1, Object o2) {
        // Two nulls count as equal.
        return ((o1 == null) ? o2 == null : o1.equals(o2));
    }
}

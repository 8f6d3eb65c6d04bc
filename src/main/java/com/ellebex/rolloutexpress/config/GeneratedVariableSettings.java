/*
 * Wraps a PersistentVariableSettings record and exposes its ID, name and variable lookups by
 * delegating to it. This lets persisted settings act as a VariableSettingsSource and be passed
 * over RPC. Instances come from the package constructor or from createFromResultSet, which builds
 * the record from a database row through the table.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GeneratedVariableSettings
        implements RPCSerializable, VariableSettingsSource, HasObjectID {

    private PersistentVariableSettings mData;

    private GeneratedVariableSettings() {
    }

    GeneratedVariableSettings(PersistentVariableSettings data) {
        setData(data);
    }

    public GeneratedVariableSettingsID getID() {
        // The record's object ID must be a GeneratedVariableSettingsID, otherwise the cast throws
        // ClassCastException.
        return (GeneratedVariableSettingsID) getData().getObjectID();
    }

    public ObjectID getObjectID() {
        return getID();
    }

    public String getName() {
        return getData().getName();
    }

    public String getVarValue(String varName) {
        return getData().getVarValue(varName);
    }

    public String[] getVarNames() {
        return getData().getVarNames();
    }

    public boolean containsVarValue(String varName) {
        return getData().containsVarValue(varName);
    }

    PersistentVariableSettings getData() {
        return mData;
    }

    private void setData(PersistentVariableSettings data) {
        mData = data;
    }

    /**
     * Compares the contents of the wrapped records rather than identity. A null argument is never
     * equal.
     */
    public boolean equalsData(GeneratedVariableSettings other) {
        if(other == null) {
            return false;
        }
        else {
            return getData().equalsData(other.getData());
        }
    }

    public static GeneratedVariableSettings
            createFromResultSet(PersistentVariableSettingsTable table,
                                ResultSet rs)
            throws ClassMapException, SQLException {
        return new GeneratedVariableSettings
                (table.retrieveObject(rs));
    }
}

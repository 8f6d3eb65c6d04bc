package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database table mapping for a PersistentVariableSettings object.
 *
 */

public class PersistentVariableSettingsTable extends Table {

    /**
     * Field initialisers run after super(alias) and before the constructor body, so both columns
     * already exist when addColumn is called.
     */
    public final transient StringColumn Name =
            new StringColumn(this, "Name");

    public final transient StringColumn VarSettings =
            new StringColumn(this, "VarSettings");

    /**
     * Shared instance with a null alias, returned by instance(); instance(alias) always builds a
     * new table.
     */
    public static final PersistentVariableSettingsTable DEFAULT =
            new PersistentVariableSettingsTable();

    /**
     * @see Table#getJavaClass()
     */
    public Class getJavaClass() {
        return PersistentVariableSettings.class;
    }


    /**
     * @see PersistentVariableSettingsTable#Name
     */
    public StringColumn cName() {
        return Name;
    }

    /**
     * @see PersistentVariableSettingsTable#VarSettings
     */
    public StringColumn cVarSettings() {
        return VarSettings;
    }

    /**
     * Constructs a new table mapping, assigning the specified
     * alias to this table.
     *
     * @param alias the alias to assigne to this table.
     */
    public PersistentVariableSettingsTable(String alias) {
        super(alias);

        addColumn(Name);
        addColumn(VarSettings);
    }

    /**
     * Used only to build DEFAULT, which has no alias.
     */
    private PersistentVariableSettingsTable() {
        this(null);
    }

    /**
     * Retrieves a PersistentVariableSettings object from the
     * specified result set.
     */
    public PersistentVariableSettings retrieveObject(ResultSet inRS)
            throws ClassMapException, SQLException {
        return (PersistentVariableSettings) retrieveObjectFrom(inRS);
    }

    /**
     * @see Table#instance
     */
    public Table instance() {
        return DEFAULT;
    }

    /**
     * @see Table#instance
     */
    public Table instance(String alias) {
        return new PersistentVariableSettingsTable(alias);
    }
}

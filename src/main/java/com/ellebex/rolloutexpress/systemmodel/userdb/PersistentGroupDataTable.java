/*
 * Describes the database table behind PersistentGroupData as three string columns, Name, Type and
 * Description. It turns result-set rows back into PersistentGroupData objects through the base
 * Table's retrieveObjectFrom. Callers reach the shared unnamed table through DEFAULT or
 * instance(), or build a separately named one with instance(String), and each table object
 * registers its own columns in the constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table definition class for PersistentGroupData.
 */
public class PersistentGroupDataTable extends com.ellebex.rolloutexpress.persist.query.builder.Table {
    private static final long serialVersionUID = -4818479384930654727L;

    /**
     * A null result passes through the cast unchanged, but an object of any other class throws
     * ClassCastException.
     */
    public PersistentGroupData retrieveObject( ResultSet inRS ) throws ClassMapException, SQLException {
        return (PersistentGroupData) retrieveObjectFrom( inRS );
    }

    public final transient StringColumn Name = new StringColumn(this, "Name");
    public StringColumn cName() {
        return Name;
    }

    public final transient StringColumn Type = new StringColumn(this, "Type");
    public StringColumn cType() {
        return Type;
    }

    public final transient StringColumn Description = new StringColumn(this, "Description");
    public StringColumn cDescription() {
        return Description;
    }
    public Class getJavaClass() {
        return PersistentGroupData.class;
    }

    
	public static final PersistentGroupDataTable DEFAULT = new PersistentGroupDataTable();

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance(String inName) {
        return new PersistentGroupDataTable(inName);
    }

    public com.ellebex.rolloutexpress.persist.query.builder.Table instance() {
        return DEFAULT;
    }

	/**
	 * The column fields are initialised after super(inName) returns and before these addColumn
	 * calls, so each call receives a non-null column bound to this table.
	 */
	public PersistentGroupDataTable(String inName) {
		super(inName);

		addColumn(Name);
		addColumn(Type);
		addColumn(Description);
    }

    private PersistentGroupDataTable() {
        this(null);
    }
}

/*
 * Describes the query-builder table for SessionVarImpl rows, with columns Name, Value, VarSetID
 * and Secure. VarSetID holds the ID of the owning variable set, which SessionVarImplSQLOps uses to
 * insert, select and delete variables one set at a time. DEFAULT is the unaliased instance,
 * instance(alias) makes aliased copies, and retrieveObject maps the current result-set row to a
 * SessionVarImpl.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Object table for SessionVarImpls
 */
public class SessionVarImplTable extends Table {
    private static final long serialVersionUID = -4425174964649994743L;

    /*-----------------------------------------------------------------------
     * Columns
     *-----------------------------------------------------------------------*/

    public final transient StringColumn  Name = new StringColumn(this, "Name");
    public final transient StringColumn  Value = new StringColumn(this, "Value");
    /**
     * An ID column rather than a string column, compared against set IDs in equals and in queries.
     */
    public final transient IDColumn VarSetID = new IDColumn(this, "VarSetID");
    public final transient BooleanColumn Secure = new BooleanColumn(this, "Secure");

    /** Returns column Name of this table */
    public StringColumn cName() {
        return Name;
    }

    /** Returns column Value of this table */
    public StringColumn cValue() {
        return Value;
    }

    /** Returns column VarSetID of this table */
    public IDColumn cVarSetID() {
        return VarSetID;
    }

    /** Returns column Secure of this table */
    public BooleanColumn cSecure() {
        return Secure;
    }

    /*-----------------------------------------------------------------------
     * Default table services and constructors
     *-----------------------------------------------------------------------*/
    public static final SessionVarImplTable DEFAULT 
        = new SessionVarImplTable();
    /**
     * Names the bean class that rows of this table are mapped to.
     */
    public Class getJavaClass() {
        return SessionVarImpl.class;
    }
    public SessionVarImplTable(String alias) {
        super(alias);
        addColumn(Name);
        addColumn(Value);
        // insertVars names its columns explicitly in its own cList, so its values follow that
        // list, not the order added here.
        addColumn(VarSetID);
        addColumn(Secure);
    }

    /** use instance(alias) instead */
    private SessionVarImplTable() { this(null); }

    /**
     * Casts whatever retrieveObjectFrom builds from the row inRS points at.
     */
    public SessionVarImpl retrieveObject(ResultSet inRS) throws ClassMapException, java.sql.SQLException { return (SessionVarImpl)retrieveObjectFrom(inRS); }
    /**
     * Returns the one shared instance, not a new table.
     */
    public Table instance() { return DEFAULT; }
    /**
     * Each call builds a fresh table with its own columns under the given alias.
     */
    public Table instance(String alias) { return new SessionVarImplTable(alias); }
}

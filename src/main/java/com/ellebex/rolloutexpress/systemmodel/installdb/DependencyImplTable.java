/*
 * Describes the SQL table that stores DependencyImpl objects. Each column is a field created
 * against this table and registered by the constructor, and the c-prefixed methods hand out those
 * same column objects. retrieveObject maps a result-set row back to a DependencyImpl through the
 * inherited retrieveObjectFrom. The shared DEFAULT has no alias, while instance(alias) builds a
 * new copy under another alias.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL table representation of persistent object DependencyImpl
 */
public class DependencyImplTable extends Table {
    private static final long serialVersionUID = -2511455935011590807L;

    /**
     * The columns are final instance fields. Java initializes them after super(alias) returns and
     * before the addColumn calls in the constructor body, so each column already exists when it is
     * registered; code run by the base constructor itself would still see them as null.
     */
    public final transient StringColumn
        Name = new StringColumn(this, "Name");
    public final transient IDColumn
        DependantInstalledComponentID = new IDColumn(this, "DependantInstalledComponentID");
    public final transient StringColumn
        DependantDeclaredComponentExtendsTypeName = new StringColumn(this, "DependantDeclaredComponentExtendsTypeName");
    public final transient IDColumn
        DependeeInstalledComponentID = new IDColumn(this, "DependeeInstalledComponentID");
    public final transient StringColumn
        DependeeDeclaredComponentExtendsTypeName = new StringColumn(this, "DependeeDeclaredComponentExtendsTypeName");
    public final transient StringColumn
        InstalledComponentTargeterAsString = new StringColumn(this, "InstalledComponentTargeterAsString");

    /**
     * Built during class initialization through the private constructor, so it carries a null
     * alias.
     */
    public static final DependencyImplTable DEFAULT = new DependencyImplTable();

    public Class getJavaClass() {
        return DependencyImpl.class;
    }
    /**
     * Each c-accessor returns the same column object as the matching public field.
     */
    public StringColumn cName() {
        return Name;
    }
    public IDColumn cDependantInstalledComponentID() {
        return DependantInstalledComponentID;
    }
    public StringColumn cDependantDeclaredComponentExtendsTypeName() {
        return DependantDeclaredComponentExtendsTypeName;
    }
    public IDColumn cDependeeInstalledComponentID() {
        return DependeeInstalledComponentID;
    }
    public StringColumn cDependeeDeclaredComponentExtendsTypeName() {
        return DependeeDeclaredComponentExtendsTypeName;
    }
    public StringColumn cInstalledComponentTargeterAsString() {
        return InstalledComponentTargeterAsString;
    }

    /**
     * Registers all six columns with the base table; each field already holds its column by this
     * point.
     */
    public DependencyImplTable(String alias) {
        super(alias);
        addColumn(Name);
        addColumn(DependantInstalledComponentID);
        addColumn(DependantDeclaredComponentExtendsTypeName);
        addColumn(DependeeInstalledComponentID);
        addColumn(DependeeDeclaredComponentExtendsTypeName);
        addColumn(InstalledComponentTargeterAsString);
    }
    /** Constructs the default Table without an alias. */
    private DependencyImplTable() {
        this(null);
    }

    /**
     * The cast throws ClassCastException if the inherited mapping returns something other than a
     * DependencyImpl.
     */
    public DependencyImpl retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
        return (DependencyImpl) retrieveObjectFrom(inRS);
    }

    /**
     * Returns the one shared unaliased instance rather than creating a table.
     */
    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        return new DependencyImplTable(alias);
    }
}

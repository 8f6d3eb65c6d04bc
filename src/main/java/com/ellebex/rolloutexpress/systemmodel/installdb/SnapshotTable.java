/*
 * Maps the Snapshot class to a table with five columns: Name, CreatorExtendsTypeName, Status,
 * InstallOrder and InstalledComponentID. The column fields are public for query building, with
 * c-prefixed accessors that return the same objects. The constructor registers each column with
 * the base Table. retrieveObject turns a result-set row back into a Snapshot.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SnapshotTable extends Table {
    private static final long serialVersionUID = 8741066246510129810L;

    /**
     * Instance field initializers run after super(alias) returns and before the rest of the
     * constructor body, so each column exists by the time addColumn is called; transient keeps
     * them out of Java serialization.
     */
    public final transient StringColumn Name = new StringColumn(this, "Name");
    public final transient StringColumn CreatorExtendsTypeName = new StringColumn(this, "CreatorExtendsTypeName");
    public final transient EnumColumn Status = new EnumColumn(this, "Status");
    public final transient IntColumn InstallOrder = new IntColumn(this, "InstallOrder");
    public final transient IDColumn InstalledComponentID =
	new IDColumn(this, "InstalledComponentID");

    public Class getJavaClass() {
	return Snapshot.class;
    }
    
    public StringColumn cName() {return Name;}
    public StringColumn cCreatorExtendsTypeName() {
        return CreatorExtendsTypeName;
    }
    public EnumColumn cStatus() {return Status;}
    public IntColumn cInstallOrder() {return InstallOrder;}
    public IDColumn cInstalledComponentID() {return InstalledComponentID;}
    
    /**
     * Every column declared above is registered here; a new column field must also get an
     * addColumn call.
     */
    public SnapshotTable(String alias) {
	super(alias);
	addColumn(Name);
	addColumn(InstallOrder);
	addColumn(InstalledComponentID);
	addColumn(Status);
	addColumn(CreatorExtendsTypeName);
    }
    
    private SnapshotTable() {
	this(null);
    }

    /**
     * The cast throws ClassCastException if the row maps to anything other than a Snapshot.
     */
    public Snapshot retrieveObject(ResultSet inRS) 
	throws ClassMapException, SQLException 
    {
	return (Snapshot) retrieveObjectFrom(inRS);
    }

    /**
     * This DEFAULT is a plain SnapshotTable; SnapshotSQLOps keeps its own DEFAULT and overrides
     * both instance methods.
     */
    public static final SnapshotTable DEFAULT = new SnapshotTable();
    
    public Table instance() {return DEFAULT;}

    public Table instance(String alias) {
	return new SnapshotTable(alias);
    }
}

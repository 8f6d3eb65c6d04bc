package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL table representation of persistent object PersistentInstalledResource
 */
public class PersistentInstalledResourceTable extends Table {
    private static final long serialVersionUID = 5374906648220646120L;

    /**
     * Each column declared here must also be registered with addColumn in the aliased constructor.
     */
    public final transient IDColumn 
        ResourceID = new IDColumn(this, "ResourceID");
    public final transient StringColumn 
        InstallPath = new StringColumn(this, "InstallPath");
    public final transient IDColumn 
        InstalledComponentID = new IDColumn(this, "InstalledComponentID");
	
    
    /**
     * This is the shared unaliased instance returned by instance().
     */
    public static final PersistentInstalledResourceTable DEFAULT =
        new PersistentInstalledResourceTable();

    public Class getJavaClass() {
        return PersistentInstalledResource.class;
    }
    public IDColumn cResourceID() {
        return ResourceID;
    }
    public StringColumn cInstallPath() {
        return InstallPath;
    }
    public IDColumn cInstalledComponentID() {
        return InstalledComponentID;
    }
	
    /** Constructs a new Table with the specified alias. */
    public PersistentInstalledResourceTable(String alias) {
        super(alias);
        addColumn(ResourceID);
        addColumn(InstallPath);
        addColumn(InstalledComponentID);
    }
    /** Constructs the default Table without an alias. */
    private PersistentInstalledResourceTable() {
        this(null);
    }

    /**
     * Retrieve a PersistentInstalledResource object from the specified result set.
     *
     * @param   inRS  The result set to retrieve from.
     * @throws  ClassMapException if an error occurs instantiating the object.
     * @throws  SQLException if an error occurs retrieving a column value.
     */
    public PersistentInstalledResource retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        return (PersistentInstalledResource) retrieveObjectFrom(inRS);
    }


    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        // Builds a new table on every call, unlike instance(), which shares DEFAULT.
        return new PersistentInstalledResourceTable(alias);
    }
}

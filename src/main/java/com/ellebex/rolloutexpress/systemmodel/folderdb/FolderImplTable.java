package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class FolderImplTable provides the ability to manage persistence for
 * a single FolderImpl object.  FolderImpl is an implementation class
 * for a Folder object.  The object is highly restricted in its usage,
 * and should only be used directly within the Persistence Subsystem.
 *
 * @see Table
 * @see com.ellebex.rolloutexpress.persist
 */
public class FolderImplTable extends Table implements StandardObjectTable
{
    private static final long serialVersionUID = 9203965285912309141L;

    // -----------------------------------------------------------------
    // Table Columns
    // -----------------------------------------------------------------
    
    /** The full path string for this folder */
    public final transient StringColumn FullPathString =
        new StringColumn( this, "FullPathString" );
    
    /** Long text description */
    public final transient StringColumn Description =
        new StringColumn( this, "Description" );
    
    /**
     * The pluginID corresponding to the true owner of the folder within the
     * system.
     */
    public final transient IDColumn PluginID =
        new IDColumn( this, "PluginID" );
    
    /**
     * Group ID of this folder.
     */
    public final transient IDColumn GroupID =
        new IDColumn( this, "GroupID" );

    /** The ID of the parent folder for this folder.  */
    public final transient IDColumn ParentFolderID =
        new IDColumn( this, "ParentFolderID" );

    /**
     * The is the name of this particular folder without any additional path
     * information.
     */
    public final transient StringColumn Name =
        new StringColumn( this, "Name" );

    // -----------------------------------------------------------------
    // Implement StandardObjectTable
    // -----------------------------------------------------------------

    public Class getJavaClass()
    {
        return FolderImpl.class;
    }

    public StringColumn cFullPathString()
    {
        return FullPathString;
    }

    public StringColumn cDescription()
    {
        return Description;
    }

    public IDColumn cPluginID()
    {
        return PluginID;
    }

    public IDColumn cGroupID()
    {
        return GroupID;
    }

    public IDColumn cParentFolderID()
    {
        return ParentFolderID;
    }

    public StringColumn cName()
    {
        return Name;
    }


    // -----------------------------------------------------------------
    // Constructor and Initializer
    // -----------------------------------------------------------------

    /**
     * Creates a new <code>FolderImplTable</code> instance with the given alias name.
     * The alias can be used to refer to a table by a different name inside
     * a given SQL statement. If not alias is specified (null) then the
     * default table name is used.
     *
     * @param alias     The alias name to refer to this table by.
     */
    public FolderImplTable( String alias )
    {
        // A null alias means the table uses its default name.
        super( alias );
        // Every column field declared above must also be registered here.
        addColumn(FullPathString);
        addColumn(Description);
        addColumn(PluginID);
        addColumn(GroupID);
        addColumn(ParentFolderID);
        addColumn(Name);
    }


    /**
     * Internal constructor requiring use of instance() method.
     *
     * @see #instance()
     * @see #instance(String)
     */
    private FolderImplTable( )
    {
        // The shared DEFAULT instance has no alias.
        this(null);
    }


    /** Default instance of table, access through instance() method */
    public static final FolderImplTable DEFAULT = new FolderImplTable();


    // -----------------------------------------------------------------
    // Table Methods
    // -----------------------------------------------------------------

    /**
     * Gets an object from this table's object data in a result set.
     *
     * @param rs          Result set.
     * @return The loaded object.
     * @throws ClassMapException
     *     If data was invalid, needed to construct an object from the table.
     * @throws SQLException
     */
    public FolderImpl retrieveObject( ResultSet rs )
        throws ClassMapException, SQLException
    {
        // Throws ClassCastException if the row maps to a class other than FolderImpl.
        return (FolderImpl)retrieveObjectFrom( rs );
    }

    /**
     * Get the default instance of this table.
     *
     * @return The singleton instance of this table.
     */
    public Table instance()
    {
        // Always the one shared instance. Use instance(String) for a separately aliased copy.
        return DEFAULT;
    }


    /**
     * Create a new instance of this table having the given alias name.
     *
     * @return A new instance copy of our default table.
     */
    public Table instance( String alias )
    {
        // Each call creates a new table with its own column objects. This lets two aliases of the
        // table appear in one query.
        return new FolderImplTable( alias );
    }
}

package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Table holding the PersistentGrantedPermission objects, which link
 * permissions to the groups they are granted to.</p>
 *
 */
public class PersistentGrantedPermissionTable
    extends Table
{
    private static final long serialVersionUID = 7560001366166333888L;

    //
    // IDColumn definitions
    //
    /**
     * The accessor to access the Group column representing a Group property
     * of a PersistentGrantedPermission object.
     */
    public final transient IDColumn Group;
    public IDColumn cGroup()
    {
        return this.Group;
    }

    /**
     * The accessor to access the Permission column representing a
     * Permission property of a PersistentGrantedPermission object.
     */
    public final transient IDColumn Permission;
    public IDColumn cPermission()
    {
        return this.Permission;
    }

    /**
     * The default instance of a PersistentGrantedPermissionTable.
     */
    public static final PersistentGrantedPermissionTable DEFAULT =
        new PersistentGrantedPermissionTable();


    public Class getJavaClass()
    {
        return PersistentGrantedPermission.class;
    }

    /**
     * Creates a new PersistentGrantedPermissionTable.
     */
    public PersistentGrantedPermissionTable(String alias)
    {
        super( alias );
        // Each column is bound to the property of the same name on PersistentGrantedPermission.
        this.Group = new IDColumn( this, PersistentGrantedPermission.GROUP_PROPERTY );
        this.addColumn( this.Group );

        this.Permission =
            new IDColumn( this, PersistentGrantedPermission.PERMISSION_PROPERTY );
        this.addColumn( this.Permission );
    }

    private PersistentGrantedPermissionTable()
    {
        this( null );
    }

    /**
     * Convenience method to get a PersistentGrantedPermission object from a
     * result set from a query on this table.
     */
    public PersistentGrantedPermission retrieveObject(ResultSet inRS)
         throws ClassMapException, SQLException
    {
        return (PersistentGrantedPermission)retrieveObjectFrom(inRS);
    }

    public Table instance()
    {
        // Always the shared unaliased instance.
        return DEFAULT;
    }

    public Table instance( String alias )
    {
        // Each call builds a new table with its own columns under the given alias.
        return new PersistentGrantedPermissionTable( alias );
    }

}
// End PersistentGrantedPermissionTable.java

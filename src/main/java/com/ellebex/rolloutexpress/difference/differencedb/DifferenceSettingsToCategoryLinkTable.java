package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * Objects of this class are used to build query against the persistent
 * store.
 *
 */
public class DifferenceSettingsToCategoryLinkTable extends com.ellebex.rolloutexpress.systemmodel.catdb.CategoryLinkTable
{
    private static final long serialVersionUID = 3945899467218582484L;

    /**
     * Bound to this table instance. They are initialized right after super(alias) returns, so the
     * constructor body below sees them but the superclass constructor does not.
     */
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IDColumn    ChildID =
        new com.ellebex.rolloutexpress.persist.query.builder.IDColumn(this, "ChildID");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IDColumn    ParentID =
        new com.ellebex.rolloutexpress.persist.query.builder.IDColumn(this, "ParentID");

    /**
     * Shared table with a null alias. It is returned by instance(), and
     * DifferenceSettingsToCategoryLink's ID factory registers it with
     * DifferenceSettingsTable.DEFAULT.
     */
    public static final DifferenceSettingsToCategoryLinkTable DEFAULT = new DifferenceSettingsToCategoryLinkTable();

   /**
    * Return the object class that this table maps
    **/
    public Class
    getJavaClass()
    {
        return DifferenceSettingsToCategoryLink.class;
    }

   /**
    * Return the column that corresponds to the ChildID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IDColumn
    cChildID()
    {
        return this.ChildID;
    }

   /**
    * Return the column that corresponds to the ParentID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IDColumn
    cParentID()
    {
        return this.ParentID;
    }


   /**
    * This constructor is used by <code>DEFAULT</code>.
    **/
    public
    DifferenceSettingsToCategoryLinkTable(String 	alias)
    {
        super(alias);
        this.addColumn(this.ChildID);
        this.addColumn(this.ParentID);
    }

    private
    DifferenceSettingsToCategoryLinkTable()
    {
        this(null);
    }

   /**
    * Retrieves an object from a JDBC result set.
    **/
    public DifferenceSettingsToCategoryLink
    retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // Throws ClassCastException if the row maps to anything other than a
        // DifferenceSettingsToCategoryLink.
        return (DifferenceSettingsToCategoryLink)this.retrieveObjectFrom(inRS);
    }

    public Table instance() { return DEFAULT; }
    /**
     * Each call builds a new table with its own column objects.
     */
    public Table instance(String  alias) {return new DifferenceSettingsToCategoryLinkTable(alias);}
}

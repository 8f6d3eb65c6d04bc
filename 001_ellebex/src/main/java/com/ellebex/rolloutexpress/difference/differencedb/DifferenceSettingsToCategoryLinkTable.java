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

    static Class  differenceSettingsToCategoryLinkClass;

   /**
    * Return the object class that this table maps
    **/
    public Class
    getJavaClass()
    {
        // Lazy, unsynchronized cache; a racing first call only repeats the Class.forName lookup.
        return (differenceSettingsToCategoryLinkClass == null) ? (differenceSettingsToCategoryLinkClass = loadClass("com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsToCategoryLink")) : differenceSettingsToCategoryLinkClass;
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

   /**
    * Convenience internal routine to load a class by name and
    * rethrow any <code>ClassNotFoundException</code> as a
    * <code>NoClassDefFoundError</code>.
    *
    * @param inName class name to load
    * @return Class loaded
    */
    static Class
    loadClass(String  inName)
    {
        try
        {
            return Class.forName(inName);
        }
        catch (ClassNotFoundException  e)
        {
            // Unchecked, so callers need no throws clause. The cause keeps the original exception,
            // and the cast is needed because initCause returns Throwable.
            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(e);
        }
    }
}

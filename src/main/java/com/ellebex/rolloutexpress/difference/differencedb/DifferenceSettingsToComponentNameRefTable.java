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
public class DifferenceSettingsToComponentNameRefTable extends com.ellebex.rolloutexpress.persist.util.NameRefTable
{
    private static final long serialVersionUID = -7838739741947745749L;

    /**
     * Column objects bound to this table instance. They are initialized right after super(alias)
     * returns, so the constructor body registers them non-null while the superclass constructor
     * would still see null.
     */
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn    ChildName =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "ChildName");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IDColumn    ParentID =
        new com.ellebex.rolloutexpress.persist.query.builder.IDColumn(this, "ParentID");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn    ChildPath =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "ChildPath");

    /**
     * Shared table with a null alias. It is built when the class is initialized and returned by
     * every instance() call.
     */
    public static final DifferenceSettingsToComponentNameRefTable DEFAULT = new DifferenceSettingsToComponentNameRefTable();

   /**
    * Return the object class that this table maps
    **/
    public Class
    getJavaClass()
    {
        return DifferenceSettingsToComponentNameRef.class;
    }

   /**
    * Return the column that corresponds to the ChildName field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cChildName()
    {
        return this.ChildName;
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
    * Return the column that corresponds to the ChildPath field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cChildPath()
    {
        return this.ChildPath;
    }


   /**
    * This constructor is used by <code>DEFAULT</code>.
    **/
    public
    DifferenceSettingsToComponentNameRefTable(String 	alias)
    {
        super(alias);
        // Registers all three column fields; a column left out of this list is not registered with
        // the table.
        this.addColumn(this.ChildName);
        this.addColumn(this.ParentID);
        this.addColumn(this.ChildPath);
    }

    private
    DifferenceSettingsToComponentNameRefTable()
    {
        this(null);
    }

   /**
    * Retrieves an object from a JDBC result set.
    **/
    public DifferenceSettingsToComponentNameRef
    retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // Throws ClassCastException if the row maps to anything other than a
        // DifferenceSettingsToComponentNameRef.
        return (DifferenceSettingsToComponentNameRef)this.retrieveObjectFrom(inRS);
    }

    public Table instance() { return DEFAULT; }
    /**
     * Builds a new table with fresh column objects on each call, so aliases never share columns.
     */
    public Table instance(String  alias) {return new DifferenceSettingsToComponentNameRefTable(alias);}
}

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
public class DifferenceSettingsTable extends com.ellebex.rolloutexpress.persist.query.builder.VersionedTable
{
    private static final long serialVersionUID = -1915444411362334992L;

    /**
     * Each column is bound to this table instance when it is built, so every aliased copy made by
     * instance(String) carries its own column objects. These initializers run right after
     * super(alias) returns and before the constructor body, so the addColumn calls below see them
     * non-null, while the superclass constructor would still see null. They are transient, so Java
     * serialization of the table leaves them out.
     */
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     DstCleanup                    =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "DstCleanup");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     SrcDir                        =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "SrcDir");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     Name                          =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "Name");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn    DstUseSrcC                    =
        new com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn(this, "DstUseSrcC");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     SrcHostID                     =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "SrcHostID");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn    FollowSymlinks                =
        new com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn(this, "FollowSymlinks");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IntColumn        TimeoutSecs                   =
        new com.ellebex.rolloutexpress.persist.query.builder.IntColumn(this, "TimeoutSecs");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     DstHostSetID                  =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "DstHostSetID");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IntColumn        DiffStyle                     =
        new com.ellebex.rolloutexpress.persist.query.builder.IntColumn(this, "DiffStyle");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn    IncludeSubdirectories         =
        new com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn(this, "IncludeSubdirectories");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IDColumn         InstalledComponentID          =
        new com.ellebex.rolloutexpress.persist.query.builder.IDColumn(this, "InstalledComponentID");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     SrcCleanup                    =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "SrcCleanup");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     DstPrepare                    =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "DstPrepare");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     IgnorePaths                   =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "IgnorePaths");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IntColumn        DiffLevel                     =
        new com.ellebex.rolloutexpress.persist.query.builder.IntColumn(this, "DiffLevel");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     DstDir                        =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "DstDir");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.IntColumn        DiffScope                     =
        new com.ellebex.rolloutexpress.persist.query.builder.IntColumn(this, "DiffScope");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     SrcPrepare                    =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "SrcPrepare");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn    UseMiniPlans                  =
        new com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn(this, "UseMiniPlans");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     Description                   =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "Description");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn    DstUseSrcP                    =
        new com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn(this, "DstUseSrcP");
    public final transient com.ellebex.rolloutexpress.persist.query.builder.StringColumn     DstHostID                     =
        new com.ellebex.rolloutexpress.persist.query.builder.StringColumn(this, "DstHostID");

    /**
     * Shared table with a null alias, built through the private constructor when the class is
     * initialized; instance() always returns this same object.
     */
    public static final DifferenceSettingsTable DEFAULT = new DifferenceSettingsTable();

   /**
    * Return the object class that this table maps
    **/
    public Class
    getJavaClass()
    {
        return DifferenceSettings.class;
    }

   /**
    * Return the column that corresponds to the DstCleanup field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDstCleanup()
    {
        return this.DstCleanup;
    }

   /**
    * Return the column that corresponds to the SrcDir field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cSrcDir()
    {
        return this.SrcDir;
    }

   /**
    * Return the column that corresponds to the Name field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cName()
    {
        return this.Name;
    }

   /**
    * Return the column that corresponds to the DstUseSrcC field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn
    cDstUseSrcC()
    {
        return this.DstUseSrcC;
    }

   /**
    * Return the column that corresponds to the SrcHostID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cSrcHostID()
    {
        return this.SrcHostID;
    }

   /**
    * Return the column that corresponds to the FollowSymlinks field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn
    cFollowSymlinks()
    {
        return this.FollowSymlinks;
    }

   /**
    * Return the column that corresponds to the TimeoutSecs field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IntColumn
    cTimeoutSecs()
    {
        return this.TimeoutSecs;
    }

   /**
    * Return the column that corresponds to the DstHostSetID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDstHostSetID()
    {
        return this.DstHostSetID;
    }

   /**
    * Return the column that corresponds to the DiffStyle field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IntColumn
    cDiffStyle()
    {
        return this.DiffStyle;
    }

   /**
    * Return the column that corresponds to the IncludeSubdirectories field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn
    cIncludeSubdirectories()
    {
        return this.IncludeSubdirectories;
    }

   /**
    * Return the column that corresponds to the InstalledComponentID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IDColumn
    cInstalledComponentID()
    {
        return this.InstalledComponentID;
    }

   /**
    * Return the column that corresponds to the SrcCleanup field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cSrcCleanup()
    {
        return this.SrcCleanup;
    }

   /**
    * Return the column that corresponds to the DstPrepare field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDstPrepare()
    {
        return this.DstPrepare;
    }

   /**
    * Return the column that corresponds to the IgnorePaths field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cIgnorePaths()
    {
        return this.IgnorePaths;
    }

   /**
    * Return the column that corresponds to the DiffLevel field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IntColumn
    cDiffLevel()
    {
        return this.DiffLevel;
    }

   /**
    * Return the column that corresponds to the DstDir field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDstDir()
    {
        return this.DstDir;
    }

   /**
    * Return the column that corresponds to the DiffScope field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.IntColumn
    cDiffScope()
    {
        return this.DiffScope;
    }

   /**
    * Return the column that corresponds to the SrcPrepare field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cSrcPrepare()
    {
        return this.SrcPrepare;
    }

   /**
    * Return the column that corresponds to the UseMiniPlans field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn
    cUseMiniPlans()
    {
        return this.UseMiniPlans;
    }

   /**
    * Return the column that corresponds to the Description field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDescription()
    {
        return this.Description;
    }

   /**
    * Return the column that corresponds to the DstUseSrcP field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn
    cDstUseSrcP()
    {
        return this.DstUseSrcP;
    }

   /**
    * Return the column that corresponds to the DstHostID field.
    * @return a column object
    */
    public com.ellebex.rolloutexpress.persist.query.builder.StringColumn
    cDstHostID()
    {
        return this.DstHostID;
    }


   /**
    * This constructor is used by <code>DEFAULT</code>.
    **/
    public
    DifferenceSettingsTable(String 	alias)
    {
        // The alias is null for DEFAULT and the caller's value for instance(String).
        super(alias);
        // Registers every column field with the table. A column field declared above but left out
        // of this list is not registered.
        this.addColumn(this.DstCleanup);
        this.addColumn(this.SrcDir);
        this.addColumn(this.Name);
        this.addColumn(this.DstUseSrcC);
        this.addColumn(this.SrcHostID);
        this.addColumn(this.FollowSymlinks);
        this.addColumn(this.TimeoutSecs);
        this.addColumn(this.DstHostSetID);
        this.addColumn(this.DiffStyle);
        this.addColumn(this.IncludeSubdirectories);
        this.addColumn(this.InstalledComponentID);
        this.addColumn(this.SrcCleanup);
        this.addColumn(this.DstPrepare);
        this.addColumn(this.IgnorePaths);
        this.addColumn(this.DiffLevel);
        this.addColumn(this.DstDir);
        this.addColumn(this.DiffScope);
        this.addColumn(this.SrcPrepare);
        this.addColumn(this.UseMiniPlans);
        this.addColumn(this.Description);
        this.addColumn(this.DstUseSrcP);
        this.addColumn(this.DstHostID);
    }

    /**
     * Used only to build DEFAULT, which is why it passes a null alias.
     */
    private
    DifferenceSettingsTable()
    {
        this(null);
    }

   /**
    * Retrieves an object from a JDBC result set.
    **/
    public DifferenceSettings
    retrieveObject(ResultSet inRS)
        throws ClassMapException, SQLException
    {
        // The cast throws ClassCastException if the superclass returns anything other than a
        // DifferenceSettings for this row.
        return (DifferenceSettings)this.retrieveObjectFrom(inRS);
    }

    /**
     * instance() returns the one shared DEFAULT. instance(String) builds a fresh table with its
     * own column objects on every call, so two aliases of this table in one query never share
     * columns.
     */
    public Table instance() { return DEFAULT; }
    public Table instance(String  alias) {return new DifferenceSettingsTable(alias);}
}

/*
 * Describes the database table that maps rows to ComponentImpl objects for the query builder. Each
 * public transient field is a typed column bound to this table by its column name, and each cX
 * accessor returns that same field. The aliased constructor registers all 21 columns with
 * addColumn. DEFAULT is the shared instance with a null alias, returned by instance();
 * instance(alias) builds a fresh table whose columns belong to that alias. retrieveObject turns
 * one ResultSet row into a ComponentImpl through the inherited retrieveObjectFrom.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.BooleanColumn;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StandardObjectTable;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderObjectTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  This class represents the database table for ComponentImpl and
 *  maps its rows to ComponentImpl objects.
 *
 *
 */
public class ComponentImplTable extends VersionedTable
        implements StandardObjectTable, FolderObjectTable   {
    /**
     * Fixes the serialized class identifier; the columns are transient, so they are left out of
     * this object's Java serialization.
     */
    private static final long serialVersionUID = 8084681777779649951L;

    /**
     * These field initializers run after super(aliasName) and before the constructor body, so
     * every column exists by the time addColumn is called.
     */
    public final transient StringColumn LocalLimitToHostSet =
       new StringColumn( this, "LocalLimitToHostSet" );
    public final transient StringColumn HostType =
       new StringColumn( this, "HostType" );
    public final transient StringColumn Author =
       new StringColumn( this, "Author" );
    public final transient StringColumn Label =
       new StringColumn( this, "Label" );
    public final transient StringColumn SourceInfoRawString =
       new StringColumn( this, "SourceInfoRawString" );
    public final transient IDColumn PathID =
       new IDColumn( this, "PathID" );
    public final transient EnumColumn Modifier =
       new EnumColumn( this, "Modifier" );
    public final transient StringColumn Description =
       new StringColumn( this, "Description" );
    public final transient StringColumn Platform =
       new StringColumn( this, "Platform" );
    public final transient StringColumn Name =
       new StringColumn( this, "Name" );
    public final transient StringColumn LocalInstallPath =
       new StringColumn( this, "LocalInstallPath" );
    public final transient StringColumn XMLContent =
       new StringColumn( this, "XMLContent" );
    public final transient IDColumn SourceInfoRawHostID =
       new IDColumn( this, "SourceInfoRawHostID" );
    public final transient EnumColumn AccessMode =
       new EnumColumn( this, "AccessMode" );
    public final transient IDColumn PluginID =
       new IDColumn( this, "PluginID" );
    public final transient StringColumn IgnorePaths =
       new StringColumn( this, "IgnorePaths" );
    public final transient StringColumn ExtendsTypeName =
       new StringColumn( this, "ExtendsTypeName" );
    public final transient BooleanColumn IsSimpleComponent =
       new BooleanColumn( this, "IsSimpleComponent" );
    public final transient BooleanColumn ConfigTemplateIsValidated =
       new BooleanColumn( this, "ConfigTemplateIsValidated" );
    public final transient IDColumn LocalResourceID =
       new IDColumn( this, "LocalResourceID" );
    public final transient StringColumn SoftwareVendor =
       new StringColumn( this, "SoftwareVendor" );

    /**
     * Built through the private no-arg constructor, so it carries a null alias.
     */
    public final static ComponentImplTable DEFAULT =
            new ComponentImplTable();

    /**
     * Names the class that mapped rows become, matching the cast in retrieveObject.
     */
    public Class getJavaClass() {
        return ComponentImpl.class;
    }

    /**
     * Accessors return the same column objects as the public fields; in an aliased instance they
     * are that instance's own columns.
     */
    public StringColumn cLocalLimitToHostSet() {
        return LocalLimitToHostSet;
    }

    public StringColumn cHostType() {
        return HostType;
    }

    public StringColumn cAuthor() {
        return Author;
    }

    public StringColumn cLabel() {
        return Label;
    }

    public StringColumn cSourceInfoRawString() {
        return SourceInfoRawString;
    }

    public IDColumn cPathID() {
        return PathID;
    }

    public EnumColumn cModifier() {
        return Modifier;
    }

    public StringColumn cDescription() {
        return Description;
    }

    public StringColumn cPlatform() {
        return Platform;
    }

    public StringColumn cName() {
        return Name;
    }

    public StringColumn cLocalInstallPath() {
        return LocalInstallPath;
    }

    public StringColumn cXMLContent() {
        return XMLContent;
    }

    public IDColumn cSourceInfoRawHostID() {
        return SourceInfoRawHostID;
    }

    public EnumColumn cAccessMode() {
        return AccessMode;
    }

    public IDColumn cPluginID() {
        return PluginID;
    }

    public StringColumn cIgnorePaths() {
        return IgnorePaths;
    }

    public StringColumn cExtendsTypeName() {
        return ExtendsTypeName;
    }

    public BooleanColumn cIsSimpleComponent() {
        return IsSimpleComponent;
    }

    public BooleanColumn cConfigTemplateIsValidated() {
        return ConfigTemplateIsValidated;
    }

    public IDColumn cLocalResourceID() {
        return LocalResourceID;
    }

    public StringColumn cSoftwareVendor() {
        return SoftwareVendor;
    }


    /**
     * Binds the table to the given alias through VersionedTable and then registers each column. A
     * new column field needs an addColumn call here as well as an accessor.
     */
    public ComponentImplTable (String aliasName) {
        super( aliasName );

        addColumn( LocalLimitToHostSet );
        addColumn( HostType );
        addColumn( Author );
        addColumn( Label );
        addColumn( SourceInfoRawString );
        addColumn( PathID );
        addColumn( Modifier );
        addColumn( Description );
        addColumn( Platform );
        addColumn( Name );
        addColumn( LocalInstallPath );
        addColumn( XMLContent );
        addColumn( SourceInfoRawHostID );
        addColumn( AccessMode );
        addColumn( PluginID );
        addColumn( IgnorePaths );
        addColumn( ExtendsTypeName );
        addColumn( IsSimpleComponent );
        addColumn( ConfigTemplateIsValidated );
        addColumn( LocalResourceID );
        addColumn( SoftwareVendor );
    }

    /**
     * Private, so code outside the class gets the unaliased table only through DEFAULT or
     * instance().
     */
    private ComponentImplTable () {
        this( null );
    }

    public ComponentImpl retrieveObject(ResultSet inRS)
        throws ClassMapException,
               SQLException {
        // The cast expects retrieveObjectFrom to build a ComponentImpl for this table; any other
        // type would throw ClassCastException here.
        return (ComponentImpl)retrieveObjectFrom( inRS );
    }

    public Table instance() {
        // Always returns the shared unaliased instance, never a new one.
        return DEFAULT;
    }

    public Table instance(String aliasName) {
        // Each call creates a new table with its own column objects tied to aliasName.
        return new ComponentImplTable( aliasName );
    }
}

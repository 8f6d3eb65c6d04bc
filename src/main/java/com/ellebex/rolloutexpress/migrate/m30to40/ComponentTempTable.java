/*
 * Maps the 3.0 RT_COMPONENT table for the 3.0-to-4.0 migration. Each column is an anonymous
 * subclass that supplies its physical name, and the constructor registers them all. Query helpers
 * build selects and conditions over those columns. ComponentInfo runs selectByID and checks the
 * two interface constants, and ComponentTransformMigrator selects CompID through the shared
 * DEFAULT instance.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;

/**
 * This is the persistent representation of the 3.0 rt_component table.
 */
class ComponentTempTable extends Table {
    
    /**
     * Returns null, so no Java class is tied to rows of this table; ComponentInfo reads rows
     * column by column through retrieveValue instead.
     */
    public Class getJavaClass() {
	return null;
    }

    /**
     * The constructor string is the logical column name, while the overridden getColumnName gives
     * the physical name used in SQL.
     */
    public final transient StringColumn VarSettings = new StringColumn(this, "VarSettings") {
            public String getColumnName() { return "C_VAR_SETTINGS"; }
	};

    public final transient StringColumn DefaultInstallPath = new StringColumn(this, "DefaultInstallPath") {
            public String getColumnName() { return "C_DEFAULT_INSTALL_PATH"; }
	};

    public final transient StringColumn DefaultInstallUser = new StringColumn(this, "DefaultInstallUser") {
            public String getColumnName() { return "C_DEFAULT_INSTALL_USER"; }
	};

    public final transient StringColumn DefaultInstallGroup = new StringColumn(this, "DefaultInstallGroup") {
            public String getColumnName() { return "C_DEFAULT_INSTALL_GROUP"; }
	};
    
    /**
     * OBJECTID is compared with compID.toString() in selectByID and is also selected as the
     * subquery in ComponentTransformMigrator.
     */
    public final transient StringColumn CompID = new StringColumn(this, "CompID"){
            public String getColumnName() { return "OBJECTID"; }
        };

    public final transient StringColumn ImplementsList = new StringColumn(this, "ImplementsList"){
            public String getColumnName() { return "C_IMPLEMENTS_LIST"; }
        };

    public final transient StringColumn Name = new StringColumn(this, "Name"){
            public String getColumnName() { return "C_NAME"; }
        };

    /**
     * Version is an integer column; ComponentInfo wraps the value it retrieves in a VersionNumber.
     */
    public final transient IntColumn Version = new IntColumn(this, "Version")
	{
	    public String getColumnName() { return "VERSION"; }
	};

    /**
     * Both interface names are matched as bracketed substrings of C_IMPLEMENTS_LIST, by LIKE
     * patterns here and by indexOf in ComponentInfo.
     */
    static final String SYSTEM_SERVICE_INTERFACE = "[SystemService]";
    static final String RESOURCE_HANDLER_INTERFACE = "[ResourceHandler]";


    public ComponentTempTable(String alias) {
	super(alias);

	// Registers all eight declared columns with the table.
	addColumn(VarSettings);
	addColumn(DefaultInstallPath);
	addColumn(DefaultInstallUser);
	addColumn(DefaultInstallGroup);
	addColumn(CompID);
	addColumn(ImplementsList);
	addColumn(Name);
	addColumn(Version);
    }


    /**
     * Selects the seven fields the ComponentInfo constructor reads, joining two select lists, for
     * the row whose OBJECTID equals the ID's string form.
     */
    public Select selectByID(ComponentID compID) {
	return select(sList(VarSettings,
			    DefaultInstallPath,
			    DefaultInstallUser,
			    DefaultInstallGroup).add(
						     sList(ImplementsList,
							   Name,
							   Version)),
		      where(equals(CompID, compID.toString())));
    }


    /**
     * Returns the name and version of each component whose implements list contains
     * "[ResourceHandler]".
     */
    public Select selectResourceHandlerNamesAndVersions() {
	return select(sList(Name, Version),
		      where(isResourceHandler()));
    }


    public WhereClause whereIsSystemService() {
	return where(isSystemService());
    }


    /**
     * Returns a conditional expression such that the expression
     * will be true for components that represent system services
     * or resource handlers.
     */
    public ConditionalExpression isSystemService() {
	// For example, an ImplementsList of "[ResourceHandler]" satisfies the first branch, and
	// "[Foo][SystemService]" satisfies the LIKE pattern "%[SystemService]%".
	return or(isResourceHandler(),
		  like(ImplementsList, "%" +
		       SYSTEM_SERVICE_INTERFACE + "%"));
    }


    /**
     * Returns a conditional expression such that the expression
     * will be true for components that represent resource handlers.
     */
    public ConditionalExpression isResourceHandler() {
	return like(ImplementsList, "%" +
		    RESOURCE_HANDLER_INTERFACE + "%");
    }



    //----- ---------- Object Management Methods ---------------
    //--------------------------------------------------------
    private ComponentTempTable() {
	// A null alias makes this the plain, unaliased form of the table.
	this(null);
    }

    /**
     * Shared instance that ComponentInfo, ComponentTransformMigrator and instance() all use.
     */
    public static final ComponentTempTable DEFAULT = new ComponentTempTable();

    public Table instance() {
	return DEFAULT;
    }

    /**
     * Unlike instance(), which returns the shared DEFAULT, each call builds a new table with the
     * given alias.
     */
    public Table instance(String alias) {
	return new ComponentTempTable(alias);
    }

    public String getTableName() {
	return "RT_COMPONENT";
    }

    /**
     * All three permission checks are empty and do nothing.
     */
    public void checkReadPermission() {}
    public void checkWritePermission() {}
    public void checkDeletePermission() {}
}

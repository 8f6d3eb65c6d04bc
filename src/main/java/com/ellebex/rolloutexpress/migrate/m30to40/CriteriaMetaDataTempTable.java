/*
 * Maps two columns of the 3.0 RT_CRITERIA table for the migration. It follows the pattern of
 * ComponentTempTable: anonymous columns supply physical names, and the constructor registers them.
 * DEFAULT is the shared unaliased instance.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

public class CriteriaMetaDataTempTable extends Table {

    /**
     * Returns null, so no Java class is tied to rows of this table.
     */
    public Class getJavaClass() {
	return null;
    }

    /**
     * The logical name CriteriaID maps to the physical OBJECTID column.
     */
    public final transient StringColumn CriteriaID = new StringColumn(this, "CriteriaID") {
            public String getColumnName() { return "OBJECTID"; }
	};

    public final transient StringColumn Hosts = new StringColumn(this, "Hosts"){
            public String getColumnName() { return "C_HOSTS"; }
        };


    public CriteriaMetaDataTempTable(String alias) {
	super(alias);

	addColumn(CriteriaID);
	addColumn(Hosts);
    }

    private CriteriaMetaDataTempTable() {
	this(null);
    }

    /**
     * Built through the private constructor with a null alias.
     */
    public static final CriteriaMetaDataTempTable DEFAULT = new CriteriaMetaDataTempTable();

    public Table instance() {
	return DEFAULT;
    }

    public Table instance(String alias) {
	return new CriteriaMetaDataTempTable(alias);
    }

    public String getTableName() {
	return "RT_CRITERIA";
    }

    /**
     * All three permission checks are empty and do nothing.
     */
    public void checkReadPermission() {}
    public void checkWritePermission() {}
    public void checkDeletePermission() {}
}

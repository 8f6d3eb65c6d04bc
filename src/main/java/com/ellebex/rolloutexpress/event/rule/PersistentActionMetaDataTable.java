package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;

/**
 * Persistent table for storing action definitions.
 *
 * @tmg-persistToTable name="PersistentActionMetaData"
 * @tmg-useColumn name="EmailAddress"
 * @tmg-useColumn name="ActionType"
 */
public class PersistentActionMetaDataTable extends Table {
    private static final long serialVersionUID = -4261485270628404220L;

    /**
     * @tmg-useColumn use="EmailAddress"
     */
    public final transient StringColumn EmailAddress = new StringColumn(this, "EmailAddress");

    /**
     * @tmg-useColumn use="ActionType"
     */
    public final transient StringColumn ActionType = new StringColumn(this, "ActionType");

    /**
     * The default action table instance.
     */
    public static final PersistentActionMetaDataTable DEFAULT =
	new PersistentActionMetaDataTable();

    public Class getJavaClass() {
        return PersistentActionMetaData.class; }

    public StringColumn cEmailAddress() { return EmailAddress; }
    public StringColumn cActionType() { return ActionType; }

    /**
     * Create the table with the given alias.
     *
     * @param tableAlias	The alias for the table.
     */
    public PersistentActionMetaDataTable(String tableAlias) {
	// Column fields are initialized before this body runs, so addColumn never receives null.
	// Columns are registered in the order EmailAddress, then ActionType.
	super(tableAlias);

	addColumn(EmailAddress);
	addColumn(ActionType);
    }

    /**
     * Create the table, with the normal table alias.
     */
    private PersistentActionMetaDataTable() {
	// Builds the table with a null alias; used only for the shared DEFAULT instance.
	this(null);
    }

    // Retrieve a PersistentActionMetaData object from the provided result set
    public PersistentActionMetaData retrieveObject(ResultSet inRS)
        throws com.ellebex.rolloutexpress.persist.map.exception.ClassMapException,
        java.sql.SQLException {
      // The cast assumes the row maps to PersistentActionMetaData.
      return (PersistentActionMetaData)retrieveObjectFrom(inRS);
    } // PersistentActionMetaData retrieveObject()

    /**
     * instance() returns the shared DEFAULT, while instance(alias) builds a new table for each
     * alias.
     */
    public Table instance() { return DEFAULT; }
    public Table instance( String alias ) {
        return new PersistentActionMetaDataTable(alias); }
}

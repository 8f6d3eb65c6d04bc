/*
 * Maps the eight PluginImpl columns into a query-builder table and turns result-set rows back into
 * PluginImpl objects. The constructor creates each column bound to this table, then registers it
 * with addColumn. DEFAULT is the shared unaliased instance, used for example to register the
 * by-name plugin cache on its Name column. instance(alias) gives a separate table for queries that
 * need another alias.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Column mapping for PluginImpl rows. Each column is a public field, and its cX accessor returns
 * the same object.
 */
public class PluginImplTable extends Table {
	private static final long serialVersionUID = -3696442793188946611L;

	/**
	 * The column fields are final and set once in the constructor; transient keeps them out of the
	 * serialized form.
	 */
	public final transient StringColumn MenuOrder;
	public final transient StringColumn ToolTip;
	public final transient StringColumn CertificateType;
	public final transient StringColumn Description;
	public final transient IntColumn Version;
	public final transient StringColumn MenuItem;
	public final transient StringColumn Name;
	public final transient StringColumn Vendor;

	// PluginImplTable instance
	public static final PluginImplTable DEFAULT = new PluginImplTable();

	public Class getJavaClass() {
		return PluginImpl.class;
	}
	public StringColumn cMenuOrder() {
		return MenuOrder;
	}

	public StringColumn cToolTip() {
		return ToolTip;
	}

	public StringColumn cCertificateType() {
		return CertificateType;
	}

	public StringColumn cDescription() {
		return Description;
	}

	public IntColumn cVersion() {
		return Version;
	}

	public StringColumn cMenuItem() {
		return MenuItem;
	}

	public StringColumn cName() {
		return Name;
	}

	public StringColumn cVendor() {
		return Vendor;
	}

	/**
	 * DEFAULT passes a null alias; any other alias builds a separate instance with the same
	 * columns.
	 */
	public PluginImplTable(String alias) {
		// Columns are created only after super(alias), so each one is bound to this instance and
		// its alias.
		super(alias);
		this.MenuOrder = new StringColumn(this, "MenuOrder");
		this.ToolTip = new StringColumn(this, "ToolTip");
		this.CertificateType = new StringColumn(this, "CertificateType");
		this.Description = new StringColumn(this, "Description");
		this.Version = new IntColumn(this, "Version");
		this.MenuItem = new StringColumn(this, "MenuItem");
		this.Name = new StringColumn(this, "Name");
		this.Vendor = new StringColumn(this, "Vendor");

		addColumn(MenuOrder);
		addColumn(ToolTip);
		addColumn(CertificateType);
		addColumn(Description);
		addColumn(Version);
		addColumn(MenuItem);
		addColumn(Name);
		addColumn(Vendor);
	}

	private PluginImplTable() {
		this(null);
	}

	public PluginImpl retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
		return (PluginImpl)retrieveObjectFrom(inRS);
	}

	/**
	 * Always returns the shared DEFAULT, whatever this object's alias is.
	 */
	public Table instance() {
		return DEFAULT;
	}

	/**
	 * Unlike instance(), each call builds a new table with its own column objects, so two calls
	 * never share columns.
	 */
	public Table instance(String alias) {
		return new PluginImplTable(alias);
	}
}

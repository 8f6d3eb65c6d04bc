/*
 * Maps the two-column folder-to-folder link table to FolderToFolderLink objects for the query
 * builder. Each instance registers its ParentID and ChildID columns under an optional alias.
 * DEFAULT is the shared unaliased instance, and instance(alias) builds fresh aliased copies so the
 * table can appear more than once in one query.
 */
package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FolderToFolderLinkTable extends LinkTable {
	private static final long serialVersionUID = 4492765520085630881L;

	public final transient IDColumn ParentID  = new IDColumn(this, "ParentID");
	public final transient IDColumn ChildID  = new IDColumn(this, "ChildID");

	public Class getJavaClass() {
		return FolderToFolderLink.class;
	}

	public static final FolderToFolderLinkTable DEFAULT = new FolderToFolderLinkTable();

	public IDColumn cParentID() {
		return ParentID;
	}

	public IDColumn cChildID() {
		return ChildID;
	}

	public FolderToFolderLinkTable(String alias) {
		super(alias);
		// Field initializers run after super(alias) returns, so both columns already exist when
		// they are registered here.
		addColumn(ParentID);
		addColumn(ChildID);
	}

	private FolderToFolderLinkTable() {
		this(null);
	}

	public FolderToFolderLink retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
		// The cast throws ClassCastException if the inherited mapper yields another type.
		return (FolderToFolderLink) retrieveObjectFrom(inRS);
	}
	public Table instance() {
		return DEFAULT;
	}
	public Table instance(String alias) {
		return new FolderToFolderLinkTable(alias);
	}
}

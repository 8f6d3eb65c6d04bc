package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Link table for folder-to-folder rows, with a ParentID and a ChildID column; retrieveObject maps
 * rows to FolderToFolderLink.
 */
public class FolderToFolderLinkTable extends LinkTable {

	public final transient IDColumn ParentID  = new IDColumn(this, "ParentID");
	public final transient IDColumn ChildID  = new IDColumn(this, "ChildID");

	public Class getJavaClass() {
		// The mapped class is looked up by name on first use and cached in a static field; a
		// racing second lookup just stores the same Class again.
		return folderToFolderLinkClass != null ? folderToFolderLinkClass :
			(folderToFolderLinkClass = classForName("com.ellebex.rolloutexpress.systemmodel.folderdb.FolderToFolderLink"));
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
		// Field initializers run before this body, so both columns already exist here; they are
		// added as ParentID, then ChildID.
		addColumn(ParentID);
		addColumn(ChildID);
	}

	private FolderToFolderLinkTable() {
		this(null);
	}

	public FolderToFolderLink retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
		return (FolderToFolderLink) retrieveObjectFrom(inRS);
	}
	public Table instance() {
		return DEFAULT;
	}
	public Table instance(String alias) {
		return new FolderToFolderLinkTable(alias);
	}
	static Class folderToFolderLinkClass;
	static Class classForName(String className) {
		try {
		    return Class.forName(className);
		} catch (ClassNotFoundException e) {
		    // A missing class is raised as an Error, with the ClassNotFoundException as its cause,
		    // so getJavaClass declares no checked exception.
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}

package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;

import java.util.Vector;

/**
 * This class is used to gather parameters associated with executing
 * the full path SQL clause.
 *
 */
class FullPathParams {

	/**
	 * The possible search modes.
	 */
	interface Type {
		/**
		 * The mode decides which getters return values. Only FOR_TABLES carries a table list, and
		 * only the two conditional modes give a where clause.
		 */
		public static final int FOR_FOLDER_CONDITIONAL     = 0;
		public static final int FOR_NON_FOLDER_CONDITIONAL = 1;
		public static final int FOR_TABLES                 = 2;
	}

	private int                            mType;
	private IDColumn                       mParentFolderIDColumn;
	private IDColumn                       mFolderObjIDColumn;
	private AndExp                         mAndExpr;
	private TableList                      mTableList;
	/**
	 * Table instances already appended to mTableList, kept so the same instance is never joined
	 * twice.
	 */
	private Vector                         mAddedTables = new Vector();

	/**
	 * Only the folder object column is checked for null here; the parent column may be null.
	 */
	public static FullPathParams forFolderConditional(IDColumn inParentFolderIDColumn,
											          IDColumn inFolderObjIDColumn) {
		return new FullPathParams(inParentFolderIDColumn, inFolderObjIDColumn);
	}

	public static FullPathParams forTableList(TableList inTableList) {
		return new FullPathParams(inTableList);
	}

	/**
	 * The path ID column is stored as the parent column. No folder object column is set, so
	 * getFolderObjIDColumn returns null in this mode.
	 */
	public static FullPathParams forNonFolderConditional(IDColumn inCPathIDColumn) {
		return new FullPathParams(inCPathIDColumn);
	}

	private FullPathParams(IDColumn inCPathIDColumn) {
		mParentFolderIDColumn = inCPathIDColumn;
		mType = Type.FOR_NON_FOLDER_CONDITIONAL;
	}

	/**
	 * No columns are set in this mode, so both column getters return null.
	 */
	private FullPathParams(TableList inTableList) {
		mTableList = inTableList;
		mType = Type.FOR_TABLES;
	}

	private FullPathParams(IDColumn inParentFolderIDColumn,
	                	   IDColumn inFolderObjIDColumn) {

	    //
	    // The folder object ID column is required for a
	    // folder search.
	    //
	    if (inFolderObjIDColumn == null) throw new NullPointerException();

		mParentFolderIDColumn = inParentFolderIDColumn;
		mFolderObjIDColumn    = inFolderObjIDColumn;
		mType                 = Type.FOR_FOLDER_CONDITIONAL;
	}

	/**
	 * Returns whether the current search is a folder search.
	 * This is the case for folder conditionals and table lists.
	 */
	public boolean getIsFolderSearch() {
		// Table-list mode counts as a folder search, so it adds the same tables a folder
		// conditional would.
		return (mType == Type.FOR_FOLDER_CONDITIONAL ||
			    mType == Type.FOR_TABLES);
	}

	/**
	 * Returns the <code>TableList</code> object containing all
	 * the tables that were needed to filter the operation.
	 */
	public TableList getTableList() {

		// Only table-list mode sets a list; the conditional modes throw here.
		if (mTableList == null) throw new NullPointerException();

		return mTableList;
	}

	/**
	 * Returns the <code>ConditionalExpression</code> that expresses
	 * the search criteria for the full path filter, or null if no
	 * condition was added.  Only valid if <code>gathersConditions</code>
	 * returns true.
	 */
	public ConditionalExpression getWhereCondition() {
		if (!this.gathersConditions()) throw new IllegalStateException();
		// Null when no condition was ever added.
		return mAndExpr;
	}

	/**
	 * Adds a <code>Table</code> to the end of the <code>TableList</code>
	 * that will be returned by this class, if a table list is being
	 * gathered.  A table that was already added is skipped.
	 */
	public void addTable(Table inTable) {

		// In conditional modes tables are silently dropped; only conditions are kept.
		if (mTableList != null) {
			for (int i=0; i<mAddedTables.size(); i++) {
				// Compared by identity, not equals: two separate instances with the same alias
				// would both be appended.
				if (inTable == mAddedTables.get(i)) return;
			}
			mAddedTables.add(inTable);
			mTableList = QueryBuilder.tList(mTableList, inTable);
		}
	}

	/**
	 * Adds a <code>ConditionalExpression</code> to the <code>AndExp</code>
	 * list that represents the full where clause that will be returned
	 * by this class.  This condition is only applied if the method
	 * <code>getWhereCondition</code> is used to get the where conditions.
	 */
	public void addAndExpr(ConditionalExpression inCondExpr) {
		// Created on first use, so a params object with no conditions keeps a null where clause.
		if (mAndExpr == null) {
			mAndExpr = QueryBuilder.and();
		}
		mAndExpr.add(inCondExpr);
	}

	/**
	 * Returns whether the value of the method <code>getWhereCondition</code>
	 * is valid.  This is the case for the types
	 * <code>Type.FOR_FOLDER_CONDITIONAL</code> and
	 * <code>Type.FOR_NON_FOLDER_CONDITIONAL</code>, but not for
	 * <code>Type.FOR_TABLES</code>.
	 */
	public boolean gathersConditions() {
		return (mType != Type.FOR_TABLES);
	}

	/**
	 * Returns the IDColumn for the parent of a folder or folder
	 * object.
	 */
	public IDColumn getParentFolderIDCol() {
		return mParentFolderIDColumn;
	}

	/**
	 * Returns the IDColumn of the folder object for a folder
	 * search.
	 */
	public IDColumn getFolderObjIDColumn() {
		return mFolderObjIDColumn;
	}
}

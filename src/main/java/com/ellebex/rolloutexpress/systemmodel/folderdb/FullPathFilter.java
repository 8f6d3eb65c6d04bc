package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.util.regex.GlobPattern;

/**
 * A filter that searches the full paths of objects.
 */
public class FullPathFilter extends QueryBuilder implements Cloneable {

	/**
	 * Shared static instances with fixed aliases; FullPathParams.addTable skips a repeat only when
	 * it gets the same instance, so these must stay singletons.
	 */
	private static final FolderSQLOps FOLDER_TABLE = new FolderSQLOps("folderT2");
	private static final FolderLinkSQLOps FOLDER_LINK_TABLE = new FolderLinkSQLOps("folderLinkT");

	private GlobPattern mPathFilter;
	private FolderID mSearchRoot;
	private boolean mRecursiveMode;

	// constructors
	public FullPathFilter() {
		// No root, no pattern and recursive mode is the combination gatherClauseData treats as "no
		// restriction".
		this(null, null, true);
	}

	public FullPathFilter(FolderID inSearchRoot,
					      GlobPattern inPathFilter,
					      boolean inRecursive) {
		setSearchRoot(inSearchRoot);
		setPathFilter(inPathFilter);
		setRecursiveMode(inRecursive);
	}

	/**
	 * Returns the path filter pattern that will be used for
	 * this search.
	 */
	public GlobPattern getPathFilter() {
		return mPathFilter;
	}

	/**
	 * Sets the pattern that will filter folders based on their
	 * full path.  The pattern will be matched against folder paths
	 * that are returned from this search.  If the recursive mode
	 * is set to true, then all objects that have full paths that
	 * match this pattern will be returned.  If the recursive mode
	 * is set to false, then this behavior will be overridden by
	 * the search root.
	 *
	 * @param inPathFilter a pattern that folder paths must match
	 *   to be returned in the search results.  A null value means
	 *   all paths match and allows an optimized search mode.
	 */
	public void setPathFilter(GlobPattern inPathFilter) {
		mPathFilter = inPathFilter;
	}

	/**
	 * Sets the root folder where this search will begin.
	 *
	 * Setting this value to null has different results depending
	 * whether the search is being performed in recursive mode or
	 * not.  If the search is in recursive mode, then the search
	 * object getter functions, will search across all objects
	 * in the repository.  On the other hand, if the search is not
	 * in recursive mode, then the search object getter functions
	 * behave as if the root folder was selected.
	 *
	 * @param inFolderID a folder id that will serve as the root
	 *   of the recursive search, or a null value if all objects
	 *   should be returned.
	 */
	public void setSearchRoot(FolderID inFolderID) {
		mSearchRoot = inFolderID;
	}

	/**
	 * Returns the root folder where this search will begin.
	 *
	 * The return value must be interpreted the same way as the
	 * value passed to setSearchRoot().
	 */
	public FolderID getSearchRoot() {
		return mSearchRoot;
	}

	/**
	 * Set whether this search will be recursive or not.
	 *
	 * If the mode is recursive, then the search returns a
	 * flat list of objects that reside anywhere beneath the
	 * search root.  If the mode is not recursive, then only
	 * objects that are directly contained in the search root
	 * folder are retrieved.
	 */
	public void setRecursiveMode(boolean inRecursive) {
		mRecursiveMode = inRecursive;
	}

	/**
	 * Get whether the current search is recursive or not.
	 *
	 * <p>See the description of setRecursiveMode(boolean) for
	 * details on how recursive works.
	 *
	 */
	public boolean getRecursiveMode() {
		return mRecursiveMode;
	}

	/**
	 * Adds the tables and AND conditions for this filter to inParams. Non-recursive mode matches
	 * on the parent column only and ignores the path pattern. Recursive mode limits results to the
	 * subtree of the root, if one is set, and then applies the pattern, if one is set.
	 */
	void gatherClauseData(FullPathParams inParams) {
		FolderID theSearchRoot = getSearchRoot();

		//
		// Optimize for the case where no values have been set, except
		// for the defaults.
		//
		if ((getPathFilter() == null) &&
			getRecursiveMode() &&
			(theSearchRoot == null))
		{
			// Nothing is added, so a conditional gets a null where clause and a table list comes
			// back unchanged.
			return;
		}

		boolean isFolderSearch = inParams.getIsFolderSearch();

		if (!getRecursiveMode()) {
			if (theSearchRoot == null) {
				// With no root, a folder search matches only the root folder itself, so the folder
				// table is joined. Other objects match when their parent is the root folder.
				if (isFolderSearch) {
					inParams.addTable(FOLDER_TABLE);
					inParams.addAndExpr(FOLDER_TABLE.isFolderID(FolderID.ROOT_FOLDER_ID));
					inParams.addAndExpr(FOLDER_TABLE.isFolderID(inParams.getFolderObjIDColumn()));
				} else {
					inParams.addAndExpr(equals(inParams.getParentFolderIDCol(),
				                               FolderID.ROOT_FOLDER_ID));
				}
			} else {
				inParams.addAndExpr(equals(inParams.getParentFolderIDCol(),
			                               theSearchRoot));
			}
		} else {
			// A null root in recursive mode adds no scope condition, so objects from every folder
			// remain.
			if (theSearchRoot != null) {
				// Match objects directly in the search root or anywhere
				// beneath it.
				inParams.addAndExpr(
					FOLDER_LINK_TABLE.or(
					FOLDER_LINK_TABLE.equals(inParams.getParentFolderIDCol(),
			        	    	             theSearchRoot),
				    FOLDER_LINK_TABLE.linkExists(theSearchRoot, inParams.getParentFolderIDCol())
				));
			}

			// A pattern, if any, must always be checked.
			if (getPathFilter() != null) {
				inParams.addTable(FOLDER_TABLE);
				// Folder searches test the pattern against the folder's own path; other objects
				// test it against the path of their containing folder.
				inParams.addAndExpr(FOLDER_TABLE.isFolderID(isFolderSearch
					? inParams.getFolderObjIDColumn()
					: inParams.getParentFolderIDCol()));
				GlobPattern thePattern = GlobPattern.create(getPathFilter().getPattern());

				inParams.addAndExpr(
					FOLDER_TABLE.isFullPath(thePattern));
			}
		}
	}

	/**
	 * Appends this path filter to the provided <code>QueryContext</code>
	 * to filter non-folder objects.
	 *
	 * @param ctx the query context where this filter needs to be
	 *   added.
	 * @param inTable a folder object table through which the filter
	 *   is evaluated.
	 */
	public void addFilterCondition(QueryContext ctx, FolderObjectTable inTable) {

		// For non-folder objects, the path ID column plays the role of the parent folder column.
		FullPathParams theFolderConditionalParams =
			FullPathParams.forNonFolderConditional(inTable.cPathID());

		gatherClauseData(theFolderConditionalParams);
		ConditionalExpression theWhereCondition = theFolderConditionalParams.getWhereCondition();

		// Null when gatherClauseData added nothing, for example with all defaults; the context is
		// then left as it is.
		if (theWhereCondition != null) {
			ctx.addAndWhereCondition(theWhereCondition);
		}
	}

	/**
	 * Returns a <code>TableList</code> that represents a combination
	 * of the tables in the provided table list and the tables needed
	 * to evaluate this filter.
	 *
	 * @param theResult the existing table list that will be combined
	 *   with the tables from this filter.
	 */
	public TableList getTableList(TableList theResult){
		// Only the tables gathered here are used; any conditions collected along the way are
		// discarded.
		FullPathParams theTableListParam = FullPathParams.forTableList(theResult);
		gatherClauseData(theTableListParam);
		return theTableListParam.getTableList();
	}
}

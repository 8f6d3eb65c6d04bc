/*
 * Provides the abstract base for link tables that join categories (parent) to the objects of one
 * versioned child table. Each concrete subclass must be passed to registerTable, which adds it to
 * a static list and maps its class to its child table. getChildTable finds that mapping through
 * getClass(), so queries and updates need the table registered first. Public reads and updates
 * wrap their MS-side work in RPCTransaction subclasses (CatIDSetTransaction, IntTransaction),
 * whose results come back in a PersistContext subclass. transactRPC reaches QueryImplBase through
 * the nested Transactor. Deleting a category walks every registered table under doPrivileged,
 * bumping linked objects' update counts and removing their links. matchesCategoryID turns a
 * category ID, including the two sentinels, into a query condition.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.VersionedObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryImplBase;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.VersionedTable;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.persist.util.LinkTable;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CategoryLinkTable
    extends LinkTable
{

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected CategoryLinkTable ()
        {
        super();
    }

    protected CategoryLinkTable (String inAlias)
        {
        super(inAlias);
    }
    

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // ACCESSORS/MODIFIERS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public CategoryIDSet getCategories (final ObjectID inID)
        throws PersistenceManagerException, RPCException
        {
        // A null child ID returns an empty set at once, without starting a transaction.
        if (inID == null) {
            return new CategoryIDSet();
        }
        
        // The anonymous subclass supplies the MS-side work. transact sends it through transactRPC
        // and unwraps the CategoryIDSet from the returned Result.
        return new CatIDSetTransaction() {
            public CategoryIDSet myExecuteMS()
                throws PersistenceManagerException
                {
                return getCategoriesMS(inID);
            }
        }.transact();
    }
    
    private CategoryIDSet getCategoriesMS (ObjectID inID) throws PersistenceManagerException
        {
        CategoryIDSet result = new CategoryIDSet();
        Link[] links = getByChildID(inID);
        // Collects the parent (category) ID of every link whose child is inID. Duplicates collapse
        // because the result is a set.
        Link.addParentIDs(result, Arrays.asList(links));
        return result;
    }
    
    /**
     * Returns the categories linked to every child in inChildIDs. For example, with children A and
     * B, category X linked to both and Y linked only to A, the pair (Y, B) has no link, so Y
     * counts as unshared and the result is {X}. If inChildIDs selects no rows, no pair is unshared
     * and every category is returned.
     */
    public CategoryIDSet getSharedCategories (final Select inChildIDs)
        throws PersistenceManagerException, RPCException
        {
        return new CatIDSetTransaction() {
            public CategoryIDSet myExecuteMS()
                throws PersistenceManagerException
                {
                return getSharedCategoriesMS(inChildIDs);
            }
        }.transact();
    }
    
    private CategoryIDSet getSharedCategoriesMS (Select inChildIDs)
        throws PersistenceManagerException
        {
        // An aliased copy of the child table, so the correlated subqueries refer to their own
        // instance of it.
        VersionedTable ct = (VersionedTable) getChildTable().instance(getAlias() + "ict");
        CategorySQLOps pt = CategorySQLOps.DEFAULT;
        // A second alias of the category table. The subqueries range over ipt while the outer
        // query ranges over pt, keeping the two apart.
        CategorySQLOps ipt = new CategorySQLOps("ipt");
        // Correlated subquery that yields a row only when a link joins the category ipt.ID to the
        // child ct.ID.
        Select catsForChild = select(sList(cParentID()),
                                     where(and(equals(cParentID(), ipt.ID),
                                               equals(cChildID(), ct.ID))));
        // Every category paired with some selected child that it is not linked to. Such a category
        // is not shared by all the children.
        Select unsharedCats = select(sList(ipt.ID),
                                     tList(ipt, ct),
                                     where(and(in(ct.ID, inChildIDs),
                                               not(exists(catsForChild)))));
        CategoryIDProcessor processor = new CategoryIDProcessor();
        // The outer query keeps each category that never shows up as unshared.
        execute(pt.select(sList(pt.ID), where(not(in(pt.ID, unsharedCats)))), processor);
        return processor.getResults();
    }
    
    private static final class CategoryIDProcessor
            extends ResultSetProcessor
        {
        private CategoryIDSet mResult = new CategoryIDSet();
        public void processResultSet (ResultSet inRS)
            throws PersistenceManagerException, SQLException
            {
            while (inRS.next()) {
                // Column 1 of each row is the category ID string, and it is wrapped in a new
                // CategoryID.
                mResult.add(new CategoryID(inRS.getString(1)));
            }
        }

        public CategoryIDSet getResults ()
            {
            return mResult;
        }
    }

    private abstract class CatIDSetTransaction
            extends RPCTransaction
        {
        public CategoryIDSet transact ()
            throws PersistenceManagerException, RPCException
            {
            // The cast assumes transactRPC hands back the Result that executeMS built on the MS
            // side.
            return ((Result) transactRPC(this)).mResult;
        }
        
        protected PersistContext executeMS ()
            throws PersistenceManagerException
            {
            return new Result(myExecuteMS());
        }
        
        protected abstract CategoryIDSet myExecuteMS ()
            throws PersistenceManagerException;
        
        class Result
            extends PersistContext
        {
            CategoryIDSet mResult;
            Result (CategoryIDSet mResult) {
                this.mResult = mResult;
            }
        }
    }
    

    /**
     * Adds the categories in inCatCtx to the object inChildID (and to
     * all its versions if requested), optionally replacing the
     * existing links.
     *
     * @param  inChildID The ID of the object whose category information 
     *                  is being changed.
     * @param  inCatCtx The categories and options for the update.
     *
     * @return The number of objects whose update count was incremented.
     */
    public int updateCategories (final VersionedObjectID inChildID,
                                 final CategoryUpdateContext inCatCtx)
        throws PersistenceManagerException, RPCException
        {
        return new IntTransaction() {
            public int myExecuteMS()
                throws PersistenceManagerException
                {
                // This path always passes false for inIsNewVersionTree.
                return updateCategoriesMS(inChildID, inCatCtx, false);
            }
        }.transact();
    }
    
    public int updateCategoriesMS (VersionedObjectID inChildID,
                                   CategoryUpdateContext inCatCtx,
                                   boolean  inIsNewVersionTree)
        throws PersistenceManagerException
        {
        VersionedTable ct = getChildTable();
        Select objectsToUpdate = null;
        // With allVersions set, the update covers every row that isVersionOf reports for
        // inChildID. Otherwise it covers only a constant one-row select of the given ID.
        if (inCatCtx.getAllVersions()) {
            objectsToUpdate = ct.select(sList(ct.ID),
                                        where(ct.isVersionOf(inChildID)));
        }
        else {
            objectsToUpdate = anonSelect(sList(v(inChildID)));
        }
        
        return updateCategoriesMS(inCatCtx, ct, objectsToUpdate, inIsNewVersionTree);
    }
    
    private int updateCategoriesMS (CategoryUpdateContext inCatCtx,
                                    VersionedTable ct,
                                    Select objectsToUpdate,
                                    boolean inIsNewVersionTree)
        throws PersistenceManagerException
        {
        // The permission check comes before any lock or write, so a refused update changes
        // nothing.
        ct.checkFolderPerm(objectsToUpdate);
        CategoryIDSet catSet = inCatCtx.getCategories();
        
        ct.lockRoots(objectsToUpdate);
        
        // The returned count is the number of rows whose update count was raised. This step runs
        // even when no link changes, so it counts the targeted objects, not the new links.
        int updateCount =
            execute(ct.incrUpdateCountByID(objectsToUpdate));
        ct.notifyDependenciesOfUpdate(objectsToUpdate);
        
        // With replaceExisting set, every link of the targeted objects is deleted. An empty
        // category set with this flag therefore clears all their categories.
        if (inCatCtx.getReplaceExisting()) {
            execute(delete(where(in(cChildID(), objectsToUpdate))));
        }
        
        Select newLinks = null;
        // Each category adds a select of (category, child) pairs that are not yet linked. Passing
        // the previous Select as the last argument chains them into one. For example, categories
        // {X, Y}, objects {A, B} and an existing link X–A yield (X, B), (Y, A) and (Y, B).
        for (Iterator cats = catSet.iterator(); cats.hasNext(); ) {
            CategoryID cat = (CategoryID) cats.next();
            // This subquery is built after the replace delete, so old links that were just removed
            // are not treated as existing.
            Select existingLinks = selectChildIDs(cat);
            newLinks = ct.select(sList(v(cat),
                                         ct.ID),
                                   where(and(in(ct.ID, objectsToUpdate),
                                             not(in(ct.ID, existingLinks)))),
                                   newLinks);
        }
        
        // With an empty category set, newLinks stays null and nothing is inserted.
        if (newLinks != null) {
            addLinks(newLinks);
        }
        
        return updateCount;
    }

    public int updateCategories (final Select inChildIDs,
                                 final CategoryUpdateContext inCatCtx)
        throws PersistenceManagerException, RPCException
        {
        return new IntTransaction() {
            public int myExecuteMS()
                throws PersistenceManagerException
                {
                return updateCategoriesMS(inChildIDs, inCatCtx);
            }
        }.transact();
    }
    
    private int updateCategoriesMS (Select inChildIDs, CategoryUpdateContext inCatCtx)
        throws PersistenceManagerException
        {
        VersionedTable ct = getChildTable();
        Select objectsToUpdate = null;
        // Uses the same all-versions expansion as the single-ID overload, with isVersionOfAny
        // applied to the whole selection.
        if (inCatCtx.getAllVersions()) {
            objectsToUpdate = ct.select(sList(ct.ID),
                                        where(ct.isVersionOfAny(inChildIDs)));
        }
        else {
            objectsToUpdate = inChildIDs;
        }
        
        return updateCategoriesMS(inCatCtx, ct, objectsToUpdate, false);
    }
    
    public ConditionalExpression matchesCategoryID (CategoryID inCatID,
                                                    IDColumn inIDColumn)
        {
        // The sentinels are compared with equals, so any CategoryID with the same value as a
        // sentinel takes that branch.
        if (Category.NO_CATEGORY_ID.equals(inCatID)) {
            // "No category" means the ID never appears as a child in this table's links.
            return not(in(inIDColumn, select(sList(cChildID()))));
        }
        
        if (Category.ANY_CATEGORY_ID.equals(inCatID)) {
            return all();
        }

        // A real category matches the IDs of children linked to it.
        return in(inIDColumn,
                  select(sList(cChildID()),
                         where(equals(cParentID(),
                                      inCatID))));
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // INTERNAL UTILITIES
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private abstract class IntTransaction
            extends RPCTransaction
    {
        public int transact ()
            throws PersistenceManagerException, RPCException
            {
            // The cast assumes transactRPC returns the Result that executeMS produced.
            return ((Result) transactRPC(this)).mResult;
        }
        
        protected PersistContext executeMS ()
            throws PersistenceManagerException
            {
            return new Result(myExecuteMS());
        }
        
        protected abstract int myExecuteMS ()
            throws PersistenceManagerException;
        
        class Result
            extends PersistContext
        {
            int mResult;
            Result(int inResult) {
                mResult = inResult;
            }
        }
    }

    /**
     * Keyed by concrete class, so each subclass has one child table, and a later registration of
     * the same class replaces the map entry. The list gets a new entry on every call.
     */
    public static void registerTable (CategoryLinkTable inTable,
                                      VersionedTable inChildTable)
        {
        sLinkTables.add(inTable);
        sChildTableMap.put(inTable.getClass(), inChildTable);
    }
    
    static void deleteAllLinksByID (final CategoryID inCatID)
        throws PersistenceManagerException
        {
        // Runs through AccessController.doPrivileged, so link deletion uses this code's own
        // permissions rather than the caller's.
        doPrivileged(new PrivilegedExceptionAction() {
            public Object run()
                throws PersistenceManagerException
                {
                privDeleteAllLinksByID(inCatID);
                return null;
            }
        });
    }
    
    static void privDeleteAllLinksByID (final CategoryID inCatID)
        throws PersistenceManagerException
        {
        // Visits every registered table in registration order, so one category loses its links in
        // all link tables.
        for (Iterator tables = sLinkTables.iterator(); tables.hasNext(); ) {
            CategoryLinkTable lt = (CategoryLinkTable) tables.next();
            lt.deleteLinksByID(inCatID);
        }
    }

    private void deleteLinksByID (CategoryID inCatID)
        throws PersistenceManagerException
        {
        // The child IDs are taken before the links are removed. Once removeByParentID runs, this
        // subquery would match nothing, and the lock and update-count steps would miss the
        // objects.
        Select childIDs = selectChildIDs(inCatID);
        VersionedTable ct = getChildTable();
        ct.lockRoots(childIDs);
        execute(ct.incrUpdateCountByID(childIDs));
        removeByParentID(inCatID);
    }
    
    private static Object doPrivileged (PrivilegedExceptionAction inAction)
        throws PersistenceManagerException
        {
        try {
            return AccessController.doPrivileged(inAction);
        }
        catch (PrivilegedActionException pe) {
            // Unwraps the action's exception. A PersistenceManagerException is rethrown as-is, and
            // any other exception is wrapped in one.
            Exception e = pe.getException();
            if (e instanceof PersistenceManagerException) {
                throw (PersistenceManagerException) e;
            }
            else {
                throw new PersistenceManagerException(e);
            }
        }
    }

    private static final Map sChildTableMap = new HashMap();
    private static final List sLinkTables = new ArrayList();
    
    private VersionedTable getChildTable () {
        // Looks up the child table by the runtime class, so it returns null for a subclass that
        // was never registered.
        return (VersionedTable) sChildTableMap.get(getClass());
    }
    
    private PersistContext transactRPC (RPCTransaction inTransaction)
        throws PersistenceManagerException, RPCException
        {
        return Transactor.myTransactRPC(inTransaction);
    }
    
    /**
     * A dummy class whose only purpose is to enable access to
     * {@link QueryImplBase#transactRPC}.
     */
    private static class Transactor
            extends QueryImplBase
        {
        public static PersistContext myTransactRPC (RPCTransaction inTransaction)
            throws PersistenceManagerException, RPCException
            {
            return QueryImplBase.transactRPC(inTransaction);
        }
        
    }
    
}

package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Set;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * A representation of a graph in which each node is stored as an object row
 * and an edge between two nodes is a graph link row. Each row has a single
 * id column. A single instance of this table contains zero or more directed
 * acyclic graphs. Multiple, disjoint graphs are distinguished by having
 * distinct root nodes (i.e. nodes with no parent.)
 * <p>
 * This table considers all ancestors of each node and not just the parents.
 * For each ancestor of each node this table stores the number of paths
 * between the ancestor and the child node.
 * <p>
 * As an example consider a single graph rooted at node A as follows:
 * <pre>
 *       A
 *      / \
 *     F   B
 *    / \ / \
 *   D   C   E
 * </pre>
 * Each node is represented as a row in the object table and is given its
 * own ID. Each ID is stored in the ancestor and descendant
 * columns of the graph link table, and the path count column stores the
 * number of paths that connect the ancestor node to the descendant node.
 * <pre>
 *   Ancestor ID  Descendant ID  Count
 *   -----------  -------------  -----
 *   A            A              1
 *   A            F              1
 *   A            D              1  // from A to F to D
 *   A            C              2  // from A to F to C, or A to B to C
 *   A            B              1  // from A to B
 *   A            E              1  // from A to B to E
 *   F            F              1
 *   F            D              1  // from F to D
 *   F            C              1  // from F to C
 *   B            B              1
 *   B            C              1  // from B to C
 *   B            E              1  // from B to E
 *   D            D              1
 *   C            C              1
 *   E            E              1
 * </pre>
 */
public abstract class GraphLinkTable extends Table
{
    protected GraphLinkTable()
    {
    }

    protected GraphLinkTable( String alias )
    {
        super( alias );
    }


    //////////////////////////////////////////////////////////////////////
    //// Required overrides                                          ////
    //////////////////////////////////////////////////////////////////////

    public abstract IDColumn cAncestorID();
    public abstract IDColumn cDescendantID();
    public abstract IntColumn cPathCount();


    //////////////////////////////////////////////////////////////////////
    //// Optional overrides                                          ////
    //////////////////////////////////////////////////////////////////////

    public Table getObjectTable()
    {
        // Subclasses must override this before calling insertObject, which reads every object ID
        // from the returned table.
        throw new UnsupportedOperationException();
    }

    public LinkTable getLinkTable()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Every method that changes or reads path counts calls the database function named here, so
     * subclasses using those methods must override it.
     */
    public String getPathCountFunctionName()
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Shared literal expressions for the path counts written by insertObject.
     */
    private static final ScalarExp ZERO = v( 0 );
    private static final ScalarExp ONE = v( 1 );


    //////////////////////////////////////////////////////////////////////
    //// Insert & delete methods                                     ////
    //////////////////////////////////////////////////////////////////////

    /**
     * This method must be called when adding an object that is not the
     * child of any parent. It inserts a row pairing the object with itself
     * with a path count of 1, and rows pairing the object with every other
     * object of the object table, in both directions, with a path count
     * of 0.
     */
    public int insertObject( ObjectID z )
        throws PersistenceManagerException
    {
        // Afterwards the table has a row for every ordered pair of inserted objects, so later link
        // changes only update counts and never insert rows. Call it once per id, since a second
        // call inserts the self row and the pairs again. Example: with A and B present, inserting
        // C adds (C,C,1), (C,A,0), (C,B,0), (A,C,0) and (B,C,0), that is 2n+1 rows for n other
        // objects.
        Table t = getObjectTable();
        ScalarExp zExp = v( z );
        // Excludes z itself so the self pair comes only from the first select, with count 1 rather
        // than 0.
        ConditionalExpression zNotEqualT = notEquals( t.ID, z );
        Select select =
            anonSelect( sList( zExp, zExp, ONE ) );
        // Each select is chained onto the previous one so a single INSERT writes all three row
        // sets.
        select = t.select( sList( zExp, t.ID, ZERO ), where( zNotEqualT ),
                           select );
        select = t.select( sList( t.ID, zExp, ZERO ), where( zNotEqualT ),
                           select );
        // The column order of graphLinkColumns (ancestor, descendant, count) must match each
        // select list above.
        return execute( insert( graphLinkColumns(), select ) );
    }

    /**
     * This method removes all rows where the given id is paired with any
     * other id as ancestor or descendant. It does not assume that there were
     * any incoming or outgoing connections remaining to the given id.
     */
    public int deleteObject( ObjectID id )
        throws PersistenceManagerException
    {
        // Rows are removed whatever their counts; counts between other pairs are left as they are.
        return execute(
            delete( where(
                or( equals( cAncestorID(), id ),
                    equals( cDescendantID(), id ) ) ) ) );
    }


    //////////////////////////////////////////////////////////////////////
    //// Add and remove link methods                                 ////
    //////////////////////////////////////////////////////////////////////

    /**
     * Increments the path count column for all rows between the two given
     * ids and their connected ancestors and descendants.
     */
    public int addLink( ObjectID parent, ObjectID child )
        throws PersistenceManagerException
    {
        // The WHERE limits the update to ancestors of the parent and descendants of the child,
        // each including the id itself through its self row. Example from the class diagram:
        // adding B to C while only F leads to C raises (A,C) from 1 to 1 + paths(A,B) 1 ×
        // paths(C,C) 1 = 2, and (B,C) from 0 to 1.
        return execute(
            update(
                uList( incrementPathCount( parent, child ) ),
                where( isReachableVia( parent, child ) ) ) );
    }

    /**
     * Increments the path count column for all rows between all of the given
     * ids and the given child id and their connected ancestors and
     * descendants.
     */
    public int addLinks( ObjectID[] parents, ObjectID child )
        throws PersistenceManagerException
    {
        // An empty array would leave the summed count expression null, so it returns before any
        // statement is built.
        if ( parents.length == 0 )
            return 0;

        return execute(
            update(
                uList( incrementPathCount( parents, child ) ),
                where( isReachableVia( parents, child ) ) ) );
    }

    /**
     * Increments the path count column for all rows between the given
     * parent id and all of the given child ids and their connected ancestors
     * and descendants.
     */
    public int addLinks( ObjectID parent, ObjectID[] children )
        throws PersistenceManagerException
    {
        // Same guard: with no children there is no count expression and no statement.
        if ( children.length == 0 )
            return 0;

        return execute(
            update(
                uList( incrementPathCount( parent, children ) ),
                where( isReachableVia( parent, children ) ) ) );
    }

    /**
     * Decrements the path count column for all rows between the two given
     * ids and their connected ancestors and descendants.
     */
    public int removeLink( ObjectID parent, ObjectID child )
        throws PersistenceManagerException
    {
        // Inverse of addLink for the same ids; counts can fall to 0 but the rows remain for later
        // links, and only deleteObject removes them.
        return execute(
            update(
                uList( decrementPathCount( parent, child ) ),
                where( isReachableVia( parent, child ) ) ) );
    }

    /**
     * Decrements the path counts for all paths that lead from the ancestors
     * of the given object's parents through the object to its descendants.
     */
    public int removeLinksByChild( ObjectID descendant )
        throws PersistenceManagerException
    {
        // Reads the child's parents from the link table, so it must run while those link rows
        // still exist. If the child has no parents the WHERE matches no rows, so the NULL that SUM
        // gives over no rows is never written.
        return execute(
            update(
                uList( decrementPathCountByParentsOf( descendant ) ),
                where( isReachableViaChild( descendant ) ) ) );
    }

    /**
     * Decrements the path counts for all paths that lead from the ancestors
     * of the given object through its children to their descendants.
     */
    public int removeLinksByParent( ObjectID ancestor )
        throws PersistenceManagerException
    {
        // Reads the parent's children from the link table, so it must run while those link rows
        // still exist.
        return execute(
            update(
                uList( decrementPathCountByChildrenOf( ancestor ) ),
                where( isReachableViaParent( ancestor ) ) ) );
    }

    /**
     * Decrements the path counts for all paths that lead from the ancestors
     * of the given object's parents through the object to the descendants
     * of its children.
     */
    public int removeLinks( ObjectID id )
        throws PersistenceManagerException
    {
        // Both the parents and the children of id are read from the link table; if either set is
        // empty the WHERE matches no rows.
        return execute(
            update(
                uList( decrementPathCount( id ) ),
                where( isReachableVia( id ) ) ) );
    }

    /**
     * Optionally removes the current links from the given parent and
     * creates new links from the given parent to each child.
     */
    public void resetLinks( ObjectID parentID, ObjectID[] childIDs,
                            boolean removeExisting )
        throws PersistenceManagerException
    {
        // first, remove all current parent/child path counts from this table
        if( removeExisting )
        {
            // Must come before the link table reset, which deletes the links this step reads to
            // find the parent's current children. With removeExisting false the new counts are
            // added on top of the existing ones.
            removeLinksByParent( parentID );
        }

        // next, reset the corresponding links in the linked link table
        getLinkTable().resetLinks( parentID, childIDs, removeExisting );

        // finally, add all the specified parent/child links to the hierarchical
        // table so that it can correctly compute the path counts.
        addLinks( parentID, childIDs );
    }

    /**
     * Optionally removes the current links to the given child and
     * creates new links to the given child from each parent.
     */
    public void resetLinks( ObjectID[] parentIDs, ObjectID childID,
                            boolean removeExisting )
        throws PersistenceManagerException
    {
        // first, remove all current parent/child path counts from this table
        if( removeExisting )
        {
            // Must come before the link table reset, which deletes the links this step reads to
            // find the child's current parents. With removeExisting false the new counts are added
            // on top of the existing ones.
            removeLinksByChild( childID );
        }

        // next, reset the corresponding links in the linked link table
        getLinkTable().resetLinks( parentIDs, childID, removeExisting );

        // finally, add all the specified parent/child links to the hierarchical
        // table so that it can correctly compute the path counts.
        addLinks( parentIDs, childID );
    }

    /**
     * Delete all traces of the given object (including links to and from the
     * object and any remaining data representing the object) from both tables
     * in the appropriate order.
     */
    public void deleteAllLinks( ObjectID id )
        throws PersistenceManagerException
    {
        // 1. first, remove all hierarchical connections from this table; this reads the
        //    object's parents and children from the link table, so it runs before step 2
        removeLinks( id );

        // 2. next, remove all current parent/child linkages from link table
        getLinkTable().removeLinks( id );

        // 3. finally, delete the object's remaining rows from this table
        deleteObject( id );
    }


    //////////////////////////////////////////////////////////////////////
    //// Core graph manipulation methods                             ////
    //////////////////////////////////////////////////////////////////////

    /**
     * Adds the given expression to the path count for every row affected.
     */
    private Set incrementPathCountBy( ScalarExp exp )
    {
        // Used in a SET clause, so the added amount is evaluated per updated row with that row's
        // ancestor and descendant.
        return set( cPathCount(), plus( cPathCount(), exp ) );
    }

    /**
     * Increments the path count column for all rows between the two given
     * ids and their connected ancestors and descendants.
     */
    private Set incrementPathCount( ObjectID parent, ObjectID child )
    {
        return incrementPathCountBy( findPathCountVia( parent, child ) );
    }

    /**
     * Increments the path count column for all rows between the given parent
     * and all of the given children and their connected ancestors and
     * descendants.
     */
    private Set incrementPathCount( ObjectID parent, ObjectID[] children )
    {
        return incrementPathCountBy( findPathCountVia( parent, children ) );
    }

    /**
     * Increments the path count column for all rows between all of the given
     * parents and the given child and their connected ancestors and
     * descendants.
     */
    private Set incrementPathCount( ObjectID[] parents, ObjectID child )
    {
        return incrementPathCountBy( findPathCountVia( parents, child ) );
    }

    /**
     * Finds the additional number of paths between each ancestor-descendant
     * pair given a new link from the parent to the child: the number of
     * paths between the ancestor and the parent times the number of paths
     * between the child and the descendant.
     */
    private ScalarExp findPathCountVia( ObjectID parent, ObjectID child )
    {
        // cAncestorID and cDescendantID refer to the row being updated, so each row gets its own
        // product.
        return times( pathCount( cAncestorID(), parent ),
                      pathCount( child, cDescendantID() ) );
    }

    /**
     * Finds the additional number of paths between each ancestor-descendant
     * pair given new links from the parent to every child: the number of
     * paths between the ancestor and the parent times the sum of the paths
     * between each child and the descendant.
     */
    private ScalarExp findPathCountVia( ObjectID parent, ObjectID[] children )
    {
        // Nested additions of the counts from each child; a child that does not lead to the row's
        // descendant should add 0, and a repeated id is counted once per occurrence. Example: 2
        // paths from the ancestor to the parent and 1 path from each of two children give 2 × (1 +
        // 1) = 4.
        ScalarExp countFromD_Sum = null;
        for ( int r = 0; r < children.length; ++r )
        {
            ScalarExp countFromD = pathCount( children[r], cDescendantID() );
            if ( countFromD_Sum == null )
            {
                countFromD_Sum = countFromD;
            }
            else
            {
                countFromD_Sum = plus( countFromD, countFromD_Sum );
            }
        }

        ScalarExp countFromA = pathCount( cAncestorID(), parent );
        return times( countFromA, countFromD_Sum );
    }

    /**
     * Finds the additional number of paths between each ancestor-descendant
     * pair given new links from every parent to the child: the sum of the
     * paths between the ancestor and each parent times the number of paths
     * between the child and the descendant.
     */
    private ScalarExp findPathCountVia( ObjectID[] parents, ObjectID child )
    {
        // Mirror of the children case: sums the paths from the ancestor to each parent, then
        // multiplies by the paths from the child.
        ScalarExp countFromA_Sum = null;
        for ( int r = 0; r < parents.length; ++r )
        {
            ScalarExp countFromA = pathCount( cAncestorID(), parents[r] );
            if ( countFromA_Sum == null )
            {
                countFromA_Sum = countFromA;
            }
            else
            {
                countFromA_Sum = plus( countFromA, countFromA_Sum );
            }
        }

        ScalarExp countFromD = pathCount( child, cDescendantID() );
        return times( countFromA_Sum, countFromD );
    }


    /**
     * Creates a path count function from a given id to a given id. The
     * result should be the number of distinct paths in the graph from
     * <code>ancestorID</code> to <code>descendantID</code>. The name of
     * the path count function to use is defined by getPathCountFunctionName.
     */
    private ScalarExp pathCount( ObjectID ancestorID, ColumnNode descendantID )
    {
        return pathCount( v( ancestorID ), descendantID );
    }

    /**
     * Creates a path count function from a given id to a given id. The
     * result should be the number of distinct paths in the graph from
     * <code>ancestorID</code> to <code>descendantID</code>. The name of
     * the path count function to use is defined by getPathCountFunctionName.
     */
    private ScalarExp pathCount( ColumnNode ancestorID, ObjectID descendantID )
    {
        return pathCount( ancestorID, v( descendantID ) );
    }

    /**
     * Creates a path count function from a given id to a given id. The
     * result should be the number of distinct paths in the graph from the
     * ancestor to the descendant. The name of the path count function to
     * use is defined by getPathCountFunctionName.
     */
    private ScalarExp pathCount( ScalarExp ancestorID, ScalarExp descendantID )
    {
        // Arguments are always passed ancestor first, descendant second.
        return function( getPathCountFunctionName(),
                         rList( ancestorID, descendantID ) );
    }


    /**
     * Subtracts the given expression from the path count for every row
     * affected.
     */
    private Set decrementPathCountBy( ScalarExp exp )
    {
        // Same per-row evaluation as incrementPathCountBy, with subtraction.
        return set( cPathCount(), minus( cPathCount(), exp ) );
    }

    /**
     * Decrements the path count column for all rows between the two given
     * ids and their connected ancestors and descendants.
     */
    private Set decrementPathCount( ObjectID parent, ObjectID child )
    {
        return decrementPathCountBy( findPathCountVia( parent, child ) );
    }

    /**
     * Decrements the path count column for all rows in between the given
     * parent and its connected ancestors and the descendants of its
     * children.
     */
    private Set decrementPathCountByChildrenOf( ObjectID parent )
    {
        return decrementPathCountBy( findPathCountViaChildrenOf( parent ) );
    }

    /**
     * Decrements the path count column for all rows in between the given
     * child and its connected descendants and the ancestors of its parents.
     */
    private Set decrementPathCountByParentsOf( ObjectID child )
    {
        return decrementPathCountBy( findPathCountViaParentsOf( child ) );
    }

    /**
     * Decrements the path count column for all rows in between the given id
     * and its connected ancestors and descendants.
     */
    private Set decrementPathCount( ObjectID id )
    {
        return decrementPathCountBy( findPathCountVia( id ) );
    }

    private ScalarExp findParentPathCountSum( ObjectID child )
    {
        // Aliased as linkT so that inside the scalar subquery the link table columns stay apart
        // from this table's columns, which refer to the outer row being updated.
        LinkTable lt = (LinkTable)getLinkTable().instance( "linkT" );
        // SUM over no matching links yields NULL in SQL; callers depend on their WHERE matching no
        // rows in that case.
        return scalar(
            lt.select(
                sList( sum( pathCount( cAncestorID(), lt.cParentID() ) ) ),
                where( equals( lt.cChildID(), child ) ) ) );
    }

    /**
     * Paths lost by dropping all the child's incoming links: paths from the ancestor to any parent
     * times paths from the child.
     */
    private ScalarExp findPathCountViaParentsOf( ObjectID child )
    {
        return times( findParentPathCountSum( child ),
                      pathCount( child, cDescendantID() ) );
    }

    private ScalarExp findChildPathCountSum( ObjectID parent )
    {
        LinkTable lt = (LinkTable)getLinkTable().instance( "linkT" );
        return scalar(
            lt.select(
                sList( sum( pathCount( lt.cChildID(), cDescendantID() ) ) ),
                where( equals( lt.cParentID(), parent ) ) ) );
    }

    /**
     * Paths lost by dropping all the parent's outgoing links: paths from the ancestor to the
     * parent times paths from any child.
     */
    private ScalarExp findPathCountViaChildrenOf( ObjectID parent )
    {
        return times( pathCount( cAncestorID(), parent ),
                      findChildPathCountSum( parent ) );
    }

    /**
     * Finds the number of paths that pass through the given object: the sum
     * of the paths between the ancestor and each parent of the object times
     * the sum of the paths between each child of the object and the
     * descendant.
     */
    private ScalarExp findPathCountVia( ObjectID id )
    {
        // Example: two parents each reached by 1 path from the ancestor, and a single child
        // reaching the descendant by 2 paths, remove (1 + 1) × 2 = 4 paths.
        return times( findParentPathCountSum( id ),
                      findChildPathCountSum( id ) );
    }

    /**
     * Matches the rows whose ancestor is an ancestor of the parent and whose
     * descendant is a descendant of the child.
     */
    private ConditionalExpression isReachableVia( ObjectID parent, ObjectID child )
    {
        return and(
            in( cAncestorID(), selectAncestorsOf( parent ) ),
            in( cDescendantID(), selectDescendantsOf( child ) ) );
    }

    /**
     * Matches the rows whose ancestor is an ancestor of the parent and whose
     * descendant is a descendant of any of the children.
     */
    private ConditionalExpression isReachableVia( ObjectID parent, ObjectID[] children )
    {
        return and(
            in( cAncestorID(), selectAncestorsOf( parent ) ),
            in( cDescendantID(), selectDescendantsOf( children ) ) );
    }

    /**
     * Matches the rows whose ancestor is an ancestor of any of the parents
     * and whose descendant is a descendant of the child.
     */
    private ConditionalExpression isReachableVia( ObjectID[] parents, ObjectID child )
    {
        return and(
            in( cAncestorID(), selectAncestorsOf( parents ) ),
            in( cDescendantID(), selectDescendantsOf( child ) ) );
    }

    /**
     * Matches the rows whose ancestor is an ancestor of any parent of the
     * given child and whose descendant is a descendant of the child.
     */
    private ConditionalExpression isReachableViaChild( ObjectID child )
    {
        // Parents come from the link table, so the ancestors matched are those of the current
        // parents, each parent included through its self row.
        return and(
            in( cAncestorID(), selectAncestorsOf( selectParentsOf( child ) ) ),
            in( cDescendantID(), selectDescendantsOf( child ) ) );
    }

    /**
     * Matches the rows whose ancestor is an ancestor of the given parent and
     * whose descendant is a descendant of any child of the parent.
     */
    private ConditionalExpression isReachableViaParent( ObjectID parent )
    {
        return and(
            in( cAncestorID(), selectAncestorsOf( parent ) ),
            in( cDescendantID(), selectDescendantsOf( selectChildrenOf( parent ) ) ) );
    }

    private ConditionalExpression isReachableVia( ObjectID id )
    {
        // An object with no parents or no children matches no rows, as no path passes through it.
        return and(
            in( cAncestorID(), selectAncestorsOf( selectParentsOf( id ) ) ),
            in( cDescendantID(), selectDescendantsOf( selectChildrenOf( id ) ) ) );
    }

    /**
     * Selects the parents of the given child from the link table. Since the
     * result set may be empty, it is important that this method be used only
     * in one of the IN or EXISTS conditional functions.
     */
    private Select selectParentsOf( ObjectID child )
    {
        return getLinkTable().selectParentIDs( child );
    }

    /**
     * Selects the children of the given parent from the link table. Since the
     * result set may be empty, it is important that this method be used only
     * in one of the IN or EXISTS conditional functions.
     */
    private Select selectChildrenOf( ObjectID parent )
    {
        return getLinkTable().selectChildIDs( parent );
    }

    /**
     * Includes the descendant itself through its self row; the zero-count rows insertObject
     * creates for unconnected pairs are excluded by pathCountIsPositive.
     */
    public Select selectAncestorsOf( ObjectID descendant )
    {
        return select(
            sList( cAncestorID() ),
            where(
                and( equals( cDescendantID(), descendant ),
                     pathCountIsPositive() ) ) );
    }

    public Select selectAncestorsOf( ObjectID[] descendants )
    {
        return select(
            sList( cAncestorID() ),
            where(
                and( emptyIn( cDescendantID(), rList( descendants ) ),
                     pathCountIsPositive() ) ) );
    }

    public Select selectAncestorsOf( Select descendants )
    {
        return select(
            sList( cAncestorID() ),
            where(
                and( in( cDescendantID(), descendants ),
                     pathCountIsPositive() ) ) );
    }

    /**
     * Needed because every pair of inserted objects has a row, so a row's presence alone does not
     * mean the two are connected.
     */
    private ConditionalExpression pathCountIsPositive()
    {
        return greaterThan( cPathCount(), 0 );
    }

    /**
     * Includes the ancestor itself through its self row.
     */
    public Select selectDescendantsOf( ObjectID ancestor )
    {
        return select(
            sList( cDescendantID() ),
            where(
                and( equals( cAncestorID(), ancestor ),
                     pathCountIsPositive() ) ) );
    }

    public Select selectDescendantsOf( ObjectID[] ancestors )
    {
        return select(
            sList( cDescendantID() ),
            where(
                and( emptyIn( cAncestorID(), rList( ancestors ) ),
                     pathCountIsPositive() ) ) );
    }

    public Select selectDescendantsOf( Select ancestors )
    {
        return select(
            sList( cDescendantID() ),
            where(
                and( in( cAncestorID(), ancestors ),
                     pathCountIsPositive() ) ) );
    }

    //////////////////////////////////////////////////////////////////////
    //// Necessary and convenient methods                            ////
    //////////////////////////////////////////////////////////////////////

    public int getPathCountBetween( ObjectID ancestor, ObjectID descendant )
        throws PersistenceManagerException
    {
        // Any two objects inserted through insertObject have a row here, which holds 0 when they
        // are not connected.
        return executeInt( selectPathCountBetween( ancestor, descendant ) );
    }

    private Select selectPathCountBetween(
        ObjectID ancestor, ObjectID descendant )
    {
        return select(
            sList( cPathCount() ),
            where(
                and( equals( cAncestorID(), ancestor ),
                     equals( cDescendantID(), descendant ) ) ) );
    }

    public ConditionalExpression isDescendantOf( ObjectID ancestor, ObjectID descendant )
    {
        // Also true when ancestor and descendant are the same id, since the self row has count 1.
        return greaterThan( selectPathCountBetween( ancestor, descendant ), 0 );
    }


    //////////////////////////////////////////////////////////////////////
    //// Convenience methods used by concrete subclasses             ////
    //////////////////////////////////////////////////////////////////////

    public ColumnList graphLinkColumns()
    {
        // Order must match the select lists used by insertObject.
        return cList( cAncestorID(), cDescendantID(), cPathCount() );
    }


}

package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableDependency;
import com.ellebex.util.collections.TypedSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SQL table representing a non-hierarchical graph in which each graph node
 * is represented by an object ID and directed graph links between nodes are
 * defined by this table on the parent and child columns. Conceptually, one
 * or more large, independent, acyclic graphs are contained in this table.
 */
public abstract class LinkTable extends Table
{


    //////////////////////////////////////////////////////////////////////
    //// Required overrides                                          ////
    //////////////////////////////////////////////////////////////////////


    /**
     * Override this function to define the column representing the parent
     * ID of each link graph row.
     */
    public abstract IDColumn cParentID();


    /**
     * Override this function to define the column representing the child
     * ID of each link graph row.
     */
    public abstract IDColumn cChildID();


    //////////////////////////////////////////////////////////////////////
    //// Constructors                                                ////
    //////////////////////////////////////////////////////////////////////


    protected LinkTable()
    {
        super();
    }

    protected LinkTable( String alias )
    {
        super( alias );
    }



    //////////////////////////////////////////////////////////////////////
    //// Public link querying methods                                ////
    //////////////////////////////////////////////////////////////////////


    /**
     * Returns all the links that point (by the child's ID) to the
     * specified object.
     */
    public Link[] getByChildID( ObjectID childID )
        throws PersistenceManagerException
    {
        return execute( select( where( equals( cChildID(), childID )) ) );
    }


    /**
     * Puts the parent IDs of all links to the given child into the
     * specified set.
     */
    public void getByChildID( ObjectID childID, TypedSet ids )
        throws PersistenceManagerException
    {
        executeIDsResult( cParentID(), where( equals( cChildID(), childID ) ),
                          ids );
    }


    /**
     * Returns all the links that point (by the child's ID) to the
     * specified object IDs.
     */
    public Link[] getByChildIDs( ObjectID[] childIDs )
        throws PersistenceManagerException
    {
        // Ordered by child id because mapLinksByChildIDs groups consecutive links with equal child
        // ids.
        return execute(
            select( allColumns(), where( emptyIn( cChildID(), rList( childIDs ) ) ),
                    oList( orderByAsc( cChildID() ) ) ) );
    }


    /**
     * Returns all the links that point (by the parent's ID) to the
     * specified object.
     */
    public Link[] getByParentID( ObjectID parentID )
        throws PersistenceManagerException
    {
        return execute( select( where( equals( cParentID(), parentID )) ) );
    }


    /**
     * Puts the child IDs of all links from the given parent into the
     * specified set.
     */
    public void getByParentID( ObjectID parentID, TypedSet ids )
        throws PersistenceManagerException
    {
        executeIDsResult( cChildID(), where( equals( cParentID(), parentID ) ),
                          ids );
    }


    /**
     * Returns all the links that point (by the parent's ID) to the
     * specified object IDs.
     */
    public Link[] getByParentIDs( ObjectID[] parentIDs )
        throws PersistenceManagerException
    {
        // Ordered by parent id because mapLinksByParentIDs groups consecutive links with equal
        // parent ids.
        return execute(
            select( allColumns(), where( emptyIn( cParentID(), rList( parentIDs ) ) ),
                    oList( orderByAsc( cParentID() ) ) ) );
    }


    private Link[] execute( Select query )
        throws PersistenceManagerException
    {
        // The cast needs the returned array's runtime type to be Link[] or an array of a Link
        // subclass.
        return (Link[])executeMultiResult( query, this, getJavaClass() );
    }

    
    
    //////////////////////////////////////////////////////////////////////
    //// Public link deletion methods                                ////
    //////////////////////////////////////////////////////////////////////

    
    /**
     * Removes the links to the object. Link rows are removed where the
     * parent ID is parentID.
     */
    public int removeByParentID( ObjectID parentID )
        throws PersistenceManagerException
    {
        return execute( delete( where( equals( cParentID(), parentID ) ) ) );
    }

    
    /**
     * Removes the links to the object. Link rows are removed where the
     * child ID is childID.
     */
    public int removeByChildID( ObjectID childID )
        throws PersistenceManagerException
    {
        return execute( delete( where( equals( cChildID(), childID ) ) ) );
    }

    
    public int removeLinks( ObjectID id )
        throws PersistenceManagerException
    {
        // Deletes links in both directions, leaving the id with no parents and no children.
        return execute(
            delete( where( or( equals( cChildID(), id ),
                               equals( cParentID(), id ) ) ) ) );
    }


    //////////////////////////////////////////////////////////////////////
    //// Public link construction methods                            ////
    //////////////////////////////////////////////////////////////////////


    public int addLink( ObjectID parentID, ObjectID childID )
        throws PersistenceManagerException
    {
        // A one-row select inserted through addLinks(Select).
        return addLinks( anonSelect( sList( parentID, childID ) ) );
    }


    /**
     * Inserts the links in select to link table.
     */
    public int addLinks( Select select )
        throws PersistenceManagerException
    {
        return execute( insert( linkColumns(), select ) );
    }


    /**
     * Inserts a link from the parent to all of children.
     */
    public int addLinks( ObjectID parentID, ObjectID[] childIDs )
        throws PersistenceManagerException
    {
        // With no children the select chain would stay null, so nothing is executed.
        if ( childIDs.length == 0 ) return 0;

        Select select = null;
        for ( int r = 0; r < childIDs.length; ++r )
        {
            // Each row is chained onto the earlier ones so the whole set goes in as one INSERT;
            // row order does not matter.
            select = anonSelect( sList( parentID, childIDs[ r ] ), select );
        }
        return addLinks( select );
    }


    /**
     * Inserts a link from each parent to a single child.
     */
    public int addLinks( ObjectID[] parentIDs, ObjectID childID )
        throws PersistenceManagerException
    {
        if ( parentIDs.length == 0  ) return 0;

        Select select = null;
        for ( int r = 0; r < parentIDs.length; ++r )
        {
            select = anonSelect( sList( parentIDs[ r ], childID ), select );
        }
        return addLinks( select );
    }


    /**
     * Optionally deletes all outstanding links from the parent and creates
     * links from the parent to all children.
     */
    public void resetLinks( ObjectID parentID, ObjectID[] childIDs,
                            boolean removeExisting )
        throws PersistenceManagerException
    {
        // remove old links and insert all new ones
        if ( removeExisting )
        {
            // With removeExisting false the new links are added beside the existing ones, so a
            // repeated pair gives a second row unless the table prevents it.
            removeByParentID( parentID );
        }
        addLinks( parentID, childIDs );
    }

    /**
     * Optionally deletes all outstanding links to the child and creates
     * links from all parents to the child.
     */
    public void resetLinks( ObjectID[] parentIDs, ObjectID childID,
                            boolean removeExisting )
        throws PersistenceManagerException
    {
        // remove old links and insert all new ones
        if ( removeExisting )
        {
            // With removeExisting false the new links are added beside the existing ones, so a
            // repeated pair gives a second row unless the table prevents it.
            removeByChildID( childID );
        }
        addLinks( parentIDs, childID );
    }

    /**
     * Short hand for creating a select list of the two arguments.
     */
    private SelectList sList( ObjectID id1, ObjectID id2 )
    {
        // Wraps both ids as value expressions so they can form a row of an anonymous select.
        return sList( v( id1 ), v( id2 ) );
    }

    public ColumnList linkColumns()
    {
        return cList( cParentID(), cChildID() );
    }


    //////////////////////////////////////////////////////////////////////
    //// Convenience methods                                         ////
    //////////////////////////////////////////////////////////////////////

    /**
     * Determines whether an association exists between the object specified
     * by <code>parentID</code> and the object specified by the parameter
     * <code>childID</code>.  One or more result rows indicates true, while
     * zero result rows indicates false. Thus {@link ConditionalExpression}
     * is a convenient way to query the link graph, allowing its results
     * to be used anywhere a boolean value or conditional expression can
     * be used.
     */
    public ConditionalExpression linkExists(
        ObjectID parentID, IDColumn childID )
    {
        // childID is a column, so the condition can be tied to the current row of an outer query.
        return exists(
            select( sList( cChildID() ),
                    where( and( equals( cChildID(), childID ),
                                equals( cParentID(), parentID ) ) ) ) );
    }


    //////////////////////////////////////////////////////////////////////
    //// Dependent selects convenience methods                       ////
    //////////////////////////////////////////////////////////////////////

    /**
     * Generates a select statement. Users of this method may use the
     * generated statement in the IN or EXISTS function. Consider the
     * following graph with parent-child relationships as indicated below.
     * <pre>
     *         A      K
     *        / \    /|\
     *       Y   Z  L Y Z
     *        \ /    \|/
     *         X      M
     * </pre>
     * Calling this method for A would produce a query similar to
     * <code>
     *   SELECT ChildID FROM <i>table</i> WHERE ParentID = A
     * </code>
     * which would result in the IDs of Y and Z.
     */
    public Select selectChildIDs( ObjectID parentID )
    {
        return select( sList( cChildID() ), where( equals( cParentID(),
                                                           parentID ) ) );
    }


    public Select selectChildIDs( ObjectID[] parentIDs )
    {
        return select( sList( cChildID() ),
                       where( emptyIn( cParentID(), rList( parentIDs ) ) ) );
    }


    public Select selectChildIDs( Select parentIDs )
    {
        return select( sList( cChildID() ),
                       where( in( cParentID(), parentIDs ) ) );
    }


    /**
     * Generates a select statement. Users of this method may use the
     * generated statement in the IN or EXISTS function. Consider the
     * following graph with parent-child relationships as indicated below.
     * <pre>
     *         A      K
     *        / \    /|\
     *       Y   Z  L Y Z
     *        \ /    \|/
     *         X      M
     * </pre>
     * Calling this method for X would produce a query similar to
     * <code>
     *   SELECT ParentID FROM <i>table</i> WHERE ChildID = X
     * </code>
     * which would result in the IDs of Y and Z.
     */
    public Select selectParentIDs( ObjectID childID )
    {
        return select( sList( cParentID() ), where( equals( cChildID(),
                                                            childID ) ) );
    }


    public Select selectParentIDs( ObjectID[] childIDs )
    {
        return select( sList( cParentID() ), where( emptyIn( cChildID(), rList( childIDs ) ) ) );
    }


    public Select selectParentIDs( Select childIDs )
    {
        return select( sList( cParentID() ), where( in( cChildID(), childIDs ) ) );
    }


    /**
     * Raises the update count of every parent row of the child in parentTable, with the parent IDs
     * chosen by a subquery.
     */
    public int incrParentUpdateCounts( Table parentTable, ObjectID childID )
        throws PersistenceManagerException
    {
        return execute( parentTable.incrUpdateCountByID( selectParentIDs( childID ) ) );
    }


    public int incrChildUpdateCounts( Table childTable, ObjectID parentID )
        throws PersistenceManagerException
    {
        return execute( childTable.incrUpdateCountByID( selectChildIDs( parentID ) ) );
    }


    public Map mapLinksByParentIDs( ObjectID[] parentIDs )
        throws PersistenceManagerException
    {
        Link[] links = getByParentIDs( parentIDs );
        List linkList = Arrays.asList( links );
        // Relies on getByParentIDs sorting by parent id, so each parent's links form one run.
        // Example: parents [P1, P1, P2] map P1 to sublist [0, 2) and P2 to [2, 3). Parents with no
        // links get no entry.
        Map result = new HashMap( parentIDs.length );

        for ( int start = 0; start < links.length; )
        {
            ObjectID ID = links[ start ].getParentObjectID();
            int end;
            for ( end = start + 1;
                  ( end < links.length )
                      && ID.equals( links[ end ]. getParentObjectID() );
                  ++end )
            { }

            // Values are subList views of the array-backed list, not copies.
            result.put( ID, linkList.subList( start, end ) );
            start = end;
        }
        return result;
    }


    public Map mapLinksByChildIDs( ObjectID[] childIDs )
        throws PersistenceManagerException
    {
        Link[] links = getByChildIDs( childIDs );
        List linkList = Arrays.asList( links );
        // Same run grouping as mapLinksByParentIDs, relying on the order by child id.
        Map result = new HashMap( childIDs.length );

        for ( int start = 0; start < links.length; ) {
            ObjectID ID = links[ start ].getChildObjectID();
            int end;
            for ( end = start + 1;
                  ( end < links.length )
                      && ID.equals( links[ end ]. getChildObjectID() );
                  ++end ) {}

            result.put( ID, linkList.subList( start, end ) );
            /// setup next iteration
            start = end;
        }
        return result;
    }


    public TableDependency getInvalidateParentDependency( final Table parentTable )
    {
        return new TableDependency()
        {
            public void onUpdate( Select childIDs )
                throws PersistenceManagerException
            {
                // When child rows change, their parents' update counts are raised; the child ids
                // stay in a subquery and are never loaded.
                Select parentIDs = selectParentIDs( childIDs );
                QueryBuilder.execute( parentTable.incrUpdateCountByID( parentIDs ) );
            }
        };
    }


    public TableDependency getInvalidateChildDependency( final Table childTable )
    {
        return new TableDependency()
        {
            public void onUpdate( Select parentIDs )
                throws PersistenceManagerException
            {
                // When parent rows change, their children's update counts are raised the same way.
                Select childIDs = selectChildIDs( parentIDs );
                QueryBuilder.execute( childTable.incrUpdateCountByID( childIDs ) );
            }
        };
    }


}

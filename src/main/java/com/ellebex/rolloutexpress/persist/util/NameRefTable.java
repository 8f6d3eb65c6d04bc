/*
 * Maintains a table that links parent object IDs to referenced child names and paths, with the
 * three columns supplied by subclasses through cParentID, cChildName and cChildPath. Lookups,
 * deletes and the rename in updateNameRefs each build a query with a where clause on those columns
 * and hand it to an execute call. Every insert funnels through addReferences(Select), which
 * inserts into the parent, name and path columns in that order. The other add methods build that
 * row source by chaining one anonymous select per reference.
 */
package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.util.Iterator;

/**
 * Abstract base class for classes which calculate the reference tables
 *
 *
 */
public abstract class NameRefTable extends Table
{
	/******************************************
    ************** Constructors **************
	******************************************/
	
	/**
	 * Constructs a table.
	 */
	protected NameRefTable() {}


	/**
	 * Constructs a table with the specified alias.
	 *
	 * @param pAlias the alias to assign to the table object.
	 */
	protected NameRefTable( String pAlias ) {super( pAlias );}
	
	
	/******************************************
    ************** Abstract Methods **********
	******************************************/

	public abstract IDColumn cParentID();
	
	/**
	 * The name and path columns are always matched together, so a child is identified by the pair,
	 * not by its name alone.
	 */
	public abstract StringColumn cChildName();
	
	public abstract StringColumn cChildPath();
	

	/******************************************
	************** Get Methods ***************
	******************************************/
	
	/**
	 * Get the name reference where a file or folder is referenced.
	 */
	public NameRef[] getByChildNameAndPath(String childName, String childPath) 
    throws PersistenceManagerException
	{
		return execute( select( 
			where( and(equals(cChildName(), childName),
                       equals(cChildPath(), childPath)) ) ) );
	}


	/**
	 * Get all children of a "folder" object.
	 */
	public NameRef[] getByParentID( ObjectID parentID )
    throws PersistenceManagerException
	{
		return execute( select( where( equals(cParentID(), parentID) ) ) );
	}

    /**
     * Get all children of a collection a "folder" objects.
     */
    public NameRef[] getByParentIDs( ObjectID[] parentIDs )
    throws PersistenceManagerException
    {
        // Rows come back in ascending parent ID order, so the children of one parent are adjacent
        // in the returned array.
        return execute( select( allColumns(), 
        				   		where( emptyIn( cParentID(), rList( parentIDs )) ),
        				   		oList( orderByAsc( cParentID() ) ) ) );
    }

    /**
     * Runs the query and returns the matching name references.
     */
    private NameRef[] execute( Select query )
    throws PersistenceManagerException
    {
        // The multi-result call's return value is cast to NameRef[] for every lookup in this
        // class.
        return (NameRef[]) executeMultiResult( query, this, getJavaClass() );
    }


	/******************************************
    ********* Removal Methods *************
	******************************************/
	
	public int removeByParentID( ObjectID parentID )
    throws PersistenceManagerException
	{
		// Deletes every reference held by the parent, whatever its child name or path.
		return execute( delete( where( equals(cParentID(), parentID) ) ) );
	}

	public int removeByChildNameAndPath( String childName, String childPath )
    throws PersistenceManagerException
	{
		// Deletes the name and path pair from every parent that references it.
		return execute( delete( 
			where(and(equals(cChildName(), childName), 
					  equals(cChildPath(), childPath)) ) ) );
	}
	
	public int removeReference( ObjectID parent, String childName,
		String childPath )
    throws PersistenceManagerException
	{
		// All three columns must match, so only the one link between this parent and child is
		// removed.
		return execute( delete(
			where( and( equals( cParentID(), parent ),
				and( equals( cChildName(), childName),
					equals( cChildPath(), childPath) ) ) ) ) );
	}
	


	/******************************************
    ************** Addition Methods **********
	******************************************/
	
	public int addReference( ObjectID parentID, String childName,
		String childPath ) throws PersistenceManagerException
	{
		return addReferences( anonSelect( sList( parentID, childName, childPath ) ) );
	}

	public int addReferences( Select values ) 
    throws PersistenceManagerException
	{
		// The values must supply columns in parent, name, path order to line up with this column
		// list.
		return execute( insert( cList( cParentID(), cChildName(), cChildPath() ),
													values) );
	}

    public int addReferences( ObjectID parentID, String[] childNames, String[] childPaths )
    throws PersistenceManagerException
    {
        // Empty input returns 0 without building or running an insert.
        if(childNames.length==0)
            return 0;
        // Arrays of different lengths also return 0 with nothing inserted, since names and paths
        // are paired by index.
        if(childNames.length!=childPaths.length)
            return 0;
        Select values = null;
        for(int i=0;i<childNames.length;i++)
        {
            // The select built so far is passed back in with each new row, starting from null.
            values = anonSelect(sList( parentID, childNames[i], childPaths[i]), values );
        }
        return addReferences(values);
    }
    
	/**
	 * Add many references to an object.
	 */
	public int addReferences( ObjectID[] parentIDs,
		String childName, String childPath )
    throws PersistenceManagerException
	{
		if(parentIDs.length == 0)
			return 0;
		Select values = null;
		for(int i = 0; i < parentIDs.length; i++)
		{
			values = anonSelect( sList( parentIDs[i], childName, childPath), values );
		}
		return addReferences( values );
	}

	/**
	 * Add references for many children names and paths.
	 */
	public int addReferences( ObjectID parentID, NameRefSet refSet )
	throws PersistenceManagerException
	{
		// Returning early keeps the null starting value from reaching addReferences(Select).
		if( refSet.size() < 1 )
            return 0;

        Select values = null;
        Iterator iter = refSet.iterator();
        NameRefSet.NameRefPair nrp;
        while ( iter.hasNext() )
        {
            // Paths from a NameRefSet are already normalized: null becomes "/" and "a/b" becomes
            // "a/b/".
            nrp = (NameRefSet.NameRefPair) iter.next();
    		values = anonSelect( 
                sList( parentID, nrp.getName(), nrp.getPath()), values );
        }
        return addReferences( values );
	}


	private SelectList sList( ObjectID parentID, String childName,
		String childPath )
	{
		// Wraps each argument with v() so the three values form one row in parent, name, path
		// order.
		return sList( v( parentID ), v( childName ), v( childPath ) );
	}


	public int updateNameRefs( String ochildName, FolderID ochildPath, 
		String nchildName, SummaryFolder nChildPath ) 
    throws PersistenceManagerException
	{
		// Both folders are turned into full path strings so they can be compared with and stored
		// in the path column.
		String ochildPathString = ochildPath.getFullPathString();
		String nchildPathString = nChildPath.getFullPathString();
		// Renames the child in every row whose name and path match the old values, across all
		// parents.
		return execute( update( 
					uList( 
						set( cChildName(), nchildName ),
						set( cChildPath(), nchildPathString ) ),
					where( 
						and( equals( cChildName(), ochildName ),
							equals( cChildPath(), ochildPathString ) ) ) ) );
	}
}

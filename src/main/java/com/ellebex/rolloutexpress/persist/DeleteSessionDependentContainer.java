package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Collects objects to delete, listing each one only after its own dependencies have been
 * collected.
 */
public class DeleteSessionDependentContainer
	implements RPCSerializable
{
	private transient HashSet mDependentIDs = new HashSet();
	private transient ArrayList  mDependentObjects = new ArrayList();
	private transient Stack      mPendingDependents = new Stack();
	private DeleteSessionContext mParent;
	private boolean              mIsPostCollection;

	private DeleteSessionDependentContainer()
	{
	}

	DeleteSessionDependentContainer( DeleteSessionContext inParent,
									 boolean isPostCollection )
	{
		mParent = inParent;
		mIsPostCollection = isPostCollection;
	}

	/**
	* Attempts to add all dependent objects in the collection to this container.
	* This method makes no assumption about the order of the objects in the
	* collection but will sort them internally to do so.  This method can be
	* more efficient than an aggregation of calls to addDependentObject as
	* only one object identifier comparator is retrieved per collection.
	*/
	public void addAllDependentObjects( Collection inDependentObjects )
		throws PersistenceManagerException
	{
		// Check the trivial case
		if ( inDependentObjects.size() > 0 )
		{
			// The comparator from the first element's ID orders the whole collection. Elements it
			// rates equal collapse to one, and an empty collection never gets here because there
			// is no first element.
			TreeSet objs =
				new TreeSet( ( ( HasObjectID ) ( inDependentObjects.iterator()
					.next() ) ).getObjectID().getDeletionComparator() );
			objs.addAll( inDependentObjects );
			for ( Iterator it = objs.iterator(); it.hasNext(); )
				addDependentObject( ( HasObjectID ) it.next() );
		}
	}


	public void addAllDependentObjects( HasObjectID[] inDependentObjects )
		throws PersistenceManagerException
	{
		// Arrays.asList throws NullPointerException on a null array.
		addAllDependentObjects( Arrays.asList( inDependentObjects ) );
	}

	/**
	* Attempts to add a single dependent object to this container.  If the object
	* is found to have no dependent objects then it will be added directly to
	* this container and this method will return.  If the object does have dependent
	* obects then this method will be invoked recursively for each dependent.
	*/
	public void addDependentObject( HasObjectID inDependentObject )
		throws PersistenceManagerException
	{
		if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
			Logger.debug( "Adding dependent object " +
						  inDependentObject.getObjectID(),
						  "persist.objectdeletion" );

		// The ID is marked before its dependencies are searched, so a duplicate or a cycle back to
		// it is skipped rather than recursing forever.
		if( mDependentIDs.add( inDependentObject.getObjectID() ) )
		{
			if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
				Logger.debug( "Dependent object " + inDependentObject.getObjectID() + " added, now collecting dependencies",
							  "persist.objectdeletion" );

			// While dependencies are being found, the ID is in the set but not yet in the list;
			// the stack lets compareDependentIDs order such in-progress IDs.
			mPendingDependents.push( inDependentObject.getObjectID() );

			try
			{
				// The main container feeds discoveries to the main or post list; a post container
				// sends everything to the post list.
				inDependentObject.getObjectID().findDependentObjects( mParent,
				( !mIsPostCollection ) ?
				mParent.getDependentObjectContainer() :
				mParent.getPostDependentObjectContainer(),
				mParent.getPostDependentObjectContainer() );
				
				// Appended only after its dependencies, so they precede it in the list. If the
				// search throws, the ID stays in the set but the object is never listed.
				mDependentObjects.add( inDependentObject );
			}
			finally
			{
				// Popping in finally keeps the stack balanced when the search throws.
				mPendingDependents.pop();
			}
		}
		else
		{
			if( Logger.isDebugEnabled( "persist.objectdeletion" ) )
				Logger.debug( "Dependent object " + inDependentObject.getObjectID() + " is already present, skipping",
							  "persist.objectdeletion" );
		}
	}
	
	//---------------------------------------------------------------------
	// Package accessible methods
	//---------------------------------------------------------------------
	
	//
	// Returns the dependent objects as an array
	//
	HasObjectID[] getDependentObjects()
	{ return ( HasObjectID[] ) mDependentObjects.toArray( new HasObjectID[0] ); }
	
	ObjectID[] getDependentIDs()
	{ return ( ObjectID[] ) mDependentIDs.toArray( new ObjectID[ 0 ] ); }

	/**
	 * Returns 1 if the query is deleted first or only the query is present, -1 if the final ID is
	 * first or only it is present, 0 if neither is present.
	 */
	int compareDependentIDs( ObjectID inQueryID, ObjectID inFinalID )
	{
		if( mDependentIDs.contains( inQueryID ) )
		{
			if( mDependentIDs.contains( inFinalID ) )
			{
				for( Iterator objs = mDependentObjects.iterator(); objs.hasNext(); )
				{
					ObjectID curID = ( ( HasObjectID ) objs.next() ).getObjectID();
					
					if( curID.equals( inFinalID ) )
						return -1;
					
					if( curID.equals( inQueryID ) )
						return 1;
				}
				
				// Pending IDs finish in reverse push order, so the top of the stack, at the
				// highest index, is listed earliest.
				for( int i = mPendingDependents.size()-1; i >= 0; i-- )
				{
					ObjectID curID = ( ObjectID ) mPendingDependents.get( i );
					
					if( curID.equals( inFinalID ) )
						return -1;

					if( curID.equals( inQueryID ) )
						return 1;
				}

				// Reached only when an ID is in the set but neither listed nor pending.
				throw new InternalError( "contains logic broken" );
			}
			else
				return 1;
		}
		else
		{
			if( mDependentIDs.contains( inFinalID ) )
				return -1;

			return 0;
		}
	}

	void addDependentIDsTo( Collection c )
	{ c.addAll( mDependentIDs ); }
}

package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectHasNoIDQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotDeletedQueryException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A <code>Query</code> to delete the data of a
 * <code>PersistentBean</code> from the database.
 *
 */
public class DeleteObjectQuery extends Query
{
	/**
	 * The object to delete.
	 */
	ObjectID	mObjectID;

	/**
	 * Temporary, refreshed copy of the object that should be deleted.
	 * This is only used in order to keep track of the object's associations.
	 * Before it is deleted, it is retrieved from the database so that
	 * its associated objects can be deleted too.
	 */
	PersistentBean mFreshObject;

	
	/**
	 * The <code>ClassMap</code> to delete the data from.
	 */
	ClassMap	mClassMap;

	/**
	 * Construct a new delete query.
	 *
	 * @param				inClassMap		The <code>ClassMap</code> to
	 *										delete from.
	 * @param				inObjectID		The <code>ObjectID</code> of the
	 *										object to be deleted.
	 */
	public DeleteObjectQuery(ClassMap inClassMap, ObjectID inObjectID) throws ClassMapException
	{
		super(inClassMap.getDatabase(), true);
		mObjectID = inObjectID;
		mClassMap = inClassMap;
	}

	/**
	 * A null ID is rejected before any SQL is built. When the class has associations, the object
	 * is loaded before the row is deleted, because they cannot be read afterward.
	 */
	protected void prepareToRunQuery()
		throws ClassMapException, SQLException, QueryException, PersistenceManagerException
	{
		if(mObjectID == null)
		{
			throw new ObjectHasNoIDQueryException(new ROXMessage("pm.qe.OBJECT_HAS_NO_ID"));
		}

		// Classes without associations skip the extra load, and mFreshObject stays null.
		if (mClassMap.getAssociationMaps().size() > 0)
		{
			//
			// needs to load associations from DB
			mFreshObject = retrieve(mClassMap, mObjectID, false);
		}
	}

	protected SQLStatement generateSQLStatement()
		throws ClassMapException, PersistenceManagerException
	{
		return mClassMap.getDeleteSQLFor(mObjectID);
	}

	protected void processResultSet(ResultSet inResultSet)
		throws ClassMapException, SQLException, QueryException,
			   PersistenceManagerException
	{
		// do nothing
	}

	/**
	 * Exactly one row must be removed. With 0 rows (already gone) or more than 1, the exception is
	 * thrown and the cache entry is left in place.
	 */
	protected void numRowsUpdated(int numRowsAffected)
		throws QueryException
	{
		if(numRowsAffected != 1)
		{
			throw new ObjectNotDeletedQueryException(new ROXMessage("pm.qe.OBJECT_NOT_DELETED", mObjectID.toString()));
		}
		// The cache is evicted only after the delete is confirmed.
		mClassMap.removeCacheObject(mObjectID);

	}

	/**
	 * Runs after the main row is deleted. It does nothing unless prepareToRunQuery loaded the
	 * object.
	 */
	protected void finalizeQuery()
		throws ClassMapException, SQLException, QueryException,
			   PersistenceManagerException
	{
		if (mFreshObject != null)
		{
			//
			// delete associated objects through the bean manager, so that
			// associations are properly updated
			forEachAssociation(mFreshObject, new Visitor() {
				public void visit(PersistentBean object)
					throws ClassMapException, SQLException, QueryException,
						   PersistenceManagerException
				{
					// Each associated object is deleted through the bean manager, so its own
					// associations are removed recursively as well.
					PersistenceManager.getBeanManager().delete(object);
				}
			});
		}
	}

}

package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.cache.CacheKey;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotDeletedQueryException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.util.Comparator;
import java.util.NoSuchElementException;

/**
 * Generic identifier for objects stored in the DB.
 */
public class ObjectID
    implements RPCSerializable, CacheKey {

    /**
     * Stays null only through the protected constructor; equals, hashCode and the SQL builders all
     * dereference it.
     */
    private String mID = null;
    public static final String OBJECTID_COL_NAME = "OBJECTID";

    /**
     * Leaves mID null, so an instance made this way cannot be compared, hashed or turned into SQL.
     */
    protected ObjectID() { }

    public ObjectID(String inID) {
        // Rejecting null here means every instance built through this constructor has a usable
        // mID.
        if (inID == null) {
            throw new NullPointerException();
        }

        mID = inID;
    }

    /**
     * Equality looks only at the id string, not the runtime class, so two different ObjectID
     * subclasses holding the same string are equal.
     */
    public boolean equals(ObjectID inObject) {
        return ( inObject != null && mID.equals(inObject.mID) );
    }

    public boolean equals(Object inObject) {
        if (this == inObject) {
            return true;
        }
        if ( inObject != null && ( inObject instanceof ObjectID ) ) {
            return equals( (ObjectID)inObject );
        }
        return false;
    }

    /**
     * Matches equals: the same string always gives the same hash, which cache keys depend on.
     */
    public int hashCode() {
        return mID.hashCode();
    }

    /**
     * Simplifies use in debug/logger messages.
     */
    public final String toString() {
        // Returns the raw id with no quoting; objectIDtoStringArr relies on this.
        return mID;
    }

    /**
     * Generates a SQL where clause to test for the objectID of the object
     * to be retrieved.
     *
     * Note: column names will NOT be appended by table names so make sure they
     * have been prepended appropriately before executing query.
     */
    public String generateSQLWhereClause() {
        // Single quotes are doubled, so an id O'x yields OBJECTID='O''x'.
        return new StringBuffer()
            .append(OBJECTID_COL_NAME)
            .append("='")
            .append(mID.replace("'", "''"))
            .append("'")
            .toString();
    }

    /**
     * Returns the SQL column type with which to create a column in a DB table.
     */
    public static String generateSQLColumnTypeDefinition(Database inDatabase) {
        // The database argument is ignored and every database gets the same type. A generated
        // IPv4-based id is 43 characters (12+1+13+1+5+1+10), which fits.
        return "VARCHAR(56)";
    }

    /**
     * Simply returns OBJECTID_COL_NAME.
     */
    public static String generateSQLColumnNames() {
        return OBJECTID_COL_NAME;
    }

    /**
     * Returns string for inserting the values of this object for a SQL Insert
     * statement.
     */
    public String generateSQLInsertValues() {
        // Quoting matches generateSQLWhereClause.
        return new StringBuffer()
            .append("'")
            .append(mID.replace("'", "''"))
            .append("'")
            .toString();
    }

    /**
     * Null input gives null, and an empty array gives an empty array; a null element throws
     * NullPointerException.
     */
    public static String[] objectIDtoStringArr(ObjectID[] inArr) {
        if ( inArr == null ) {
            return null;
        }
        String[] result = new String[inArr.length];
        for (int i=0; i<result.length; i++) {
            result[i] = inArr[i].toString();
        }
        return result;
    }


    /**
     * Deletes through the RPC services, whereas deleteMS calls the bean manager directly.
     */
    protected void deleteRPC(PersistContext context)
        throws PersistenceManagerException, RPCException {
        (PersistentBean.getRPCServices()).deleteObject(this, context);
    }

    /**
     * Finds the dependent objects of this object.
     * In this instance it always throws, since we can't
     * delete straight ObjectID's anyway.
     *
     * @param inContext The delete context that is created for all of
     *        the objects in a delete session
     * @param inDependentContainer Contains the dependent objects of types
     *        that have already been added to the session.
     * @param inPostDependentContainer Contains the dependent objects of types
     *        that have already been added to the session's post-delete container.
     */
    public void findDependentObjects(
        DeleteSessionContext inContext,
        DeleteSessionDependentContainer inDependentContainer,
        DeleteSessionDependentContainer inPostDependentContainer)
        throws PersistenceManagerException {

        // Always throws, so a plain ObjectID can never take part in a delete session.
        throw new ObjectNotDeletableException();
    }

    /**
     * Initiate an asynchronous delete session for this IDResolvingTypedSet.
     */
    public static DeleteSessionID delete(IDResolvingTypedSet inIDSet)
        throws PersistenceManagerException, RPCException {
            // Defaults to an unconfirmed delete.
            return delete(inIDSet, false);
    }

    /**
     * Initiate an asynchronous delete session for this IDResolvingTypedSet.
     */
    public static DeleteSessionID delete(IDResolvingTypedSet inIDSet,
                                         boolean inConfirmedDelete)
        throws PersistenceManagerException, RPCException {
        return (PersistentBean.getRPCServices()).delete(
            inIDSet, inConfirmedDelete);
    }

    /**
     * Delete the object from the database.
     * This is a convenience method using the deletion
     * discovery and arbitration Sessions framework to
     * handle the delete operations for you.
     */
    public void delete()
        throws PersistenceManagerException, RPCException {
        // Create a typed set representing this object, and delete
        // it synchronously.
        DeleteSessionID sessionID =
            (PersistentBean.getRPCServices()).deleteSynchronous(
                getIDResolvingTypedSet());
        // Only the first candidate is checked. If there are none, next() throws, and that is
        // reported as not deleted with this id.
        try {
            DeleteSessionCandidate dsc = (DeleteSessionCandidate)
                (sessionID.getDeleteCandidates().iterator().next());
            if (null != dsc.getException()) {
                if (dsc.getException() instanceof PersistenceManagerException) {
                    throw (PersistenceManagerException)dsc.getException();
                } else {
                    // Failures other than PersistenceManagerException are wrapped, so callers see
                    // only the declared exception types.
                    throw new PersistenceManagerException(dsc.getException());
                }
            }
        } catch (NoSuchElementException nsee) {
            throw new ObjectNotDeletedQueryException(
                new ROXMessage(
                    Messages.MSG_OBJECT_NOT_DELETED, mID));
        }
    }

    /**
     * The base class always throws, so delete() fails with ObjectNotDeletableException unless a
     * subclass overrides this.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException {
        throw new ObjectNotDeletableException();
    }

    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException {
        PersistenceManager.getBeanManager().delete(this);
    }

    protected void lockForUpdateMS()
        throws PersistenceManagerException {
        PersistenceManager.getBeanManager().lockForUpdate(this);
    }

    protected PersistentBean retrieveMS()
        throws PersistenceManagerException {
        return PersistenceManager.getBeanManager().retrieve(this);
    }

    protected static Object transactMS(Transaction inTxn)
        throws PersistenceManagerException {
        return getTransactionManagerMS().transact(inTxn);
    }

    protected static TransactionManager getTransactionManagerMS() {
        return PersistenceManager.getInstance().getTransactionManager();
    }

    protected static PersistContext transactRPC(RPCTransaction inTransaction)
        throws RPCException, PersistenceManagerException {
        return PersistentServicesInit.transact(inTransaction);
    }

    /**
     * identifier needed for managing serialVersion compatability of ObjectIDs
     */
    static final long serialVersionUID = -5131646667695348471L;

    /**
     * Returns a Comparator for sorting ObjectID objects in ObjectType
     * deletion order.
     */
    public Comparator getDeletionComparator() {
        // A new comparator is created on every call.
        return new DeleteSessionArbiter.BasicObjectDeletionComparator();
    }

} // ObjectID

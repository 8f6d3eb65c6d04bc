package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.builder.Select;

import java.sql.SQLException;

/**
 * SessionVarDescriptorID is a class which represents a unique ID for a SessionVarDescriptor.
 */
public class SessionVarDescriptorID extends ObjectID
{
    /**
     * Constructs a new SessionVarDescriptorID with the specified inID.
     *
     * @param inID the unique identifying string for this ID.
     */
    public SessionVarDescriptorID(String inID)
    {
        super(inID);
    } // constructor


    public static IDFactory ID_FACTORY = new IDFactory();

    public static SessionVarDescriptorID generateID()
    {
        // Relies on the factory building IDs through newInstance below, which always returns a
        // SessionVarDescriptorID.
        return (SessionVarDescriptorID) ID_FACTORY.generateObjectID();
    } // generateID()


    static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID)
        {
            return new SessionVarDescriptorID(inID);
        }

        public void registerCaches(ClassMap classMap, ObjectCache cache)
        {
            SessionVarDescriptorSQLOps t = SessionVarDescriptorSQLOps.DEFAULT;
            // Lets descriptors also be cached and found by the Name column.
            classMap.addSingleObjectCache(new SingleObjectByNameCache(cache, t.Name));
        }
    } // IDFactory

    /**
     * Deletes the object identified by this ID on behalf of a remote
     * caller.
     *
     * @throws  PersistenceManagerException  if the object can not be deleted
     * @throws  RPCException  if invoked remotely, the result of an error
     * making the RPC call.
     */
    public void delete()
        throws RPCException, PersistenceManagerException
    {
        super.deleteRPC(null);
    } // delete()
    
    /**
     * Returns a <code>SingleSessionVarDescriptorQuery</code> instance for getting a
     * <code>SessionVarDescriptor</code> instance from the PersistenceManager using this ID.
     * This query expects a single result so the result of it can be directly cast to a
     * <code>SessionVarDescriptor</code> instance.
     *
     * @return  A query that can be used to query the PersistenceManager for this object.
     */
    public SingleSessionVarDescriptorQuery getByIDQuery()
    {
        return SingleSessionVarDescriptorQuery.byID(this);
    } // getByIDQuery()

    
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        // Variable deletion and descriptor deletion share one transaction.
        getTransactionManagerMS().transact(new Transaction()
                                           {
                                               public Object execute()
                                                   throws SQLException, PersistenceManagerException
                                               {
                                                   trDeleteMS();
                                                   return null;
                                               } // execute()
                                           });
    } // deleteMS()

    private void trDeleteMS()
        throws PersistenceManagerException
    {
        // The name is selected by this ID and used by the variable delete, which runs before the
        // descriptor row is removed. In the reverse order the select would match nothing and the
        // variables would remain.
        Select varName = SessionVarDescriptorSQLOps.DEFAULT.selectNameForID(this);
        SessionVarImplSQLOps.DEFAULT.deleteVarsNamed(varName);
        // The cast picks the PersistContext overload of the superclass method.
        super.deleteMS((PersistContext) null);
    } // trDeleteMS()
    
    private SessionVarDescriptorID()
    {
    } // constructor
}

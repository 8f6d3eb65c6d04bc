/*
 * Gives categories a typed ObjectID that also drives lookup, ID generation and deletion.
 * generateID goes through a static IDFactory whose newInstance builds CategoryID objects, so
 * generated IDs can be cast to this type. delete() goes through deleteRPC. On the deleteMS side,
 * trDeleteMS runs inside a Transaction: it first removes this category's links from every
 * registered CategoryLinkTable, then lets the base class delete the category itself.
 * findDependentObjects adds nothing. getIDResolvingTypedSet wraps the ID in a one-element
 * CategoryIDSet, so resolving it goes through MultiCategoryQuery.
 */
package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public class CategoryID
    extends ObjectID
{

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    private CategoryID ()
        {
    }
    
    public CategoryID (String inID)
        {
        super(inID);
    }

    public SingleCategoryQuery getByIDQuery ()
        {
        // Builds a query for the single category with this ID.
        return new SingleCategoryQuery(this);
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // DELETION
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public void delete() throws PersistenceManagerException, RPCException
        {
        deleteRPC(null);
    }

    protected void deleteMS(final PersistContext ctx) throws PersistenceManagerException
        {
        // Link removal and the base deletion run inside the same Transaction passed to transactMS.
        transactMS(new Transaction() {
            public Object execute() throws PersistenceManagerException
                {
                trDeleteMS(ctx);
                return null;
            }
        });
    }

    private void trDeleteMS(PersistContext ctx) throws PersistenceManagerException
        {
        // Links go first so that no link row is left pointing at the removed category. The link
        // removal also raises the update count of every object that was linked.
        CategoryLinkTable.deleteAllLinksByID(this);
        super.deleteMS(ctx);
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    // STATIC UTILITIES
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public static CategoryID generateID ()
        {
        // The cast holds because ID_FACTORY.newInstance only ever creates CategoryID objects.
        return (CategoryID) ID_FACTORY.generateObjectID();
    }
    
    private static final IDFactory ID_FACTORY = new IDFactory();
    
    public static class IDFactory
        extends ObjectIDFactory
    {
        protected ObjectID newInstance (String inID)
            {
            return new CategoryID(inID);
        }
    }

    public void findDependentObjects(DeleteSessionContext inContext, DeleteSessionDependentContainer inDependentContainer, DeleteSessionDependentContainer inPostDependentContainer) throws PersistenceManagerException
        { 
        // CategoryID has no dependent objects.  
    }

    protected IDResolvingTypedSet getIDResolvingTypedSet() throws PersistenceManagerException
        {
        CategoryIDSet idset = new CategoryIDSet();
        // A set holding just this ID, so it resolves through CategoryIDSet.resolveIDs to a
        // MultiCategoryQuery.
        idset.add(this);
        return idset;
    }
}

/*
 * Identifies a stored host search and handles its lookup, ID creation and deletion. A delete runs
 * inside one Transaction: it bumps the update counts of host sets linked to the search, drops
 * those link rows, locks the row, clears its attribute criteria rows from each criteria table,
 * then lets ObjectID delete the row itself. Before a delete, findDependentObjects checks plugin
 * write permission and reports the owning plugin as the blocking user when that check fails. New
 * IDs come from a nested factory that always builds HostSearchID instances.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.security.AccessControlException;

public class HostSearchID extends ObjectID {

    private HostSearchID() {
        super();
    }

    public HostSearchID(String key) {
        super(key);
    }

	public SingleHostSearchQuery getByIDQuery(){
		return new SingleHostSearchQuery(this);
	}
    
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException {
            
        // Wrapping trDeleteMS in a Transaction means a failure in any step fails the whole delete.
        transactMS(new Transaction() {
            public Object execute()
            throws PersistenceManagerException {
                trDeleteMS();
                return null;
            }
        });
    }
    
    private void trDeleteMS()
        throws PersistenceManagerException {
            
        // Host sets are found through their link to this search, so their counts are bumped before
        // the next line removes those links.
        HostSetSQLOps.DEFAULT.incrUpdateCountsByHostSearch(HostSearchID.this);
            
        HostSetToHostSearchLinkTable.DEFAULT.removeByChildID(HostSearchID.this);
        lockForUpdateMS();
            
        // Criteria rows are cleared before super.deleteMS removes the search row.
        removeAttributeCriteriaMS();            
        super.deleteMS(null);
    }
        
    void removeAttributeCriteriaMS() throws PersistenceManagerException {        
        final AttributeCriteriaTable[] criteriaTs=AttributeCriteriaTable.ALL_DEFAULTS;
        for (int i = 0; i < criteriaTs.length; i++) {
            criteriaTs[i].removeByHostSearch(this);      
        }
    }

    protected void lockForUpdateMS()
        throws PersistenceManagerException
    {
        super.lockForUpdateMS();
    }

    public MultiHostQuery getAllHostsQuery() throws RPCException, PersistenceManagerException {
        return MultiHostQuery.bySearch(this);
    }

    /**
     * The cast holds because IDFactory.newInstance only ever returns a HostSearchID.
     */
    public static HostSearchID generateID(){
        return (HostSearchID)ID_FACTORY.generateObjectID();
        }


	private static final IDFactory ID_FACTORY=new IDFactory();

	public static class IDFactory extends ObjectIDFactory{
	    protected ObjectID newInstance(String inID){
	        return new HostSearchID(inID);
	        }
		}

	public void findDependentObjects(final DeleteSessionContext inContext,
                                     final DeleteSessionDependentContainer inDependentContainer,
                                     final DeleteSessionDependentContainer inPostDependentContainer)
		throws PersistenceManagerException{
        try{
            SummaryHostSearch theHostSearch=getByIDQuery().selectSummaryView();
            try{
                Plugin.checkWritePermissions(theHostSearch);
                }
            catch(AccessControlException inACE){
                // A failed permission check becomes ObjectInUseException, naming the search's
                // plugin as the using object.
                throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
                    new UsingObject[]{theHostSearch.getPluginID().getByIDQuery().selectSummaryView()});
                }
            }
        catch(RPCException inRE){
            // RPC failures from the lookups are rethrown as PersistenceManagerException, the only
            // checked exception this method declares.
            throw new PersistenceManagerException(inRE);
            }
		}

	protected IDResolvingTypedSet getIDResolvingTypedSet()
		throws PersistenceManagerException{
		// Returns a set holding only this ID, so it resolves to just this host search.
		HostSearchIDSet idset=new HostSearchIDSet();
		idset.add(this);
		return idset;
		}


    }

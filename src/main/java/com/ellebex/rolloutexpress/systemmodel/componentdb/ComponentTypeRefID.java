package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import java.security.AccessControlException;
import java.util.Arrays;

/**
 * Linkized Object ID class
 */
public class ComponentTypeRefID extends ObjectID
{
    //==========================================================================
    // Construction

    /**
     * Private constructor, used internally only
     */
    private ComponentTypeRefID()
    {
    }

    /**
     * Public constructor used by the ID factory.
     */
    public ComponentTypeRefID(String id)
    {
        super(id);
    }


    //==========================================================================
    // Public methods

    /**
     * Constructs a new, empty Query object appropriate for querying
     * for this ObjectID.
     */
    public SingleComponentTypeRefQuery getByIDQuery()
    {
        return new SingleComponentTypeRefQuery(this);
    }


    /**
     * Returns a query for the corresponding set of host sets which this component
     * reference supports.
     */
    public MultiHostSetQuery getPlatformsQuery()
            throws RPCException, PersistenceManagerException {
        SummaryComponent comp;
        try {
            // A NoResultsFoundException raised while loading this ref or its component lands in
            // the catch below. The caller gets a fallback query instead of the exception.
            comp = getComponentQuery().selectSummaryView();
        }
        catch (NoResultsFoundException e) {
            // UNKNOWN_HOST_SET is generated once when the class loads, so every unresolved ref
            // gets a query rooted at the same ID for the life of the JVM.
            return UNKNOWN_HOST_SET.getDescendantsQuery();
        }
        return comp.getCompatiblePlatforms();
    }


    /**
     * Used as the OS indicator to use for component linkizations in cases
     * where the component ref cannot be resolved.
     */
    private static final HostSetID UNKNOWN_HOST_SET = HostSetID.generateID();

    /**
     * Returns a query which can be executed to return the linkized object's
     * component within the system model.
     */
    private SingleComponentQuery getComponentQuery()
            throws RPCException, PersistenceManagerException {
        // The ref record is loaded first, and its component is then looked up by the stored
        // component ref, not by an ID.
        ComponentTypeRef ref = getByIDQuery().select();
        return SingleComponentQuery.byRef(ref.getComponentRef());
    }


    /**
     * Lock the object using pessimistic locks for update during a
     * system model transaction.
     */
    protected void lockForUpdateMS()
        throws PersistenceManagerException
    {
        super.lockForUpdateMS();
    }


    //==========================================================================
    // Static ID creation method

    /**
     * Factory method to generate a new ComponentTypeRefID.
     */
    public static ComponentTypeRefID generateID()
    {
        // The cast relies on ID_FACTORY producing its IDs through IDFactory.newInstance, which
        // always builds a ComponentTypeRefID.
        return (ComponentTypeRefID)ID_FACTORY.generateObjectID();
    }


    //==========================================================================
    // Factory code

    private static final ComponentTypeRefID.IDFactory ID_FACTORY =
        new ComponentTypeRefID.IDFactory();


    //==========================================================================
    // Nested classes

    /**
     * Nested factory class to handle ID generation and register ID-related
     * observers.
     */
    public static class IDFactory extends ObjectIDFactory
    {
        protected ObjectID newInstance(String inID)
        {
            return new ComponentTypeRefID(inID);
        }

        /**
         * An opportunity for subclasses to customize the way in which
         * objects are cached in the system.
         */
        public void registerCaches(ClassMap classMap, ObjectCache objectCache)
        {
            ComponentTypeRefImplTable t = ComponentTypeRefImplTable.DEFAULT;
            // Objects of this type are cached by the Name column of the impl table, alongside the
            // ID-based handling in ObjectIDFactory.
            SingleObjectCache cache = new SingleObjectByNameCache(objectCache, t.Name);
            classMap.addSingleObjectCache(cache);

            ComponentID.registerObserverQuery(
                ComponentTypeRefObserverQuery.getInstance());
        }
    }



    /**
     * Determine if the objects that the ComponentTypeRefID links to depend
     * on the PersistableObject being deleted.
     * <p>ComponentTypeRefIDs do not take part in deletion order.  They effectively
     * depend on both component's and component type's ability to be deleted.
     * As such, it is important that the ComponentTypeRef objects are cleaned
     * up before deleting the components or component types they are related to.</p>
     */
    @Override
    public void findDependentObjects(DeleteSessionContext inContext,
	                                 DeleteSessionDependentContainer inDependentContainer,
	                                 DeleteSessionDependentContainer inPostDependentContainer)
	    throws PersistenceManagerException {

	    try {

		    // First retrieve the target comp type ref record.
		    ComponentTypeRef ctr = getByIDQuery().select();

		    // Determine if the current session has write permission on this object.
		    // If not, the UsingObject in the exception is the plugin owning this
		    // object.
		    try {
			    // Permission is checked before any links are read. A denial is reported as an
			    // in-use error naming the owning plugin's summary, not as an access error.
			    Plugin.checkWritePermissions(ctr);
		    }
		    catch (AccessControlException e) {
			    // The current subject does not have security access to this object.
			    throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
			                                   new UsingObject[] { ctr.getPluginID().
			                                   getByIDQuery().selectSummaryView() });
		    }

		    // Retrieve all components that this comp type ref object is linked with.
		    Link[] links = CompTypeRefToComponentLinkTable.DEFAULT.getByParentID(this);
		    ComponentIDSet childSet = new ComponentIDSet();
		    // The links are keyed by this ref as parent, and their child IDs are the linked
		    // components.
		    Link.addChildIDs(childSet, Arrays.asList(links));
		    SummaryComponent[] comps = childSet.getByIDsQuery().selectSummaryView();

		    // If there are no components related to this comp type ref, then it is ok
		    // to delete the comp type ref object.
		    if (comps == null) {
			    // A null result means no linked components, so nothing blocks deleting this ref.
			    return;
		    }

		    // For each component linked to intended victim, determine if it has been
		    // cleaned up already.  If not, then the component's transaction context
		    // must allow the component to be deleted (containment).  If the component
		    // may not be removed prior to the comp type ref, then the comp type ref may
		    // not be deleted.
		    for (int i=0; i < comps.length; i++) {
			    // Every linked component must be scheduled for deletion earlier in the same
			    // session. The first one that is not aborts the delete and is reported as the
			    // using object.
			    if (!inContext.objectWillBeDeletedPriorTo(comps[i].getID(), this)) {
			        throw new ObjectInUseException(new ROXMessage("pm.OBJECT_IN_USE"),
				                                   new SummaryComponent[] { comps[i] });
			    }
		    }
	    }
	    catch (RPCException rpce) {
		    // RPC failures are wrapped because this method only declares
		    // PersistenceManagerException.
		    throw new PersistenceManagerException(rpce);
	    }

    }


	protected IDResolvingTypedSet getIDResolvingTypedSet()
	    throws PersistenceManagerException
    {
        // The set holds only this ID, so resolving it yields just this ref.
        ComponentTypeRefIDSet set = new ComponentTypeRefIDSet();
		set.add(this);
		return set;
	}


	/**
     * Deletes this component type reference and any links to it.
     */
	protected void deleteMS(PersistContext cxt) throws PersistenceManagerException {
	    // Links naming this ref as child are removed before the ref itself is deleted, so that
	    // table keeps no links to a missing ref.
	    CompTypeRefToCompTypeRefLinkTable.DEFAULT.removeByChildID(this);
        super.deleteMS(cxt);
    }

}

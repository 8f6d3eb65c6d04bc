/*
 * identifies one host set by its string ID and answers membership and descendant questions by
 * loading the host set through getByIDQuery and asking the object returned by getHostSet(); when
 * the host set no longer exists, these methods return false or a result that holds no other host
 * sets. Deletion runs as one transaction while holding HostSetImpl.LOCK: it bumps update counts on
 * linked parents and hosts, locks the row, removes the link rows, notifies the update notifier,
 * then deletes the row itself. findDependentObjects runs a series of reference checks before
 * deletion and throws ObjectInUseException at the first one that finds a user. The nested factory
 * rebuilds IDs from strings and registers a name-keyed cache.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.event.rule.PersistentCriteriaMetaDataTable;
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
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;

import java.security.AccessControlException;
import java.util.Hashtable;

/**
 * this is the ID class for the HostSet business object.  this class
 * is used to retrieve a HostSet by its id.
 *
 */

public class HostSetID extends ObjectID {
    //////////////////////////////////////////////////////////////////////
    //
    // CLASS DATA
    //
    //////////////////////////////////////////////////////////////////////

    //
    // IDFactory for generating HostSetID instances.
    //
    public static class IDFactory extends ObjectIDFactory {
        /**
         * rebuilds an ID from its string form through the public constructor.
         */
        protected ObjectID newInstance(String inID) { return new HostSetID(inID); }

        public void registerCaches(ClassMap classMap, ObjectCache objectCache) {
            HostSetImplTable t = HostSetImplTable.DEFAULT;
            // the cache is keyed by the Name column of the default host set table, so single host
            // sets can also be cached by name.
            SingleObjectCache cache = new SingleObjectByNameCache(objectCache, t.Name);
            classMap.addSingleObjectCache(cache);
        }
    }

    /**
     * shared by generateID, the only user of this factory here.
     */
    private static final IDFactory ID_FACTORY = new IDFactory();


    //////////////////////////////////////////////////////////////////////
    //
    // CONSTRUCTION
    //
    //////////////////////////////////////////////////////////////////////

    private HostSetID() {
    }


    /**
     * create a new HostSetID from the given String shortened ID.
     *
     * this is used to re-create a HostSetID returned from toString() for
     * client-server communications.
     *
     * @param id the ID of the HostSet as created by toString().
     */
    public HostSetID(String id) {
        // the string must be one produced by toString on a HostSetID.
        super(id);
    }


    /**
     * return a query that retrieves the host set with this ID.
     */
    public SingleHostSetQuery getByIDQuery() {
        // a fresh query is built on each call, and nothing is read until select is called on it.
        return new SingleHostSetQuery(this);
    }

    /**
     * update method for deleting a host set from the database.
     */
    protected void deleteMS(PersistContext ctx)
        throws PersistenceManagerException
    {
        // the lock is held around the whole transaction, so the link removal and the final row
        // delete are serialized with any other code that synchronizes on HostSetImpl.LOCK.
        synchronized (HostSetImpl.LOCK) {
            transactMS(new Transaction() {
                public Object execute()
                    throws PersistenceManagerException
                {
                    // the transaction has no result value, hence null.
                    trDeleteMS();
                    return null;
                }
            });
        }
    }

    private void trDeleteMS()
        throws PersistenceManagerException
    {
        // we have to take these hosthostset links into account.
        HostSetToHostSetLinkTable.DEFAULT.incrParentUpdateCounts(
                HostSetSQLOps.DEFAULT, this);

        // the row lock is taken after the parent counts are bumped but before any link rows are
        // changed or removed.
        lockForUpdateMS();

        // For sanity's sake, we will delete all known host set links
        //
        HostSetToHostLinkTable.DEFAULT.incrChildUpdateCounts(
            HostSQLOps.DEFAULT, this);

        // removes the direct host links whose parent is this set, after their hosts' update counts
        // were bumped on the line above.
        HostSetToHostLinkTable.DEFAULT.removeByParentID(this);

        // search links, which place hosts in the set by criteria, are removed separately from the
        // direct host links.
        HostSetToHostSearchLinkTable.DEFAULT.removeByParentID(this);

        HostSetToHostSetLinkTable.DEFAULT.removeLinks(this);

        // the notifier is called after every link is gone but before the host set row itself is
        // deleted.
        HostDBSubsystem.getInstance().getHostSetUpdateNotifier()
            .hostSetDeleted(this);

        // the superclass removes the row; a null context is passed because this already runs
        // inside the transaction.
        super.deleteMS(null);
    }

    /**
     * @see ObjectID#lockForUpdateMS
     */
    protected void lockForUpdateMS()
        throws PersistenceManagerException
    {
        // from superclass
        super.lockForUpdateMS();
    }


    //////////////////////////////////////////////////////////////////////
    //
    // QUERIES RELATING TO LINKS
    //
    //////////////////////////////////////////////////////////////////////


    /**
     * returns a hosts query that can be used to retrieve hosts that a current
     * host set contains.
     */
    public MultiHostQuery getAllHostsQuery()
        throws PersistenceManagerException, RPCException
    {
        // only builds the query; hosts are read when it is run.
        return MultiHostQuery.byHostSet(this);
    }



    /**
     * indicate whether or not this host set contains the given host.
     */
    public boolean contains(HostID hostID)
        throws PersistenceManagerException, RPCException
    {
        // a null host is never contained, and no query is run.
        if (hostID == null) return false;

        // contains receives this set and may add host search IDs to it while checking the static
        // members, so the searches can be evaluated afterwards.
        HostSearchIDSet allSearches = new HostSearchIDSet();
        HostSet hs;
        try { hs = getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return false; }
        // the static membership check comes first; host searches are loaded only when it fails.
        if (hs.getHostSet().contains(allSearches, hostID)) return true;

        // with no searches collected, the host cannot match by criteria, so it is not loaded.
        if (allSearches.size() == 0) return false;

        Host host = null;
        // a host that no longer exists cannot be matched, so the answer is false.
        try { host = hostID.getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return false; }

        MultiHostSearchQuery hsq = allSearches.getByIDsQuery();
        // the loaded searches are also placed in the cache for later lookups.
        hsq.setAddResultsToCache(true);
        HostSearch [] searches = hsq.select();
        for (int i=0; i < searches.length; i++) {
            // stops at the first matching search; with two searches where only the second matches,
            // both criteria are evaluated and true is returned.
            if (searches[i].getCriteria().matches(host)) return true;
        }
        return false;
    }



    /**
     * get a set of all descendants that directly contain the given host.
     */
    public HostSetIDSet getDescendantsContaining(HostID hID)
        throws PersistenceManagerException, RPCException
    {
        // a null host yields an empty set, as do a missing host or a missing host set below.
        HostSetIDSet result = new HostSetIDSet();
        if (hID == null) return result;

        Host h = null;
        HostSet hs;
        try { h = hID.getByIDQuery().select(); hs = null; }
        catch (NoResultsFoundException e) { return result; }

        try { hs = getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return result; }

        // addIfContains puts into result the IDs of the descendants that directly contain the
        // host.
        hs.getHostSet().addIfContains(result, h);
        return result;
    }


    /**
     * get a set of all descendants that directly contain the given host set.
     */
    public HostSetIDSet getDescendantsContaining(
        HostSetID    hsID
    )
        throws PersistenceManagerException, RPCException
    {
        HostSetIDSet result = new HostSetIDSet();
        // a null ID or a missing host set yields an empty set.
        if (hsID == null) return result;

        HostSet hs = null;
        try { hs = getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return result; }

        // same as the host overload, but with a host set as the member being searched for.
        hs.getHostSet().addIfContains(result, hsID);
        return result;
    }


    /**
     * indicate whether this host set contains all members of the host set
     * indicated by the ID.
     */
    public boolean containsAll(HostSetID hostSetID)
        throws PersistenceManagerException, RPCException
    {
        // true when the query finds no hosts that are exclusive members of hostSetID with respect
        // to this set.
        return !MultiHostQuery.byExclusiveMembersOf(hostSetID, this)
            .selectExists();
    }


    /**
     * indicate whether this host set contains the given host set as a member.
     */
    public boolean isDescendant(HostSetID hostSetID)
        throws PersistenceManagerException, RPCException
    {
        if (hostSetID == null) return false;
        // a host set counts as its own descendant, and this answer needs no database access.
        if (this.equals(hostSetID)) return true;

        HostSet hs;
        try { hs = getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return false; }
        // the membership walk is done by the loaded host set object.
        return hs.getHostSet().isDescendant(hostSetID);
    }


    /**
     * return a HostSetQuery through which you can retrieve all the
     * descendants (host sets contained by this host set, and this
     * host set itself) in alphabetical order.
     */
    public MultiHostSetQuery getDescendantsQuery()
        throws PersistenceManagerException, RPCException
    {
        // this set is always among the IDs, so the query returns this set along with its
        // descendants, sorted by name ascending.
        MultiHostSetQuery q = getDescendantIDs().getByIDsQuery();
        q.setObjectOrder(HostSetOrder.BY_NAME_ASC);
        return q;
    }


    /**
     * return the set of descendants of this host set, including
     * this host set itself.
     */
    public HostSetIDSet getDescendantIDs()
        throws PersistenceManagerException, RPCException
    {
        HostSetIDSet result = new HostSetIDSet();
        // adding this first means the result holds at least this ID, even when the host set row is
        // missing.
        result.add(this);
        HostSet hs;
        try { hs = getByIDQuery().select(); }
        catch (NoResultsFoundException e) { return result; }
        // getAllMembers adds the member host set IDs into result; both leading arguments are
        // passed as null.
        hs.getHostSet().getAllMembers(null, null, result);
        return result;
    }


    /**
     * generate a new unique HostSetID.
     */
    public static HostSetID generateID()
    {
        // the cast relies on the factory creating HostSetID instances through newInstance.
        return (HostSetID) ID_FACTORY.generateObjectID();
    }




    /**
     * checks whether this host set is still in use by other objects
     * before it is deleted.
     *
     * this is part of the general deletion mechanism.
     */
    public void findDependentObjects(
        DeleteSessionContext                inContext,
        DeleteSessionDependentContainer     inDependentContainer,
        DeleteSessionDependentContainer     inPostDependentContainer)
        throws PersistenceManagerException
    {
        // any RPCException raised by the checks below is wrapped in a PersistenceManagerException
        // at the end.
        try {
            // we need the host set itself to check permissions
            //
            SummaryHostSet theHostSet =
                getByIDQuery().selectSummaryView();
            try {
                // lacking write permission is reported as the host set being in use by its plugin,
                // whose summary is the using object.
                Plugin.checkWritePermissions(theHostSet);
            } catch (AccessControlException e) {
                throw new ObjectInUseException(
                    new ROXMessage("pm.OBJECT_IN_USE"),
                    new UsingObject [] {
                        theHostSet.getPluginID().getByIDQuery().selectSummaryView()
                    });
            }


            MultiDifferenceSettingsQuery mdsq =
                MultiDifferenceSettingsQuery.all();
            // the filter keeps only difference settings whose destination host set column equals
            // this ID's string form.
            mdsq.addFilter(new ObjectFilter() {
                public void addFilterCondition(QueryContext ctx) {
                    DifferenceSettingsTable t = (DifferenceSettingsTable)
                        ctx.getFirstTable();
                    ctx.addAndWhereCondition(DifferenceSettingsTable.equals(
                        t.DstHostSetID, HostSetID.this.toString()));
                }
            });
            UsingObject [] users = mdsq.select();
            // a null or empty result lets the checks continue; otherwise every matching difference
            // setting is reported as a user.
            if ((null != users) && (users.length > 0)) {
                throw new ObjectInUseException(
                    new ROXMessage("pm.OBJECT_IN_USE"), users);
            }

            PersistentCriteriaMetaDataTable cdt =
                PersistentCriteriaMetaDataTable.DEFAULT;

            // criteria metadata rows naming this host set block deletion, but no using objects are
            // attached to the exception.
            if (0 != PersistentCriteriaMetaDataTable.selectCount(cdt, cdt.where(cdt.equals(cdt.HostSet, this.toString())))) {
                throw new ObjectInUseException(
                      new ROXMessage("pm.OBJECT_IN_USE"));
            }

            {
                ResourceTable rt = ResourceTable.DEFAULT;
                // resources whose Platform column refers to this host set block deletion, also
                // without listing them.
                if (0 != ResourceTable.selectCount(rt, rt.where(rt.equals(rt.Platform, this)))) {
                    throw new ObjectInUseException(
                        new ROXMessage("pm.OBJECT_IN_USE"));
                }
            }

            {
                HostSetImplTable hst = HostSetImplTable.DEFAULT;
                // subquery yielding this host set's name, because components refer to host sets by
                // name rather than by ID.
                final Select hostSetName = hst.select(
                    hst.sList(hst.Name), hst.where(hst.equals(hst.ID, this)));

                MultiComponentQuery mcq = MultiComponentQuery.all();
                // the visibility filter is cleared before the component search is run.
                mcq.setVisibilityFilter(null);
                mcq.addFilter(new ObjectFilter() {
                    public void addFilterCondition(QueryContext ctx) {
                        ComponentImplTable ct =
                            (ComponentImplTable) ctx.getFirstTable();

                        // a component matches when either its Platform or its LocalLimitToHostSet
                        // column holds this set's name.
                        ctx.addAndWhereCondition(ComponentImplTable.or(
                            ComponentImplTable.in(ct.Platform, hostSetName),
                            ComponentImplTable.in(
                                ct.LocalLimitToHostSet, hostSetName)));
                    }
                });

                SummaryComponent [] comps = mcq.selectSummaryView();

                for (int i=0; i < comps.length; i++) {
                    // a component the delete session removes before this host set does not block;
                    // the first one that is not removed first is thrown alone.
                    if (!inContext.objectWillBeDeletedPriorTo(comps[i].getID(), this)) {
                        throw new ObjectInUseException(
                            new ROXMessage("pm.OBJECT_IN_USE"),
                            new SummaryComponent [] { comps[i] });
                    }
                }
            }

            Permission [] perms = null;

            try {
                PermissionManager pm =
                    HostDBSubsystem.getInstance().getApplication()
                        .getUserDBSubsystem().getLocalUserDBAdmin().getPermissionManager();

                StringBuffer hostSetPerms = new StringBuffer();
                // the criterion is the text "%hostset:" followed by this ID's string form.
                hostSetPerms.append("%").append("hostset:").append(this.toString());

                // user database failures below are wrapped so the method throws only persistence
                // exceptions.
                perms = pm.getPermissionsByCriteria(hostSetPerms.toString(), null, null);
            }
            catch(UserDBException udbe) {
                throw new PersistenceManagerException(udbe);
            }
            catch(UnsupportedSubsystemException use) {
                throw new PersistenceManagerException(use);
            }

            if(perms.length > 0) {
                // keyed by group ID, so a group granted two matching permissions is reported once.
                Hashtable usingObjs = new Hashtable();

                for(int i=0; i<perms.length; i++) {
                    try {
                        Group [] groups = perms[i].getGroups();

                        for(int j=0; j<groups.length; j++) {
                            usingObjs.put(groups[j].getGroupID(), groups[j]);
                        }
                    }
                    catch(UserDBException udbe) {
                        throw new PersistenceManagerException(udbe);
                    }
                }

                // permissions without groups do not block deletion.
                if(usingObjs.values().size() > 0) {
                    throw new ObjectInUseException(
                        new ROXMessage("pm.OBJECT_IN_USE"),
                        (UsingObject [])usingObjs.values().toArray(new UsingObject [0]));

                }
            }
        } catch (RPCException rpce) {
            throw new PersistenceManagerException(rpce);
        }
    }









    //////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENT PERSIST ID
    //
    //////////////////////////////////////////////////////////////////////

    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        // the set holds only this ID, so resolving it yields this single host set.
        HostSetIDSet idset = new HostSetIDSet();
        idset.add(this);
        return idset;
    }
}

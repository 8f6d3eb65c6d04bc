package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.resource.MultiRsrcInfoQuery;
import com.ellebex.rolloutexpress.resource.RsrcInfoOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompTypeRefToComponentLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentToComponentLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanOrder;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.AccessControlManager;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permissions;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Unique ID for a {@link Plugin plugin}.  Instances of this class are
 * used to reference specific plugins throughout the system.  Note that
 * there are alternative, and in many cases, more efficient, and even
 * type-safe means of referencing plugins.  See JavaDoc for {@link
 * com.ellebex.rolloutexpress.persist.ObjectID ObjectID}, {@link
 * com.ellebex.rolloutexpress.persist.cache.ObjectCache ObjectCache} and
 * {@link Plugin Plugin} for greater detail.
 *
 * @see com.ellebex.rolloutexpress.persist.ObjectID
 */
public class PluginID extends ObjectID {

    /**
     * Static factory method for generating new <code>PluginID</code>
     * instances.
     *
     * @return a new instance
     */
    public static PluginID generateID() {
        return (PluginID)ID_FACTORY.generateObjectID();
    }

    /**
     * Creates a new <code>PluginID</code> instance wrapping the given
     * ID string.
     */
    public static class IDFactory extends ObjectIDFactory {
        protected ObjectID newInstance(String inID) {
            return new PluginID(inID);
        }

        /**
         * Registers a single-object cache on the Name column, so plugins can also be found by
         * name.
         */
        public void registerCaches(ClassMap classMap, ObjectCache objectCache) {
            PluginImplTable t = PluginImplTable.DEFAULT;
            SingleObjectCache cache =
                new SingleObjectByNameCache(objectCache, t.Name);
            classMap.addSingleObjectCache(cache);
        }
    }

    private static final IDFactory ID_FACTORY = new IDFactory();

    /**
     * Private, no-arg constructor, used when retrieving this plugin
     * identifier from the persistent store.
     */
    private PluginID() {
        super();
    }

    /**
     * Constructor
     */
    public PluginID(String inUUID) {
        super(inUUID);
    }

    /**
     * Returns a query that can be used in the retrieval of the single
     * <code>Plugin</code> instance identified by this <code>PluginID</code>.
     * This method is most useful when creating queries that need to
     * reference a plugin without actually having the instance itself.
     *
     * @return the retrieval query
     */
    public SinglePluginQuery getByIDQuery() {
        return new SinglePluginQuery(this);
    }


    /**
     * Runs the action in a context that adds member-write permission for this plugin only to the
     * caller's own context. A PersistenceManagerException from the action is rethrown as itself;
     * any other exception the action throws is cast to RuntimeException and rethrown.
     */
    void runWithMemberWritePermissionMS(PrivilegedExceptionAction action)
        throws PersistenceManagerException
    {
        // make sure that we gather up the appropriate permissions
        // first and then add them to the current program context
        AccessControlManager acm;
        try {
            acm = PluginDBSubsystem.getInstance().getApplication()
                .getUserDBSubsystem().getAccessControlManager();
        } catch (UnsupportedSubsystemException e) {
            throw PluginException.unexpectedError(e);
        }
        Permissions perms = new Permissions();
        perms.add(new PluginMemberWritePermission(this));
        AccessControlContext acc = acm.addToCurrent(perms);

        // run the passed in action with the appropriate permissions
        try {
            AccessController.doPrivileged(action, acc);
        } catch (PrivilegedActionException e) {
            Exception nested = e.getException();
            if (nested instanceof PersistenceManagerException) {
                // we know what that is
                throw (PersistenceManagerException)nested;
            } else {
                // if we got anything else, it must be a runtime
                // exception, so we'll just re-throw (it'll be wrapped
                // though, so we have to cast)
                throw(RuntimeException)nested;
            }
        }
    }

    /**
     * Finds all direct dependent objects (objects that will be deleted
     * when this one is deleted) for deletion as well as all postDeletion
     * items that will have to be modified as a result of this object's
     * deletion.
     */
    public void findDependentObjects(final DeleteSessionContext inContext,
                                     final DeleteSessionDependentContainer
                                         inDependentContainer,
                                     final DeleteSessionDependentContainer
                                         inPostDependentContainer)
        throws PersistenceManagerException
    {
        // make sure that we gather up the appropriate permissions
        // first and then run the real implementation with the extra
        // priviledges
        PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                public Object run()
                    throws PersistenceManagerException
                {
                    peaFindDependentObjects(inContext, inDependentContainer,
                                               inPostDependentContainer);
                    return(null);
                }
            };
        runWithMemberWritePermissionMS(action);
    }

    private void peaFindDependentObjects(DeleteSessionContext inContext,
                                     DeleteSessionDependentContainer
                                         inDependentContainer,
                                     DeleteSessionDependentContainer
                                         inPostDependentContainer)
        throws PersistenceManagerException
    {
        try {
            // first make sure we can actually delete the given plugin...
            Plugin plugin = getByIDQuery().select();
            PluginID toBeDeletedID = plugin.getID();
            // The system plugin is never deletable; this throws before anything is added to either
            // container.
            if (toBeDeletedID.equals(
                SystemPluginConstants.getInstance().SYSTEM_PLUGIN_ID)) {

                throw new ObjectNotDeletableException(
                    new ROXMessage("pm.CANNOT_DELETE_OBJECT"));
            }

            // also make sure that we're will not be removing any
            // non-dependent plugins
            HashMap cache = new HashMap();
            // Every plugin that transitively depends on this one must already be scheduled for
            // deletion before it. The first one that is not aborts the search with
            // ObjectInUseException naming that plugin.
            PluginIDSet dependentChildren = getDependentChildren(cache);
            Iterator it = dependentChildren.iterator();
            while (it.hasNext()) {
                PluginID childID = (PluginID)it.next();
                if (!inContext.objectWillBeDeletedPriorTo(childID, this)) {
                    SummaryPlugin child =
                        childID.getByIDQuery().selectSummaryView();
                    throw new ObjectInUseException(
                        new ROXMessage("pm.OBJECT_IN_USE"),
                        new SummaryPlugin[] { child });
                }
            }
            // then find the dependents.

            // first all system services in the plugin:
            HasObjectID[] objs =
                plugin.getSystemServices().getByIDsQuery().selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            // now, add all components and their types, resources,
            // and so forth

            // do components and component-types first, because we need
            // to run through them in one big loop...;
            Component[] comps =
                plugin.getComponents().getByIDsQuery().select();
            ComponentTypeRef[] compTypes =
                plugin.getComponentTypes().getByIDsQuery().select();
            // Components and type refs are resolved together because a type ref that cannot go yet
            // also holds back the component it refers to.
            addDependentComponentsAndTypes(inContext, inDependentContainer,
                                           comps, compTypes);

            MultiRsrcInfoQuery rsrcQuery =
                plugin.getResources().getByIDsQuery();
            rsrcQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_DESC);
            objs = rsrcQuery.selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            // ...then plans...
            MultiExecutionPlanQuery planQuery =
                plugin.getPlans().getByIDsQuery();
            planQuery.setObjectOrder(ExecutionPlanOrder.BY_VERSION_DESC);
            objs = planQuery.selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            // add in all plugin folders, then walk up the tree
            // deleting any empty folders that wouldn't otherwise have
            // been deleted
            objs = plugin.getFolders().getByIDsQuery().selectObjects();
            // For each plugin folder, the loop climbs one parent at a time, adding each ancestor
            // deletableFolder accepts. It stops at the first rejection, at the root, or at a
            // folder tied to a plugin.
            for (int i=0; i<objs.length; i++) {
                inDependentContainer.addDependentObject(objs[i]);

                SummaryFolder parentFolder;
                SummaryFolder childFolder = (SummaryFolder)objs[i];
                while ((parentFolder = deletableFolder(childFolder, inContext))
                       != null) {
                    inDependentContainer.addDependentObject(parentFolder);
                    childFolder = parentFolder;
                }
            }

            objs = plugin.getHostSets().getByIDsQuery().selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            objs = plugin.getHostSearches().getByIDsQuery().selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            objs = plugin.getHostTypes().getByIDsQuery().selectObjects();
            inDependentContainer.addAllDependentObjects(objs);

            // remember, all host bindings rely on: plans, resources,
            // components, or hosts (which are dependent objects of
            // the hostSets), so we don't have to do anything further.

            // also, certificates can't be deleted because of the way
            // certificate authorities are built.  They'd have to
            // basically delete everything they ever created and so forth.

            // also, if anything has a dependency on this plugin, our
            // attempt to delete them will fail due to referential
            // integrity constraint in the dependency table
        } catch (RPCException e) {
            // RPC failures become PersistenceManagerException, the only checked type the
            // privileged action passes through.
            throw new PersistenceManagerException(e);
        }

    }

    /**
     * The set holds only this ID, so resolving it selects just this plugin.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        PluginIDSet idset = new PluginIDSet();
        idset.add(this);
        return idset;
    }


    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        SummaryPlugin plugin = null;

        try {
            // The summary is read before the row is deleted because its name is needed afterwards
            // to find the repository directory.
            plugin = getByIDQuery().selectSummaryView();
        } catch (RPCException e) {
            throw PluginException.unexpectedError(e);
        }

        // Clears the links in which this plugin is the child, so they do not block the delete.
        // Links where it is the parent are kept, so a plugin others depend on still fails on the
        // table's integrity constraint.
        PluginDependencyLinkTable.DEFAULT.removeByChildID(this);
        super.deleteMS(context);

        // now register to delete the disk files we created when adding
        // this plugin IFF TX succeed
        PluginDeleteRollback pluginDeleteRollback =
            new PluginDeleteRollback(plugin.getName());
        // File removal waits for the top-level transaction, so a rollback leaves the directory in
        // place alongside the restored row.
        PersistenceManager.getInstance().getTransactionManager()
            .registerTopLevelTransactionListener(pluginDeleteRollback);

        PluginDBSubsystem.getInstance().pluginDeleted(this);
    }

    /**
     * Returns the transitive set of dependent children, following the link table from parent to
     * child. The cache maps each PluginID already done to its finished set, so a plugin reached by
     * several paths is queried once. For example, if A has children B and C and both have child D,
     * D's set is built once and reused. The returned set is the cached instance itself.
     */
    PluginIDSet getDependentChildren(HashMap cache)
        throws PersistenceManagerException
    {
        PluginIDSet result = (PluginIDSet)cache.get(this);

        if (result == null) {
            result = new PluginIDSet();
            Link[] dependentChildren =
                PluginDependencyLinkTable.DEFAULT
                    .getByParentID(this);
            for (int i=0; i<dependentChildren.length; i++) {
                PluginID child = (PluginID)
                    dependentChildren[i].getChildObjectID();
                result.add(child);
                result.addAll(child.getDependentChildren(cache));
            }
            cache.put(this, result);
        }

        return(result);
    }

    /**
     * Returns the parent of childFolder if it may go with this plugin, else null. The parent is
     * rejected if it is the root, is tied to a plugin, or has any component or plan matched by a
     * full-path filter on it. It is also rejected if any folder matched by that filter is not
     * already scheduled before this plugin.
     */
    private SummaryFolder deletableFolder(
        SummaryFolder childFolder, DeleteSessionContext context)
        throws PersistenceManagerException
    {
        FolderID parentID = childFolder.getParentFolderID();
        if (parentID.equals(FolderID.ROOT_FOLDER_ID)) {
            return(null);
        }

        SummaryFolder parentFolder = null;
        try {
            parentFolder = parentID.getByIDQuery().selectSummaryView();
            if (parentFolder.getPluginID() != null) {
                return(null);
            }

            FullPathFilter filter =
                new FullPathFilter(parentID, null, false);
            MultiComponentQuery compQ = MultiComponentQuery.all();
            compQ.setFullPathFilter(filter);
            if (compQ.selectExists()) {
                return(null);
            }

            MultiExecutionPlanQuery planQ = MultiExecutionPlanQuery.all();
            planQ.setFullPathFilter(filter);
            if (planQ.selectExists()) {
                return(null);
            }

            MultiFolderQuery folderQ = MultiFolderQuery.all();
            folderQ.setPathFilter(filter);
            SummaryFolder[] folders = folderQ.selectSummaryView();
            for (int i=0; i<folders.length; i++) {
                if (!context.objectWillBeDeletedPriorTo(
                    folders[i].getID(), this)) {
                    return(null);
                }
            }
        } catch (RPCException e) {
            throw PluginException.unexpectedError(e);
        }

        return(parentFolder);
    }


    /**
     * Components and type refs are scheduled in passes until both maps are empty. Each pass adds
     * every type ref whose linked components from this plugin are all scheduled before this
     * plugin, and every component whose dependents are all scheduled. Dependents are containers in
     * this plugin and, for a root version, its other versions. For example, a root version R with
     * another version V is held back while V is not yet scheduled. A pass that adds nothing while
     * items remain ends the loop and throws.
     */
    private void addDependentComponentsAndTypes(
        DeleteSessionContext inContext,
        DeleteSessionDependentContainer inDependentContainer,
        SummaryComponent[] comps, ComponentTypeRef[] compTypes)
        throws PersistenceManagerException, RPCException
    {
        // do deletion in a loop, because some components cannot be
        // deleted until others are removed from the linking table
        // (that controls whether or not a component can be deleted).
        // If we non-sequentially delete all of the components that we
        // can now, at the end of the loop we should be able to delete
        // some others since they've been removed from the
        // component-to-component-link-table, which is an item used when
        // determining if a particular component is deletable
        HashMap compsMap = new HashMap();
        HashMap compTypesMap = new HashMap();
        for (int i=0; i<compTypes.length; i++) {
            compTypesMap.put(compTypes[i].getID(), compTypes[i]);
        }
        for (int i=0; i<comps.length; i++) {
            compsMap.put(comps[i].getID(), comps[i]);
        }

        HashMap compDependentsMap = getComponentDependents(compsMap);
        HashMap compTypeDependentsMap =
            getComponentTypeDependents(compTypesMap, compsMap);
        boolean objectRemoved;
        do {
            // This is the only normal exit; both maps must be drained.
            if (compTypesMap.isEmpty() && compsMap.isEmpty()) {
                // we've officially added all the comps and comp-types to the
                // dependency container
                return;
            }

            objectRemoved = false;
            HashSet noDeleteComps = new HashSet();

            // process the comp-types...
            ComponentTypeRef[] currentCompTypes = (ComponentTypeRef[])
                compTypesMap.values().toArray(new ComponentTypeRef[0]);
            for (int i=0; i<currentCompTypes.length; i++) {
                ComponentTypeRef ctr = currentCompTypes[i];

                boolean deletable = true;
                // No entry means no component links to this type ref, so it is deletable at once.
                HashSet set = (HashSet)compTypeDependentsMap.get(ctr.getID());
                if (set != null) {
                    Iterator it = set.iterator();
                    while (it.hasNext() && deletable) {
                        ComponentID cID = (ComponentID)it.next();
                        if (!inContext.objectWillBeDeletedPriorTo(cID, this)) {
                            deletable = false;
                        }
                    }
                }

                if (deletable) {
                    inDependentContainer.addDependentObject(ctr);
                    compTypesMap.remove(ctr.getID());
                    objectRemoved = true;
                } else {
                    // A component blocked here stays blocked for this pass only; noDeleteComps is
                    // rebuilt on every pass.
                    SummaryComponent comp = SingleComponentQuery.byRef(
                        currentCompTypes[i].getComponentRef()).selectSummaryView();
                    noDeleteComps.add(comp.getID());
                }
            }

            // process the components...
            SummaryComponent[] currentComps = (SummaryComponent[])
                compsMap.values().toArray(new SummaryComponent[0]);
            for (int i=0; i<currentComps.length; i++) {
                SummaryComponent comp = currentComps[i];

                boolean deletable = true;
                if (noDeleteComps.contains(comp.getID())) {
                    deletable = false;
                } else {
                    HashSet set = (HashSet)compDependentsMap.get(comp.getID());
                    if (set != null) {
                        Iterator it = set.iterator();
                        while (it.hasNext() && deletable) {
                            ComponentID cID = (ComponentID)it.next();
                            if (!inContext.objectWillBeDeletedPriorTo(cID,
                                                                      this)) {
                                deletable = false;
                            }
                        }
                    }
                }

                if (deletable) {
                    inDependentContainer.addDependentObject(comp);
                    compsMap.remove(comp.getID());
                    objectRemoved = true;
                }
            }
        } while (objectRemoved);

        // this should never ever ever never happen...
        throw PluginException.unexpectedError();
    }

    /**
     * Maps each type ref ID to the components linked to it, keeping only components in compsMap.
     * Type refs with no such link get no entry.
     */
    private HashMap getComponentTypeDependents(HashMap compTypesMap,
                                               HashMap compsMap)
        throws PersistenceManagerException
    {
        HashMap map = new HashMap();
        ComponentTypeRefID[] compTypeIDs =
            (ComponentTypeRefID[])compTypesMap.keySet()
            .toArray(new ComponentTypeRefID[0]);
        Link[] compLinks = CompTypeRefToComponentLinkTable.DEFAULT
            .getByParentIDs(compTypeIDs);

        for (int i=0; i<compLinks.length; i++) {
            ComponentTypeRefID ctID = (ComponentTypeRefID)compLinks[i]
                .getParentObjectID();
            ComponentID cID = (ComponentID)compLinks[i]
                .getChildObjectID();

            if (compsMap.containsKey(cID)) {
                HashSet set = (HashSet)map.get(ctID);
                if (set == null) {
                    set = new HashSet();
                    map.put(ctID, set);
                }
                set.add(cID);
            }
        }

        return(map);
    }

    /**
     * Every component gets an entry, possibly empty. Other versions of a root version are added
     * whether or not they belong to this plugin, so the root waits until every other version is
     * scheduled.
     */
    private HashMap getComponentDependents(HashMap compsMap)
        throws PersistenceManagerException, RPCException
    {
        HashMap map = new HashMap();
        SummaryComponent[] comps = (SummaryComponent[])compsMap.values()
            .toArray(new SummaryComponent[0]);
        for (int i=0; i<comps.length; i++) {
            ComponentID compID = comps[i].getID();
            HashSet dependents = new HashSet();

            // add in those containers which are also being deleted
            Link[] containerLinks =
                ComponentToComponentLinkTable.DEFAULT.getByChildID(compID);
            for (int j=0; j<containerLinks.length; j++) {
                ComponentID containerID = (ComponentID)containerLinks[j]
                    .getParentObjectID();
                if (compsMap.containsKey(containerID)) {
                    dependents.add(containerID);
                }
            }

            // If this is the root version of the component, it cannot
            // be deleted until all of its other versions are.  This
            // is not enforced via the component-to-component-link-table.
            if (compID.equals(comps[i].getRootID())) {
                SummaryComponent[] otherVersions =
                    compID.getAllVersionsQuery().selectSummaryView();
                for (int j=0; j<otherVersions.length; j++) {
                    if (!otherVersions[j].getID().equals(compID)) {
                        dependents.add(otherVersions[j].getID());
                    }
                }
            }

            map.put(compID, dependents);
        }
        return(map);
    }


    /**
     * Returns a fresh comparator on each call, so its dependency cache, and the link rows read
     * into it, last for a single sort.
     */
    public Comparator getDeletionComparator() {
        return(new PluginDeletionComparator());
    }

    /**
     * Comparator used to sort a bunch of plugins so that if,
     * specifically:
     * 
     *   * pluginA depends on pluginB, 
     *   * pluginB depends on pluginC, and 
     *   * pluginB does not depend on pluginA, 
     *
     * -- these three plugins are sorted in the correct order so that
     * they can be deleted without running into dependency integrity
     * constraint errors while trying to do so.
     */
    private static final class PluginDeletionComparator
        implements Comparator
    {
        /**
         * Shared across all compare calls on this instance.
         */
        private HashMap mCache = new HashMap();

        /**
         * All instances compare equal to each other.
         */
        public boolean equals(Object o) {
            return(o instanceof PluginDeletionComparator);
        }

        /**
         * Orders by the size of each plugin's transitive dependent children, then by ID string.
         * A dependent child always has fewer dependents than its parent, so dependents are deleted
         * first. Example: if B is a dependent child of A, compare(A,B) is 1 and compare(B,A) is
         * -1, so B comes before A.
         */
        public int compare(Object lhs, Object rhs) {
            PluginID lhsID = (PluginID)((HasObjectID)lhs)
                .getObjectID();
            PluginID rhsID = (PluginID)((HasObjectID)rhs)
                .getObjectID();
            if (lhsID.equals(rhsID)) {
                return(0);
            }

            PluginIDSet lhsDependents = null;
            PluginIDSet rhsDependents = null;
            try {
                lhsDependents = lhsID.getDependentChildren(mCache);
                rhsDependents = rhsID.getDependentChildren(mCache);
            } catch (PersistenceManagerException e) {
                // this should never happen
                if (Logger.isErrorEnabled(this)) {
                    Logger.error("Unexpected PersistenceManagerException in " +
                                 "PluginDeletionComparator.compare",
                                 e,
                                 this);
                }
                throw new RuntimeException(e);
            }

            int lhsSize = lhsDependents.size();
            int rhsSize = rhsDependents.size();
            if (lhsSize != rhsSize) {
                return((lhsSize < rhsSize) ? -1 : 1);
            }
            return(lhsID.toString().compareTo(rhsID.toString()));
        }
    }

    class PluginDeleteRollback
        implements TopLevelTransactionListener
    {
        private String mPluginName;

        PluginDeleteRollback(String pluginName) {
            mPluginName = pluginName;
        }

        public void aboutToComplete(boolean isCommitable)
            throws PreCommitException
        {
            // we have nothing to verify, so just return
        }

        /**
         * The directory is removed only on commit; any failure, including a runtime error, is
         * rethrown as PostTransactionException.
         */
        public void transactionComplete(boolean isCommitted)
            throws PostTransactionException
        {
            try {
                if (isCommitted) {
                    // tx didn't fail, so we proceed with deleting the
                    // backing plugin dir
                    String pluginDir = PluginImpl.getRepoRoot(mPluginName);
                    FileUtil.ensureDeleted(pluginDir);
                }
            } catch (Throwable t) {
                throw new PostTransactionException(t);
            }
        }
    }
}

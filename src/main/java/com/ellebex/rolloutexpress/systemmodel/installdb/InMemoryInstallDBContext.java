/*
 * Simulates component installs, uninstalls, upgrades and dependency creation in in-memory tables
 * layered over a persistent install context, so lookups see the simulated changes while stored
 * data is left as it is. createInstalledComponent builds and registers a component and checks an
 * upgrade through canUpgrade. installComponent and uninstallComponent then update a per-host
 * InMemoryHostContext, the top-level and parent-to-children indexes, and a table of uninstalled
 * components. Dependencies are indexed twice, once by the component that created them and once by
 * the component they point to, and both indexes are updated together. Queries read the in-memory
 * state first and fall back to the persistent context, filtering out what the simulation has
 * uninstalled.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Mock InstallDB Context that allows a component installation +
 * dependency creation to be simulated, without updating any persistent state.
 */
public class InMemoryInstallDBContext extends InstallDBContextBase
    implements InstallDBContext {

    /**
     * Answers every lookup the in-memory tables cannot, and runs the second stage of canUpgrade.
     */
    PersistentInstallDBContext mPersistentContext =
        new PersistentInstallDBContext();

    /**
     * Maps an InstalledComponentID to the Vector of Dependency objects that component created as
     * the dependant; each entry is mirrored in mDependentOnByID under the dependee's ID.
     */
    private HashMap mCreatedByID = new HashMap();

    /**
     * Maps a dependee's InstalledComponentID to the Vector of Dependency objects other components
     * hold on it; the reverse index of mCreatedByID.
     */
    private HashMap mDependentOnByID = new HashMap();

    /**
     * HostID to InMemoryHostContext, filled lazily by getInMemoryHostContext or replaced through
     * setInMemoryHostContext.
     */
    private HashMap mInMemoryHostContextTable = new HashMap();

    /**
     * Every component built by createInstalledComponent, keyed by its generated ID, whether or not
     * it is later installed; getInstalledComponent(InstalledComponentID) reads it before the
     * persistent context.
     */
    private HashMap mCreatedComponentsByID = new HashMap();

    /**
     * Holds only components installed without a parent container; nested ones go to
     * mInstalledComponentsByParentID.
     */
    private HashMap mInstalledComponentsByID = new HashMap();

    /**
     * Parent container ID to the Vector of nested components installed under it; a key is stored
     * only when a child is added and is removed as a whole, so a stored Vector is never empty.
     */
    private HashMap mInstalledComponentsByParentID = new HashMap();

    /**
     * Components uninstalled during the simulation; used to hide their persisted dependencies and
     * to answer queries about them with empty results.
     */
    private HashMap mUninstalledComponentsByID = new HashMap();

    public InMemoryInstallDBContext() {
    }

    /**
     * Creates a top-level installed component by delegating with no parent container and no parent
     * ref name; the overload below does the checks and registration.
     */
    public synchronized InstalledComponent createInstalledComponent(ComponentID componentID,
                                                       String installPath,
                                                       TargetID targetID,
                                                       GeneratedVariableSettingsID varSettingsID,
                                                       TaskID taskID,
                                                       ExecutionPlanID planID,
                                                       String installBlockName,
                                                       TargetedConfigContext ctx,
                                                       Caller caller)
        throws InstallDBException, RPCException, PersistenceManagerException {

        return createInstalledComponent(componentID,
                                        installPath,
                                        null, // parent InstalledComponent
                                        null, // parent component ref name
                                        targetID,
                                        varSettingsID,
                                        taskID,
                                        planID,
                                        installBlockName,
                                        ctx,
                                        caller);
    }

    /**
     * Builds the component record, rejects an upgrade the previous version does not allow, gives
     * the record a fresh ID, registers it in mCreatedComponentsByID and then checks its target
     * host. Nothing is marked installed here; that waits for installComponent.
     */
    public synchronized InstalledComponent createInstalledComponent(ComponentID componentID,
                                                       String installPath,
                                                       InstalledComponent parentContainer,
                                                       String parentContainerRefName,
                                                       TargetID targetID,
                                                       GeneratedVariableSettingsID varSettingsID,
                                                       TaskID taskID,
                                                       ExecutionPlanID planID,
                                                       String installBlockName,
                                                       TargetedConfigContext ctx,
                                                       Caller caller)
        throws InstallDBException, RPCException, PersistenceManagerException {

        InstalledComponent newInstalledComponent =
            newInstalledComponent(componentID,
                                  installPath,
                                  parentContainer,
                                  parentContainerRefName,
                                  targetID,
                                  varSettingsID,
                                  taskID,
                                  planID,
                                  installBlockName);

        // isUpgrade yields the earlier version this component would replace, or null for a fresh
        // install; canUpgrade reports a refusal by throwing.
        InstalledComponent previousInstalledComp =
            isUpgrade(newInstalledComponent, ctx, caller);

        if (previousInstalledComp != null) {
            // error if the previous version may not be upgraded
            canUpgrade(newInstalledComponent, previousInstalledComp, ctx, caller);
        }

        // The generated ID is set before the put below, which keys the table by getID().
        newInstalledComponent.getData().setObjectID(
            InstalledComponentID.generateInstalledComponentID());
        // Registration happens before the host validation, so the component stays in this table
        // even when that validation throws.
        mCreatedComponentsByID.put(newInstalledComponent.getID(),
                                   newInstalledComponent);

        // Validate host associator matches the installed component's targeted host....
        Component theComponent = componentID.getByIDQuery().select();
        TargetRef tr = theComponent.getTargetRef();
        // Components whose Component has no TargetRef skip the host check.
        if (null != tr) {
            try {
                // cgTargetRef resolves the TargetRef for this installed component and the Host
                // check runs on the result; a ConfigGenException is wrapped in an
                // InstallDBException.
                TargetRef trcg = cgTargetRef(newInstalledComponent, tr);
                Host.validateTargetableComponentHost(trcg);
            } catch (ConfigGenException e) {
                throw new InstallDBException(e);
            }
        }

        return newInstalledComponent;
    }

    /**
     * Marks a created component installed and stamps its install date; for an upgrade, the
     * previous version is then marked uninstalled and its dependants are moved to the new version.
     */
    public synchronized void installComponent(InstalledComponent installedComp,
                                 TargetedConfigContext ctx,
                                 Caller caller,
                                 NotificationManager notificationManager)
        throws InstallDBException, RPCException, PersistenceManagerException {

        // The previous version is looked up before markComponentInstalled changes the host
        // context, so the lookup sees the host as it was before this install.
        InstalledComponent previousInstalledComp =
            isUpgrade(installedComp, ctx, caller);

        markComponentInstalled(installedComp);
        installedComp.getData().setInstallDate(new Date());

        if (previousInstalledComp != null) {
            // Mark the previous version uninstalled and move its
            // dependants over to the new version.
            markComponentUninstalled(previousInstalledComp, null);

            // The null uninstaller above makes removeDependencies return without work; the old
            // version's dependants are instead rebuilt here against the new version.
            upgradeComponentDependencies(installedComp,
                                         previousInstalledComp, ctx);
        }
    }


    /**
     * Drops every dependency created by inCompID: its created-by list becomes empty, and each
     * dependee list is rebuilt without entries whose dependant is inCompID. Dependencies other
     * components hold on inCompID are left in place.
     */
    private void removeAllDependencies(InstalledComponentID inCompID) {

        setCreatedByList(inCompID, new Vector());

        Iterator it = mDependentOnByID.keySet().iterator();

        while (it.hasNext()) {
            InstalledComponentID icID = (InstalledComponentID)it.next();
            Vector depList = (Vector)mDependentOnByID.get(icID);
            Vector newDepList = new Vector();
            Iterator depIT = depList.iterator();

            while (depIT.hasNext()) {
                Dependency currDep = (Dependency)depIT.next();
                if (!currDep.getDependantInstalledComponentID().equals(inCompID)) {
                    newDepList.add(currDep);
                }
            }

            // Replacing the value of a key that already exists is not a structural change to the
            // HashMap, so the keySet iterator stays valid.
            mDependentOnByID.put(icID, newDepList);
        }

    }

    /**
     * Removes only the dependencies that fromCompID created on toCompID, from both indexes; a null
     * on either side means there is nothing to remove.
     */
    private void removeDependencies(InstalledComponentID fromCompID,
                                    InstalledComponentID toCompID) {

        if (fromCompID == null || toCompID == null) {
            return;
        }

        Vector depList = getCreatedByList(fromCompID);
        Iterator depIT = depList.iterator();
        while (depIT.hasNext()) {
            Dependency currDep = (Dependency)depIT.next();
            if (currDep.getDependeeInstalledComponentID().equals(toCompID)) {
                depIT.remove();
            }
        }
        // The get may hand back a new unstored Vector, so writing it back keeps both indexes in
        // step.
        setCreatedByList(fromCompID, depList);

        depList = getDependantOnList(toCompID);
        depIT = depList.iterator();
        while (depIT.hasNext()) {
            Dependency currDep = (Dependency)depIT.next();
            if (currDep.getDependantInstalledComponentID().equals(fromCompID)) {
                depIT.remove();
            }
        }
        setDependantOnList(toCompID, depList);

    }

    /**
     * Marks the component uninstalled and drops the dependencies created on it by the component
     * whose ID getUninstallerID derives from the caller.
     */
    public synchronized void uninstallComponent(InstalledComponent inComp,
                                                TargetedConfigContext ctx,
                                                Caller caller,
                                                NotificationManager inNotificationManager)
        throws InstallDBException, RPCException, PersistenceManagerException {

        markComponentUninstalled(inComp, getUninstallerID(caller));
    }

    /**
     * Clears the in-memory entries below this component: its nested-children index and the
     * dependencies it and its descendants created. Its own entries in mCreatedComponentsByID and
     * mInstalledComponentsByID are left in place.
     */
    public void installComponentFailed(InstalledComponent inComp)
        throws InstallDBException, RPCException, PersistenceManagerException {

        removeInstalledByParent(inComp.getID());
    }

    /**
     * The target is validated before the Dependency is built, so a dependency that fails
     * validation is never recorded; a valid one is added to both indexes.
     */
    public synchronized Dependency createDependency(String inName,
                                                    Caller caller,
                                                    InstalledComponentTargeter inDependencyTargeter,
                                                    TargetedConfigContext ctx)
        throws InstallDBException, PersistenceManagerException, RPCException {

        validateDependencyTarget(caller,
                                 inDependencyTargeter,
                                 ctx);

        Dependency dep = new Dependency(inName,
                                        caller,
                                        inDependencyTargeter,
                                        ctx,
                                        this);

        // The dependant is the component creating the dependency; both lists are written back
        // because the getters hand out an unstored Vector when none exists yet.
        Vector depList = getCreatedByList(dep.getDependantInstalledComponentID());
        depList.add(dep);
        setCreatedByList(dep.getDependantInstalledComponentID(), depList);

        depList = getDependantOnList(dep.getDependeeInstalledComponentID());
        depList.add(dep);
        setDependantOnList(dep.getDependeeInstalledComponentID(), depList);

        return dep;
    }

    /**
     * Throws when the new version cannot replace the previous one. validateReinstall runs first,
     * then every in-memory dependant of the previous version must accept the new version, and
     * finally the persistent context applies its own check.
     */
    synchronized void canUpgrade(InstalledComponent newCompVersion,
                                 InstalledComponent previousCompVersion,
                                 TargetedConfigContext ctx,
                                 Caller caller)
        throws InstallDBException, PersistenceManagerException, RPCException {

        validateReinstall(newCompVersion.getComponentID().getByIDQuery().select(),
                newCompVersion,
                previousCompVersion);

        // Dependencies are checked through a context bound to the new version's current host and
        // to the new version, with this context behind it.
        DependencyCheckInstallDBContext theContext =
            new DependencyCheckInstallDBContext(
                    newCompVersion.getTargetID().getByIDQuery()
                    .selectSummaryView().getCurrentHostID(),
                    newCompVersion, this);

        // Check if the new component version satisfies all the previous
        // dependencies
        Vector depList = getDependantOnList(previousCompVersion.getID());
        // The loop stops at the first violation, which is reported as a single cannot-upgrade
        // error naming both versions rather than the dependency that failed.
        try {
            for (int i = 0; i < depList.size(); i++) {
                Dependency currDep = (Dependency)depList.get(i);
                currDep.checkDependency(ctx.getTargetHost(),
                                        newCompVersion,
                                        theContext);
            }
        } catch (DependencyViolationException e) {
            throw (DependencyViolationException.cannotUpgradeComponentDoesNotSatisfyDependants(newCompVersion,
                                                                                               previousCompVersion));
        }
        // Reached only when no in-memory dependant objected.
        mPersistentContext.canUpgrade(newCompVersion, previousCompVersion,
                ctx, caller);
    }

    /**
     * Asks the host's in-memory context for the latest match of compRef; only a NOT_INSTALLED
     * match falls back to the persistent context, and lookupType is used only there. Any other
     * match type returns whatever component the match holds.
     */
    public synchronized InstalledComponent getInstalledComponent(HostID hostID,
                                                    InstalledComponentRef compRef,
                                                    TargetType lookupType)
        throws PersistenceManagerException, RPCException {

        InstalledComponent result = null;

        InMemoryHostContext hostContext = getInMemoryHostContext(hostID);
        InMemoryHostContext.InstalledComponentMatch match = null;

        match = hostContext.getLatestInstalledComponent(compRef);
        if (match.getMatchType().equals(InMemoryHostContext.InstalledComponentMatchType.NOT_INSTALLED)) {
            result = mPersistentContext.getInstalledComponent(hostID,
                                                              compRef,
                                                              lookupType);
        } else {
            result = match.getInstalledComponent();
        }

        return result;
    }

    /**
     * An in-memory match by type name and install path wins. Otherwise the first persisted
     * current-target component of that type whose ref gets a NOT_INSTALLED match in memory is
     * returned, persisted components with any other match are skipped, and null means none
     * qualified.
     */
    public InstalledComponent getInstalledComponent(HostID hostID,
                                                    String typeName,
                                                    String installPath)
        throws PersistenceManagerException, RPCException {

        InMemoryHostContext hostCtx = getInMemoryHostContext(hostID);
        InstalledComponent theMatch = hostCtx.getLatestInstalledComponent(typeName,
                                                                     installPath);
        if (theMatch != null) {
            return theMatch;
        }

        // try the datastore
        MultiInstalledComponentQuery icQ =
            MultiInstalledComponentQuery.byType(hostID,
                                                TargetType.CURRENT,
                                                typeName,
                                                installPath);
        // The persisted components are checked in the order selectICView returns them.
        InstalledComponent[] results = icQ.selectICView();
        for (int i = 0; i < results.length; i++) {
            InstalledComponent currIC = results[i];

            // create an installedComponentRef so we can easily do
            // mock and persistent checks
            SummaryComponent currComp =
                currIC.getComponentID().getByIDQuery().selectSummaryView();
            // The ref is built from the component's path and name and the persisted install path,
            // so the in-memory check uses the same ref lookup as the overload above.
            InstalledComponentRef icRef =
                new InstalledComponentRef(currComp.getPath(),
                                          currComp.getName(),
                                          null,
                                          null,
                                          false,
                                          currIC.getInstallPath(),
                                          true);
            InMemoryHostContext.InstalledComponentMatch match = hostCtx.getLatestInstalledComponent(icRef);
            if (match.getMatchType().equals(InMemoryHostContext.InstalledComponentMatchType.NOT_INSTALLED)) {
                return currIC;
            }
        }
        return null;
    }

    /**
     * A parent with in-memory children is answered only from memory: the first child whose parent
     * ref name equals compRefName, or null. The persistent context is asked only when memory has
     * no children for the parent.
     */
    public synchronized InstalledComponent getNestedComponent(InstalledComponentID parentID,
                                                 String compRefName)
        throws PersistenceManagerException, RPCException {

        Vector children = (Vector)mInstalledComponentsByParentID.get(parentID);
        if (children != null) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                InstalledComponent currChild = (InstalledComponent)it.next();
                if (currChild.getParentContainerRefName().equals(compRefName)) {
                    return currChild;
                }
            }
        } else {
            return mPersistentContext.getNestedComponent(parentID, compRefName);
        }

        return null;
    }

    /**
     * Same rule as getNestedComponent: in-memory children replace the persisted ones rather than
     * adding to them.
     */
    public synchronized InstalledComponent[] getNestedComponents(InstalledComponentID parentID)
        throws PersistenceManagerException, RPCException  {

        Vector children = (Vector)mInstalledComponentsByParentID.get(parentID);
        if (children != null) {
            return (InstalledComponent[])CollectionUtil.mapClass(children.toArray(),
                                                                 InstalledComponent[].class);
        } else {
            return mPersistentContext.getNestedComponents(parentID);
        }
    }

    /**
     * Rebuilds every dependency on the previous version, in memory and persisted, as a new
     * Dependency whose Caller is re-resolved from the dependant installed component. The rebuilt
     * ones are stored as the new version's dependants, and the dependencies the previous version
     * created are dropped.
     */
    private synchronized void upgradeComponentDependencies(InstalledComponent newCompVersion,
                                              InstalledComponent previousCompVersion,
                                              TargetedConfigContext ctx)
        throws InstallDBException, PersistenceManagerException, RPCException {

        Vector depList = getDependantOnList(previousCompVersion.getID());
        Dependency persistentDeps[] =
            mPersistentContext.queryDependantsOf(previousCompVersion.getID(),
                            null /* no dep name */);
        // getDependantOnList returns the stored Vector when one exists, so the persisted
        // dependants are appended to that stored list as well.
        depList.addAll(Arrays.asList(persistentDeps));

        Vector newDepList = new Vector();
        // Example: if previous version P has an in-memory dependant A and a persisted dependant B,
        // newDepList ends with two rebuilt dependencies, and A's and B's created-by lists each
        // swap their old dependency for the rebuilt one.
        for (int i = 0; i < depList.size(); i++) {
            Dependency currDep = (Dependency)depList.get(i);
            InstalledComponent dependantInstalledComp = getInstalledComponent(
                                                currDep.getDependantInstalledComponentID());
            Component dependantComp = dependantInstalledComp.getComponentID().
                getByIDQuery().select();
            // The ancestor is chosen by the extends type name recorded in the old dependency, so
            // the rebuilt Caller names the same declared type.
            Component dependantDeclaredComp = dependantComp.
                getAncestorByExtendsTypeName(currDep.getDependantDeclaredComponentExtendsTypeName());
            Dependency newDep = new Dependency(currDep.getName(),
                                               new Caller(dependantInstalledComp,
                                                          dependantComp,
                                                          dependantDeclaredComp),
                                               currDep.getInstalledComponentTargeter(),
                                               ctx,
                                               this);
            newDepList.add(newDep);

            Vector createdByList = getCreatedByList(currDep.getDependantInstalledComponentID());
            // Vector.remove matches by equals, so the old entry is taken out of the dependant's
            // list before the rebuilt one is appended.
            createdByList.remove(currDep);
            createdByList.add(newDep);
            setCreatedByList(currDep.getDependantInstalledComponentID(), createdByList);
        }

        // Replaces any list already stored for the new version rather than merging with it.
        setDependantOnList(newCompVersion.getID(), newDepList);
        // Only what the previous version created is dropped; its own dependant-on list is left in
        // the index.
        removeAllDependencies(previousCompVersion.getID());

    }

    /**
     * In-memory dependencies win: when the creator has any, they are filtered by name and sorted
     * by name. Otherwise the persistent context is asked only for a component that memory knows
     * neither as top-level installed nor as uninstalled. Nested components are never in
     * mInstalledComponentsByID, so they can reach the persistent query too.
     */
    public synchronized Dependency[] queryDependenciesCreatedBy(InstalledComponentID creatingInstalledComponentID,
                                                   String depName)
        throws RPCException, PersistenceManagerException {

        Vector depList = getCreatedByList(creatingInstalledComponentID);
        Dependency[] depArray;

        // A name filter can empty this list; an empty array is then returned without asking the
        // persistent context.
        if (depList.size() > 0) {
            depList = pruneListByName(getCreatedByList(creatingInstalledComponentID),
                depName);
            Collections.sort(depList, new DependencyComparator());
            depArray =
                  (Dependency[])CollectionUtil.mapClass(depList.toArray(),
                                                        Dependency[].class);
            return depArray;
        } else if ((getInstalledComponentsByID(creatingInstalledComponentID) == null) &&
                   (mUninstalledComponentsByID.get(creatingInstalledComponentID) == null)) {

            // query the persistent layer
            depArray = mPersistentContext.queryDependenciesCreatedBy(
                    creatingInstalledComponentID,
                    depName);

            // Persisted dependencies pointing at a dependee uninstalled in memory are dropped, and
            // unlike the in-memory branch the rest are not sorted.
            for (int i = 0; i < depArray.length; i++) {
                InstalledComponentID dependee =
                    depArray[i].getDependeeInstalledComponentID();
                if (!mUninstalledComponentsByID.containsKey(dependee)) {
                    depList.add(depArray[i]);
                }
            }

            if (depList.size() > 0) {
                return (Dependency[])depList.toArray(new Dependency[0]);
            }
        }

        return new Dependency[0];
    }

    /**
     * Merges the in-memory dependants, filtered by name, with the persisted ones, skipping
     * persisted dependencies whose creator was uninstalled in memory, and sorts the merged list by
     * name.
     */
    public synchronized Dependency[] queryDependantsOf(InstalledComponentID installedComponentID,
                                          String depName)
        throws RPCException, PersistenceManagerException {

        // return an empty array if we know that this component has been
        // uninstalled
        if (mUninstalledComponentsByID.containsKey(installedComponentID)) {
            return new Dependency[0];
        }

        Vector depList = getDependantOnList(installedComponentID);
        // pruneListByName returns a fresh Vector, so the additions below do not alter the stored
        // index.
        depList = pruneListByName(depList, depName);

        // get persistent dependencies
        Dependency[] persistDeps =
            mPersistentContext.queryDependantsOf(installedComponentID,
                                          depName);
        // Persisted entries are appended after the in-memory ones, and the stable sort that
        // follows keeps that order among dependencies with equal names.
        for (int i = 0; i < persistDeps.length; i++) {
            Dependency currDep = persistDeps[i];

            // ignore dependencies created by components that have
            // since been uninstalled
            if (mUninstalledComponentsByID.get(
                currDep.getDependantInstalledComponentID()) == null) {
                depList.add(currDep);
            }
        }

        // sort the results
        Collections.sort(depList, new DependencyComparator());

        return (Dependency[])CollectionUtil.mapClass(depList.toArray(),
                                                     Dependency[].class);
    }

    /**
     * Returns a new Vector with the entries of inList named depName, or all of them when depName
     * is null; inList is not modified.
     */
    private Vector pruneListByName(Vector inList, String depName) {

        Vector newList = new Vector();
        Iterator it = inList.iterator();
        while (it.hasNext()) {
            Dependency currDep = (Dependency)it.next();
            if (depName == null || currDep.getName().equals(depName)) {
                newList.add(currDep);
            }
        }

        return newList;
    }

    /**
     * Finds only top-level installed components; nested ones are in
     * mInstalledComponentsByParentID.
     */
    private synchronized InstalledComponent getInstalledComponentsByID(InstalledComponentID inID) {
        return (InstalledComponent)mInstalledComponentsByID.get(inID);
    }

    /**
     * Returns the stored Vector itself when one exists, so changes to it change the index;
     * otherwise a new unstored empty Vector, which callers must pass to setDependantOnList to
     * keep.
     */
    private synchronized Vector getDependantOnList(InstalledComponentID icID) {
        Vector results = (Vector)mDependentOnByID.get(icID);
        if (results == null) {
            results = new Vector();
        }
        return results;
    }

    private synchronized void setDependantOnList(InstalledComponentID icID, Vector inList) {
        mDependentOnByID.put(icID, inList);
    }

    /**
     * Same contract as getDependantOnList, for the created-by index.
     */
    private synchronized Vector getCreatedByList(InstalledComponentID icID) {
        Vector results = (Vector)mCreatedByID.get(icID);
        if (results == null) {
            results = new Vector();
        }
        return results;
    }

    private synchronized void setCreatedByList(InstalledComponentID icID, Vector inList) {
        mCreatedByID.put(icID, inList);
    }

    /**
     * Registers the component with the in-memory context of the host its target currently resolves
     * to, then files it as top-level or under its parent container.
     */
    private synchronized void markComponentInstalled(InstalledComponent installedComp)
        throws RPCException, PersistenceManagerException {


        HostID currHostID =
            installedComp.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID();
        InMemoryHostContext ctx = getInMemoryHostContext(currHostID);
        ctx.markComponentInstalled(installedComp);
        if (installedComp.getParentContainerID() == null) {
            mInstalledComponentsByID.put(installedComp.getID(),
                                         installedComp);
        } else {
            addInstalledByParent(installedComp.getParentContainerID(),
                                 installedComp);
        }
    }

    /**
     * Marks the component uninstalled in the host context and removes it from the top-level table.
     * Its nested children and what they created are dropped, along with the uninstaller's
     * dependencies on it. It is then recorded as uninstalled so persisted data about it is hidden
     * from queries.
     */
    private synchronized void markComponentUninstalled(InstalledComponent installedComp,
                                          InstalledComponentID uninstaller)
        throws RPCException, PersistenceManagerException {

        HostID currHostID =
            installedComp.getTargetID().getByIDQuery().selectSummaryView().getCurrentHostID();
        InMemoryHostContext hostCtx = getInMemoryHostContext(currHostID);
        hostCtx.markComponentUninstalled(installedComp);
        mInstalledComponentsByID.remove(installedComp.getID());
        removeInstalledByParent(installedComp.getID());
        removeDependencies(uninstaller, installedComp.getID());
        mUninstalledComponentsByID.put(installedComp.getID(), installedComp);
    }

    /**
     * Returns the live stored Vector or a new unstored one, as getDependantOnList does.
     */
    private synchronized Vector getInstalledComponentsByParentID(InstalledComponentID parentID) {
        Vector results = (Vector)mInstalledComponentsByParentID.get(parentID);
        if (results == null) {
            results = new Vector();
        }
        return results;
    }

    private synchronized void addInstalledByParent(InstalledComponentID parentID,
                                      InstalledComponent child) {

        // Writing the Vector back stores it for a parent's first child, whose list was not in the
        // map yet.
        Vector theChildren = getInstalledComponentsByParentID(parentID);
        theChildren.add(child);
        mInstalledComponentsByParentID.put(parentID, theChildren);
    }

    /**
     * Recursively clears the subtree below parentID, deepest first. For P with child C and
     * grandchild G, G's created dependencies and children entry go first, then C's, then P's.
     * parentID itself stays in any children list of its own parent.
     */
    private synchronized void removeInstalledByParent(InstalledComponentID parentID) {
        Vector theChildren = getInstalledComponentsByParentID(parentID);

        // cull out nested children
        Iterator it = theChildren.iterator();
        while (it.hasNext()) {
            InstalledComponent currChild =
                (InstalledComponent)it.next();
            removeInstalledByParent(currChild.getID());
        }

        removeAllDependencies(parentID);
        mInstalledComponentsByParentID.remove(parentID);
    }

    /**
     * Creates a host context on first use and stores it, so later calls for the same host share
     * one instance.
     */
    private synchronized InMemoryHostContext getInMemoryHostContext(HostID hostID) {
        InMemoryHostContext ctx = (InMemoryHostContext)mInMemoryHostContextTable.get(hostID);
        if (ctx == null) {
            ctx = new InMemoryHostContext(hostID);
            setInMemoryHostContext(hostID, ctx);
        }
        return ctx;
    }

    /**
     * Replaces any context already stored for the host; later lookups for that host use ctx.
     */
    public synchronized void setInMemoryHostContext(HostID hostID,
                                                    InMemoryHostContext ctx) {
        mInMemoryHostContextTable.put(hostID, ctx);
    }

    /**
     * Components created in this simulation are found even before they are installed; otherwise
     * the persistent context answers.
     */
    public InstalledComponent getInstalledComponent(InstalledComponentID inID)
        throws RPCException, PersistenceManagerException {

        InstalledComponent ic = (InstalledComponent)mCreatedComponentsByID.get(inID);

        if (ic == null) {
            ic =  mPersistentContext.getInstalledComponent(inID);
        }

        return ic;
    }

    /**
     * True when the host has installed components in memory, or when any persisted current-target
     * component on it has not been uninstalled in memory; false otherwise.
     */
    protected boolean searchForInstalledComps(SummaryHost inHost)
        throws RPCException, PersistenceManagerException {

        InMemoryHostContext ctx = getInMemoryHostContext(inHost.getID());
        if (ctx.hasInstalledComponents()) {
            return true;
        }

        // check for persisted components on the host that have not been
        // uninstalled in memory
        InstalledComponent[] instComps =
            MultiInstalledComponentQuery.byHost(inHost.getID(),
                    TargetType.CURRENT).selectICView();
        for (int i = 0; i < instComps.length; i++) {
            if (!ctx.isComponentUninstalled(instComps[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders dependencies by name only; Collections.sort is stable, so dependencies with equal
     * names keep their incoming order.
     */
    private class DependencyComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Dependency dep1 = (Dependency)o1;
            Dependency dep2 = (Dependency)o2;

            return dep1.getName().compareTo(dep2.getName());
        }

        /**
         * Any two DependencyComparator instances count as equal, since each orders the same way.
         */
        public boolean equals(Object o) {
            return o instanceof DependencyComparator;
        }
    }
}

/*
 * TargetID identifies Target records and controls how they are removed. findDependentObjects
 * refuses to delete the sentinel ID or a target that task statuses of NONE or INPROGRESS still
 * reference, reporting the owning tasks, and otherwise registers the installed components on the
 * target as dependents. deleteMS re-points rows in the status, native-output, step, event and
 * subplan-link tables at TARGET_SENTINEL_ID and only then runs the base deletion. The nested
 * IDFactory builds TargetIDs from strings and registers a host-keyed single-object cache for
 * targets.
 */
package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.event.query.MultiTargetStatusQuery;
import com.ellebex.rolloutexpress.executor.StepInfoTable;
import com.ellebex.rolloutexpress.executor.SubplanToTargetLinkTable;
import com.ellebex.rolloutexpress.executor.TaskIDSet;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.query.MultiTaskInfoQuery;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutputTable;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;

/**
 * Object identifier correspnding to <tt>Target</tt> objects.
 *
 */
public class TargetID extends ObjectID {

    static final long serialVersionUID = 2253572253071671051L;




    /**
     * Special ID reserved for system use, <tt>Target</tt> objects should
     * never be assigned this ID.
     */
    public static final TargetID TARGET_SENTINEL_ID =
        new TargetID("010010001019-0000000000000-00012-0000000001");


    /**
     * Shared static factory used by generateID; its newInstance override yields TargetID objects,
     * which the cast in generateID depends on.
     */
    private static final IDFactory ID_FACTORY = new IDFactory();


    /**
     * Default constructor. Creates an uninitielized instance of a ID for
     * an arbitrary object.
     */
    private TargetID() {
    }


    /**
     * Creates an instance of <tt>ID</tt> from a string value.
     *
     * @param inStringID String value from which the object ID will be created.
     */
    public TargetID(String inStringID) {
        // Parsing and any checking of the string are left to the ObjectID constructor.
        super(inStringID);
    }



    /**
     * Returns a query which will retrieve the objects corresponding to
     * this ID
     */
    public SingleTargetQuery getByIDQuery() {
        return new SingleTargetQuery(this);
    }


    /**
     * Generate a universally unique ID for <tt>Target</tt> objects.
     */
    public static TargetID generateID() {
        return (TargetID) ID_FACTORY.generateObjectID();
    }



    /**
     * Checks whether this target may be deleted and collects its dependents; only
     * inDependentContainer is filled, inPostDependentContainer is left untouched.
     */
    public void findDependentObjects(
            DeleteSessionContext inContext,
            DeleteSessionDependentContainer inDependentContainer,
            DeleteSessionDependentContainer inPostDependentContainer
        ) throws PersistenceManagerException
    {
        // Query layers throw RPCException, which is wrapped as PersistenceManagerException at the
        // end so callers see one failure type.
        try {
            // the special target can never be deleted.
            if (TARGET_SENTINEL_ID.equals(this)) {
                // deleteMS redirects other targets' references to this sentinel, so it is refused
                // before any query runs.
                throw new ObjectNotDeletableException(
                    new ROXMessage("pm.CANNOT_DELETE_OBJECT"));
            }


            // check for target statuses with status 0 or 3 referencing this target.
            MultiTargetStatusQuery targetStatusQuery =
                MultiTargetStatusQuery.all();
            targetStatusQuery.addFilter(new ObjectFilter() {
                public void addFilterCondition(QueryContext ctx) {
                    TargetStatusTable t =
                        (TargetStatusTable) ctx.getFirstTable();
                    // Matches rows for this target whose status is NONE or INPROGRESS; statuses
                    // with any other value do not block deletion.
                    ctx.addAndWhereCondition(
                        t.and(t.equals(t.TargetID, TargetID.this),
                              t.or(t.equals(t.Status, TargetStatus.NONE),
                                   t.equals(t.Status, TargetStatus.INPROGRESS))));
                }
            });
            TargetStatus[] objs = targetStatusQuery.select();
            // A null or empty result means no blocking status exists and deletion proceeds to the
            // dependency step.
            if ((null != objs) && (objs.length > 0)) {
                // The set collapses duplicate task IDs, so three blocking statuses from one task
                // lead to a single TaskInfo lookup.
                TaskIDSet usingIDs = new TaskIDSet();
                for (int i = 0; i < objs.length; i++) {
                    usingIDs.add(objs[i].getTaskID());
                }
                TaskInfo[] usingTasks =
                    MultiTaskInfoQuery.byIDs(usingIDs.toIDArray()).select();
                // The blocking TaskInfo objects travel with the exception so the caller can report
                // which tasks hold the target.
                throw new ObjectInUseException(
                    new ROXMessage("pm.OBJECT_IN_USE"), usingTasks);
            }


            // Add dependent InstalledComponents.
            MultiInstalledComponentQuery micq =
                MultiInstalledComponentQuery.all();
            micq.setInstalledFilter(null);
            micq.addFilter(new ObjectFilter() {
                public void addFilterCondition(QueryContext ctx) {
                    PersistentInstalledComponentTable t =
                        (PersistentInstalledComponentTable)ctx.getTableOfType(PersistentInstalledComponentTable.class);
                    // Restricts the component query to rows whose TargetID column equals this ID.
                    ctx.addAndWhereCondition(
                        t.equals(t.TargetID, TargetID.this));
                }
            });
            // Every installed component found on this target is handed to the container as a
            // dependent of the deletion.
            inDependentContainer.addAllDependentObjects(micq.selectObjects());

        } catch (RPCException rpce) {
            throw new PersistenceManagerException(rpce);
        }
    }

    /**
     * Wraps this ID in a one-element TargetIDSet, whose resolveIDs builds MultiTargetQuery.byIDs
     * for it.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet()
        throws PersistenceManagerException
    {
        TargetIDSet idset = new TargetIDSet();
        idset.add(this);
        return idset;
    }

    /**
     * Every reference update runs before super.deleteMS, so no row in these tables still names
     * this ID when the base deletion happens.
     */
    protected void deleteMS(PersistContext context)
        throws PersistenceManagerException
    {
        //
        // Point all references to this target at TARGET_SENTINEL_ID

        TargetStatusTable tst = TargetStatusTable.DEFAULT;
        // Status rows are kept but moved to the sentinel instead of being deleted with the target.
        TargetStatusTable.execute(
            tst.update(
                       tst.uList(
                                 tst.set(tst.TargetID,
                                         TARGET_SENTINEL_ID)),
                       tst.where(
                                 tst.equals(tst.TargetID,
                                            this))));

        ExecNativeOutputTable enot = ExecNativeOutputTable.DEFAULT;
        ExecNativeOutputTable.execute(
            enot.update(
                        enot.uList(
                                   enot.set(enot.TargetID,
                                            TARGET_SENTINEL_ID)),
                        enot.where(
                                   enot.equals(enot.TargetID,
                                               this))));


        StepInfoTable sit = StepInfoTable.DEFAULT;
        StepInfoTable.execute(
            sit.update(
                       sit.uList(
                                 sit.set(sit.TargetID,
                                         TARGET_SENTINEL_ID)),
                       sit.where(
                                 sit.equals(sit.TargetID,
                                            this))));


        // This table's TargetID column is compared and set using string forms, so toString is
        // applied to both the sentinel and this ID.
        ROXEventFactoryTable et = ROXEventFactoryTable.DEFAULT;
        ROXEventFactoryTable.execute(
            et.update(
                      et.uList(
                               et.set(et.TargetID,
                                      TARGET_SENTINEL_ID.toString())),
                      et.where(
                               et.equals(et.TargetID,
                                         toString()))));


        SubplanToTargetLinkTable stt = SubplanToTargetLinkTable.DEFAULT;
        // Second alias of the same link table, needed so the subselect can read links
        // independently of the rows being updated.
        SubplanToTargetLinkTable istt =
            new SubplanToTargetLinkTable("istt");
        // Re-points a link only when its parent has no sentinel link yet. Example: parent P links
        // to this target and already to the sentinel, so P's row is skipped, which avoids a
        // duplicate (P, sentinel) pair; the delete that follows removes that leftover row.
        SubplanToTargetLinkTable.execute(
            stt.update(
                       stt.uList(
                                 stt.set(stt.ChildID,
                                         TARGET_SENTINEL_ID)),
                       stt.where(
                                 stt.and(
                                         stt.equals(stt.ChildID,
                                                    this),
                                         stt.not(
                                                 stt.in(stt.ParentID,
                                                        istt.select(
                                                                    istt.sList(istt.ParentID),
                                                                    istt.where(
                                                                               istt.equals(istt.ChildID,
                                                                                           TARGET_SENTINEL_ID))))))))
            );

        // Now delete any links which are still left
        SubplanToTargetLinkTable.execute(
            stt.delete(
                       stt.where(
                                 stt.equals(stt.ChildID,
                                            this))));

        //
        // End pointing all references to this target at TARGET_SENTINEL_ID
        //

        super.deleteMS(context);
    }

    /**
     * Produces TargetID instances for the persistence layer and registers a
     * SingleTargetByHostsCache, built on the shared object cache, in the class map.
     */
    public static class IDFactory extends ObjectIDFactory {

        /**
         * Creates a <tt>TargetID</tt> from its string value.
         */
        protected ObjectID newInstance(String inID) {
            return new TargetID(inID);
        }

        /**
         * Registers caches for Targets.
         */
        public void registerCaches(ClassMap classMap,
                                   ObjectCache objectCache) {
            SingleObjectCache cache =
                new SingleTargetByHostsCache(objectCache);
            classMap.addSingleObjectCache(cache);
        }

    }
}

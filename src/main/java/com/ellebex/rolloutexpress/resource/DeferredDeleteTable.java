/*
 * Defers the file-system side of deleting resources until the enclosing database transaction ends,
 * and keeps per-spec-name counts that stop deletes, check-ins, locks and moves of the same spec
 * from running in conflicting combinations. beginDelete finds or creates the calling thread's
 * table, which registers itself as a top-level transaction listener; each deletion takes a delete
 * hold on its spec and removes the database row at once. Just before a commit, aboutToComplete
 * confirms the rows are gone. For each deleted version it then repacks the nearest higher
 * surviving version if that version refers back to the deleted data, scheduling a directory swap
 * and a directory delete. transactionComplete then commits the swaps and, if every swap succeeded,
 * deletes the directories, or on rollback discards the swaps; in both cases it releases the delete
 * holds.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.MetaMetaData;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcPacker;
import com.ellebex.rolloutexpress.resource.packageformat.SegEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SegIter;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.arbitration.Executable;
import com.ellebex.rolloutexpress.resource.util.arbitration.StringArbitrator;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * One instance serves one thread's top-level transaction. The transaction manager calls
 * aboutToComplete and then transactionComplete on it, and the table collects the work those calls
 * carry out.
 */
public class DeferredDeleteTable implements TopLevelTransactionListener, Messages {

    /**
     * Holds the current thread's table between the first beginDelete of a transaction and
     * transactionComplete, which clears it so the thread's next transaction gets a fresh table.
     */
    private static ThreadLocal sThreadLocalTable = new ThreadLocal();

    /**
     * Shared by all threads. It keeps a count for each key such as "DELETE name" or "LOCK name",
     * and the enter and leave methods below check and change those counts under its sync object.
     */
    private static StringArbitrator sStringArbitrator = new StringArbitrator();

    private Application mApplication;
    private PersistenceManager mPersistenceManager;
    private TransactionManager mTransactionManager;
    private ResourceSubsystem mResourceSubsystem;
    private ResourceSubsysImpl mResourceSubsysImpl;

    /**
     * Specs whose delete count was raised by beginDeleteLocal. The finally block of
     * transactionComplete decrements each one once.
     */
    private Vector mResourceSpecsToUnpause;
    /**
     * Maps each ResourceID deleted in this transaction to the Resource read before its row was
     * removed. It is used to refuse a second delete of the same ID and to confirm the deletes
     * before commit.
     */
    private Hashtable mDeletedResources;
    /**
     * RsrcToDelete entries built in prepareSingleTreeDeletes; their directories are removed only
     * after a commit in which every swap succeeded.
     */
    private Vector mScheduledRepoDeletes;
    /**
     * ScheduledSwap entries built in transformOneResource; transactionComplete commits them after
     * a commit and rescinds them after a rollback.
     */
    private Vector mScheduledSwaps;

    {
        mResourceSpecsToUnpause = new Vector();
        mDeletedResources = new Hashtable();
        mScheduledRepoDeletes = new Vector();
        mScheduledSwaps = new Vector();
    }

    /**
     * Test-only map from spec to the callback a postEnter method runs. Its put and get are
     * synchronized because hooks can be set and read from different threads.
     */
    static class SpecExecMap {

        private HashMap mHashMap;

        {
            mHashMap = new HashMap();
        }

        public int size()
        {
            return mHashMap.size();
        }

        /**
         * A null callback removes the entry, so a later get returns null and the matching
         * postEnter method does nothing for that spec.
         */
        public synchronized void put(ResourceSpec inSpec, Executable inExec)
        {
            if (inExec == null)
            {
                mHashMap.remove(inSpec);
            }
            else
            {
                mHashMap.put(inSpec, inExec);
            }
        }

        public synchronized Executable get(ResourceSpec inSpec) {
            return (Executable) mHashMap.get(inSpec);
        }

    }

    /**
     * Each map stays null until a test installs a hook, and the postEnter methods check for null
     * before looking up a spec.
     */
    private static SpecExecMap sPostEnterCheckInExec;
    private static SpecExecMap sPostEnterLockExec;
    private static SpecExecMap sPostEnterMoveExec;
    private static SpecExecMap sPostEnterDeleteExec;

    /**
     * Installs or removes the check-in hook for one spec after verifyTestKey accepts the caller's
     * key. Installing creates the map on first use.
     */
    public static synchronized void forTestOnly_setPostEnterCheckInExec(
        ResourceSpec inSpec, Executable inExec, Object inKey)
    {
        verifyTestKey(inKey);

        if (inExec != null)
        {
            if (sPostEnterCheckInExec == null) {
                sPostEnterCheckInExec = new SpecExecMap();
            }

            sPostEnterCheckInExec.put(inSpec, inExec);
        }
        else
        {
            sPostEnterCheckInExec.put(inSpec, null);
        }
    }

    /**
     * Same pattern as the check-in setter, for the hook run after a lock hold is taken.
     */
    public static void forTestOnly_setPostLockExec(
        ResourceSpec inSpec, Executable inExec, Object inKey)
    {
        verifyTestKey(inKey);

        if (inExec != null)
        {
            if (sPostEnterLockExec == null) {
                sPostEnterLockExec = new SpecExecMap();
            }

            sPostEnterLockExec.put(inSpec, inExec);
        }
        else
        {
            sPostEnterLockExec.put(inSpec, null);
        }
    }

    /**
     * Same pattern, for the hook run after both move holds are taken.
     */
    public static void forTestOnly_setPostMoveExec(
        ResourceSpec inSpec, Executable inExec, Object inKey)
    {
        verifyTestKey(inKey);

        if (inExec != null)
        {
            if (sPostEnterMoveExec == null) {
                sPostEnterMoveExec = new SpecExecMap();
            }

            sPostEnterMoveExec.put(inSpec, inExec);
        }
        else
        {
            sPostEnterMoveExec.put(inSpec, null);
        }
    }

    /**
     * Same pattern, for the hook run inside beginDeleteLocal after the delete hold is taken.
     */
    public static void forTestOnly_setPostEnterDeleteExec(
        ResourceSpec inSpec, Executable inExec, Object inKey)
    {
        verifyTestKey(inKey);

        if (inExec != null)
        {
            if (sPostEnterDeleteExec == null) {
                sPostEnterDeleteExec = new SpecExecMap();
            }
            sPostEnterDeleteExec.put(inSpec, inExec);
        }
        else
        {
            sPostEnterDeleteExec.put(inSpec, null);
        }
    }

    /**
     * Accepts only a key whose class name contains both the resource package name and ".test.".
     * For example, a class named com.ellebex.rolloutexpress.resource.test.Foo passes, while
     * com.ellebex.rolloutexpress.resource.Foo throws IllegalStateException.
     */
    private static void verifyTestKey(Object inKey)
    {
        if (inKey == null)
        {
            throw new IllegalStateException("This routine can only be called from a test");
        }

        String theClassName = inKey.getClass().getName();

        if (theClassName.indexOf("com.ellebex.rolloutexpress.resource") == -1 ||
            theClassName.indexOf(".test.") == -1)
        {
            throw new IllegalStateException("This routine can only be called from a test");
        }
    }

    /**
     * Entry point for every delete. The first call in a transaction creates the table, and its
     * constructor hooks the table into that transaction's completion. Later calls on the same
     * thread reuse the table until transactionComplete clears it.
     */
    static void beginDelete(ResourceID inResourceID, PersistContext inContext)
        throws ResourceException
    {

        DeferredDeleteTable theLocalTable;

        // The same monitor guards the owner checks in aboutToComplete and transactionComplete.
        synchronized (sThreadLocalTable)
        {
            theLocalTable = (DeferredDeleteTable) sThreadLocalTable.get();

            if (theLocalTable == null)
            {
                // instantiate a single delete table for this thread's transaction
                theLocalTable = new DeferredDeleteTable();
                sThreadLocalTable.set(theLocalTable);
            }

        }

        theLocalTable.beginDeleteLocal(inResourceID, inContext);
    }

    /**
     * Fetches the persistence and resource subsystems from the server application and wraps a
     * missing subsystem in ResourceException. Registering as a listener last means a table whose
     * lookups failed is never registered.
     */
    private DeferredDeleteTable()
        throws ResourceException
    {
        mApplication = Server.getApp();

        try
        {
            mPersistenceManager = mApplication.getPMSubsystem();
            mResourceSubsystem = mApplication.getResourceSubsystem();
        }
        catch (UnsupportedSubsystemException ex)
        {
            throw new ResourceException(ex);
        }

        mTransactionManager = mPersistenceManager.getTransactionManager();
        mResourceSubsysImpl = mResourceSubsystem.getImpl();

        try
        {
            mTransactionManager.registerTopLevelTransactionListener(this);
        }
        catch (PersistenceManagerException ex)
        {
            throw new ResourceException(ex);
        }
    }

    /**
     * Order matters here. The resource is read first, a repeat delete is refused, the delete hold
     * is taken (which throws on an active check-in, lock or move), the spec is recorded for
     * release, and only then is the row deleted. If sqlDeleteMS throws, the recorded hold is still
     * released when the transaction completes.
     */
    private synchronized void beginDeleteLocal(ResourceID inResourceID, PersistContext inContext)
        throws ResourceException
    {
        // Reading the Resource before the row is deleted keeps its spec, version and directory
        // available for aboutToComplete and prepareDeletes after the row is gone.
        Resource theResource = mResourceSubsysImpl.getResource(inResourceID, null);
        ResourceSpec theResourceSpec = theResource.getResourceSpec();

        if (mDeletedResources.get(inResourceID) != null) {
            // The same resource may not be deleted twice in the same transaction
            throw new ResourceException("rsrc.msg0468", new Object[] {theResource});
        }

        enterDeleteWithinTree(theResourceSpec);

        // Recorded before the SQL delete, so the hold is released even if that delete fails.
        mResourceSpecsToUnpause.add(theResourceSpec);

        inResourceID.sqlDeleteMS(inContext, mTransactionManager);

        mDeletedResources.put(inResourceID, theResource);
    }

    /**
     * Runs on the transaction's own thread; a table that is not the caller's thread-local fails
     * the commit. Nothing happens for a transaction that cannot commit, and transactionComplete
     * handles the rollback. For a commitable one, every recorded resource must be absent from the
     * database before the file work is prepared.
     */
    public void aboutToComplete(boolean isCommitable)
        throws PreCommitException
    {
        synchronized (sThreadLocalTable) {
            if (sThreadLocalTable.get() != this) {
                throw new PreCommitException((ROXMessage)
                    ROXMessageManager.message("rsrc.msg0488"));
            }
        }

        if (isCommitable)
        {
            Vector theConfirmedDeletedResourceIDs;
            {
                Vector theNotDeletedResources;
                theConfirmedDeletedResourceIDs = new Vector();
                theNotDeletedResources = new Vector();

                Iterator theIter = mDeletedResources.entrySet().iterator();

                while (theIter.hasNext())
                {
                    Map.Entry theEntry = (Map.Entry) theIter.next();

                    Resource theDeletedResource = (Resource) theEntry.getValue();

                    boolean doesExist;

                    try {
                        // True means the row for this ID can still be selected, so the delete did
                        // not take effect in this transaction. A failed query aborts the commit
                        // with the resource named in the message.
                        doesExist = theDeletedResource.getResourceID().getByIDQuery().selectExists();
                    } catch (RPCException ex) {
                        throw new PreCommitException((ROXMessage)
                                ROXMessageManager.message("rsrc.msg0465", new Object[] {theDeletedResource}), ex);
                    } catch (PersistenceManagerException ex) {
                        throw new PreCommitException((ROXMessage)
                                ROXMessageManager.message("rsrc.msg0465", new Object[] {theDeletedResource}), ex);
                    }

                    if (doesExist) {
                        theNotDeletedResources.add(theDeletedResource);
                    } else {
                        theConfirmedDeletedResourceIDs.add(theDeletedResource);
                    }
                }

                // All survivors are reported together. Two of them produce a message argument of a
                // space, the first resource, a space, and the second resource.
                if (!theNotDeletedResources.isEmpty())
                {
                    StringBuffer theIDsAsText = new StringBuffer();

                    Iterator theUndeletedIter = theNotDeletedResources.iterator();

                    while (theUndeletedIter.hasNext())
                    {
                        theIDsAsText.append(" " + (Resource) theUndeletedIter.next());
                    }

                    throw new PreCommitException((ROXMessage)
                        ROXMessageManager.message("rsrc.msg0464", new Object[] {theIDsAsText.toString()}));
                }
            }

            try {
                // Any surviving row threw above, so this array holds every resource recorded in
                // mDeletedResources. A ResourceException from the repacking aborts the commit.
                prepareDeletes((Resource[]) theConfirmedDeletedResourceIDs.toArray(new Resource[0]));
            } catch (ResourceException ex) {
                throw new PreCommitException(ex);
            }
        }
    }

    /**
     * Clears the thread-local first when it refers to this table, so the thread's next transaction
     * starts a fresh table. A failed owner check does not stop the file work; it is reported only
     * at the end, and only when no file error was thrown first.
     */
    public synchronized void transactionComplete(boolean isCommitted)
        throws PostTransactionException
    {
        try {
            boolean didPassThreadCheck = true;

            {
                synchronized(sThreadLocalTable) {
                    if (sThreadLocalTable.get() != this) {
                        didPassThreadCheck = false;
                    } else {
                        sThreadLocalTable.set(null);
                    }
                }
            }

            Vector theThrowables = new Vector();

            // Picks the message keys below. It becomes false during a commit while swaps run and
            // goes back to true only if none failed; a rollback sets it to true.
            boolean isDeployabilityOK = true;

            if (isCommitted)
            {
                isDeployabilityOK = false;

                // Complete all scheduled swaps and log all errors from each.

                Iterator theSwapIter = mScheduledSwaps.iterator();

                while (theSwapIter.hasNext())
                {
                    ScheduledSwap theSwap = (ScheduledSwap) theSwapIter.next();

                    try {
                        theSwap.commit();
                    } catch (Throwable t) {
                        theThrowables.add(t);

                        if (Logger.isErrorEnabled(this)) {
                            Logger.error(
                                "Error while attempting to swap <" +
                                theSwap.mReformulatedRsrcDir +
                                "> out for <" + theSwap.mExistingRsrcDir
                                + "> ResourceID=" + theSwap.mResourceID
                                ,t, this);
                        }
                    }
                }

                // Directory deletes run only when every swap committed. After a failed swap,
                // commit restores the old higher-version content, which may still refer back to
                // the deleted versions' directories, so those directories are kept.
                if (theThrowables.isEmpty())
                {
                    isDeployabilityOK = true;

                    Iterator theDeleteIter = mScheduledRepoDeletes.iterator();

                    while (theDeleteIter.hasNext())
                    {
                        RsrcToDelete theRsrcToDelete = (RsrcToDelete) theDeleteIter.next();

                        try {
                            // Holding the repo content lock makes measuring, deleting and
                            // adjusting the total one step with respect to other code that takes
                            // the same lock.
                            synchronized(mResourceSubsysImpl.getRepoContentSyncObj()) {

                                // Measured before deletion and subtracted only after the directory
                                // is confirmed gone. For example, a 4096-byte directory leads to
                                // adjustTotalRepoSize(-4096), while a directory that survives
                                // leaves the total unchanged.
                                long theSize = ResourceFileUtils.getBytesInDir(theRsrcToDelete.mRsrcDirToDelete);

                                ResourceFileUtils.deleteDirectory(theRsrcToDelete.mRsrcDirToDelete);

                                // deleteDirectory returning does not prove the directory is gone,
                                // so a remaining directory is turned into an error for this entry
                                // and the loop moves on to the next.
                                if (theRsrcToDelete.mRsrcDirToDelete.exists())
                                {
                                    throw new ResourceException("rsrc.msg0470", new Object[] {theRsrcToDelete});
                                }

                                mResourceSubsysImpl.adjustTotalRepoSize(-theSize);
                                Resource.resetCachedSize(theRsrcToDelete.mResourceID,
                                    mResourceSubsysImpl);

                            }
                        } catch (Throwable t) {
                            theThrowables.add(t);

                            if (Logger.isErrorEnabled(this)) {
                                Logger.error(
                                    "Error while attempting to delete repo file " + theRsrcToDelete, t
                                    ,this);
                            }
                        }
                    }
                }

            }
            else
            {
                // After a rollback the row deletes are undone, so the scheduled directory deletes
                // are simply dropped. Only the temporary output of each swap is removed, and the
                // live directories stay untouched.
                isDeployabilityOK = true;

                // Rescind all scheduled swaps

                Iterator theSwapIter = mScheduledSwaps.iterator();

                while (theSwapIter.hasNext())
                {
                    ScheduledSwap theSwap = (ScheduledSwap) theSwapIter.next();

                    try {
                        theSwap.rescind();
                    } catch (Throwable t) {
                        theThrowables.add(t);

                        if (Logger.isErrorEnabled(this)) {
                            Logger.error("Error while attempting to rescind swap of <" +
                            theSwap.mReformulatedRsrcDir +
                            "> out for <" + theSwap.mExistingRsrcDir
                            + "> ResourceID=" + theSwap.mResourceID
                            ,t ,this);
                        }
                    }

                }
            }

            // Every collected error goes into one exception. The log line joins the messages with
            // the platform line separator, while the exception text uses "\n".
            if (!theThrowables.isEmpty())
            {
                Throwable [] theExceptionArray = (Throwable []) theThrowables.toArray(new Throwable[0]);

                if (Logger.isErrorEnabled(this)) {
                    String message = ROXMessageManager.messageAsString(
                            isDeployabilityOK ? "rsrc.DELETION_ERROR_UN" : "rsrc.DELETION_ERROR",
                        new Object[] {makeMultiExceptionString(theExceptionArray, System.getProperty("line.separator"))});

                    Logger.error(message, this);
                }

                String theMsgKey = isDeployabilityOK ? "rsrc.msg0489" : "rsrc.msg0490";

                throw new PostTransactionException((ROXMessage)
                    ROXMessageManager.message(theMsgKey, new Object[] {makeMultiExceptionString(theExceptionArray,"\n")}));

            }

            // Reached only when no file error was thrown above.
            if (!didPassThreadCheck) {
                throw new PostTransactionException((ROXMessage)
                    ROXMessageManager.message("rsrc.msg0466"));
            }
        }
        finally
        {
            // Release the delete holds taken in beginDeleteLocal
            Iterator theIter = mResourceSpecsToUnpause.iterator();
            // Runs on every exit path, including exceptions, and decrements the delete count once
            // for each spec recorded in beginDeleteLocal.
            while (theIter.hasNext())
            {
                leaveDeleteWithinTree((ResourceSpec) theIter.next());
            }
            mResourceSpecsToUnpause = null;
        }
    }

    /**
     * Each message is preceded by inEOL, and a null message is shown as "<null>". With "\n",
     * errors whose messages are "a" and null give "\na\n<null>".
     */
    private String makeMultiExceptionString(Throwable [] inExceptionArray, String inEOL)
    {
        StringBuffer theMultiErrorString = new StringBuffer();

        for (int i = 0; i < inExceptionArray.length; i++)
        {
            String theMsg = inExceptionArray[i].getMessage();
            theMultiErrorString.append(inEOL + (theMsg == null ? "<null>" : theMsg));
        }

        return theMultiErrorString.toString();
    }

    /**
     * Grouping uses ResourceSpec as a HashMap key, so it follows that class's equals and hashCode.
     * The groups are handed on in HashMap order, which has no defined sequence.
     */
    private void prepareDeletes(Resource [] inResources)
        throws ResourceException
    {
        // First, group the resources by ResourceSpec, each group sorted by version.

        HashMap theHash_SpecToResourceHashes;

        {
            theHash_SpecToResourceHashes = new HashMap();

            for (int i = 0; i < inResources.length; ++i) {
                Resource theResource = inResources[i];

                TreeSet theResourcesByVersion =
                    (TreeSet) theHash_SpecToResourceHashes.get(theResource.getResourceSpec());

                if (theResourcesByVersion == null) {
                    // The first resource seen for a spec creates that spec's version-ordered set.
                    theResourcesByVersion = makeVersionSortedTree();
                    theHash_SpecToResourceHashes.put(theResource.getResourceSpec(), theResourcesByVersion);
                }

                // The set compares by version alone, so a second resource with the same version as
                // one already in the set is not added.
                theResourcesByVersion.add(theResource);
            }
        }

        // From here on the algorithm works on each ResourceSpec sub tree independently

        Iterator theIter = theHash_SpecToResourceHashes.entrySet().iterator();

        while (theIter.hasNext())
        {
            Map.Entry theEntry = (Map.Entry) theIter.next();

            TreeSet theResourcesByVersionTree = (TreeSet) theEntry.getValue();

            Resource [] theDeletedResourcesByVers =
                (Resource []) theResourcesByVersionTree.toArray(new Resource[0]);

            prepareSingleTreeDeletes((ResourceSpec) theEntry.getKey(), theDeletedResourcesByVers);
        }
    }

    /**
     * Sorts resources by ascending version and treats two versions as equal when neither
     * isLessThan nor isGreaterThan holds.
     */
    private TreeSet makeVersionSortedTree()
    {
        return new TreeSet(
            new Comparator()
            {
                public int compare(Object inA, Object inB)
                {
                    // To get increasing order we must return -1,0,1 appropriately

                    VersionNumber theVersA = ((Resource) inA).getVersionNumber();
                    VersionNumber theVersB = ((Resource) inB).getVersionNumber();

                    if (theVersA.isLessThan(theVersB))
                        return -1;
                    else if (theVersA.isGreaterThan(theVersB))
                        return 1;

                    else return 0;
                }
            });
    }

    /**
     * Walks the deleted versions of one spec from highest to lowest against the spec's existing
     * versions, which are queried after the deletes were confirmed. Each deletion is paired with
     * the nearest existing version at or above it and handed to transformOneResource, and then its
     * directory delete is scheduled.
     */
    private synchronized void prepareSingleTreeDeletes(ResourceSpec inResourceSpec, Resource [] inDeletedResourcesByVers)
        throws ResourceException
    {
        if (inDeletedResourcesByVers.length == 0)
        {
            // No resources go with this spec, shouldn't ever happen because it couldn't have gotten into the set
            return;
        }

        // Get all existing versions of this resource spec, ordered by version.

        MultiRsrcInfoQuery theQuery;

        theQuery = MultiRsrcInfoQuery.allVersionsOfOne(inResourceSpec);
        theQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_ASC);

        RsrcInfo [] theExistingResourcesByVers;

        try {
            theExistingResourcesByVers = theQuery.select();
        } catch (RPCException ex) {
            throw new ResourceException(ex);
        } catch (PersistenceManagerException ex) {
            throw new ResourceException(ex);
        }

        // Now we want to iterate over the list of resources to be deleted in reverse order.
        // i.e. 1.0.1, then 1.0.0, then 0.0.1, then 0,0,0

        // For each one, the lowest existing version at or above it is the candidate whose
        // content may need updating.

        RsrcInfo theNextExistingResource = null;
        ResourceID theNextHighestResourceID = null;

        // This pointer only moves downward. Because the deletions are also visited in descending
        // order, each existing version is examined at most once for the whole spec.
        int theExistIdx = theExistingResourcesByVers.length - 1; // Start at the end

        for (int theDelIdx = inDeletedResourcesByVers.length - 1; theDelIdx >= 0; theDelIdx--)
        {
            Resource theResourceToDelete = inDeletedResourcesByVers[theDelIdx];

            VersionNumber theDelVers = theResourceToDelete.getVersionNumber();

            // Consumes every existing version at or above the deleted one; the last version
            // consumed is the lowest of them. With existing versions 1.0 and 3.0 and deletions 2.0
            // and 0.5: for 2.0, version 3.0 is consumed and the loop stops at 1.0; for 0.5,
            // version 1.0 is consumed.
            while (theExistIdx >= 0)
            {
                if (theExistingResourcesByVers[theExistIdx].getVersionNumber().isLessThan(theDelVers))
                {
                    break;
                }

                // Candidate for backref transform.
                theNextExistingResource = theExistingResourcesByVers[theExistIdx];
                // Cleared so the check below takes the ID of the candidate just found.
                theNextHighestResourceID = null;

                theExistIdx--;
            }

            // When this deletion consumed no existing version, the previous ID is kept. With
            // existing version 3.0 and deletions 2.0 and 1.0, both deletions pair with 3.0, and
            // deleting the highest versions leaves the ID null.
            if (theNextExistingResource != null && theNextHighestResourceID == null)
            {
                theNextHighestResourceID = theNextExistingResource.getResourceID();
            }

            // Finally schedule the deferred deletion of the data directory

            File theRsrcDirToDelete = theResourceToDelete.toFile(mResourceSubsysImpl);

            // Runs before the directory delete is scheduled; a ResourceException here aborts the
            // commit.
            transformOneResource(theResourceToDelete, theNextHighestResourceID);

            // The directory is only queued here and is removed in transactionComplete after a
            // successful commit.
            mScheduledRepoDeletes.add(new RsrcToDelete(theResourceToDelete.getResourceID(), theRsrcDirToDelete));
        }
    }

    /**
     * Pairs a deleted resource's ID with its directory so the repo size total and the cached size
     * can be updated after the directory is removed.
     */
    static class RsrcToDelete
    {
        public final ResourceID mResourceID;
        public final File mRsrcDirToDelete;

        RsrcToDelete(ResourceID inResourceID, File inRsrcDirToDelete)
        {
            mResourceID = inResourceID;
            mRsrcDirToDelete = inRsrcDirToDelete;
        }

        public String toString()
        {
            return "ResourceID=" + mResourceID + " dir=" + mRsrcDirToDelete;
        }

    }

    /**
     * Does nothing when there is no higher surviving version. Otherwise it builds a repacked copy
     * of that version outside the repo and queues a swap, so the live directory changes only after
     * the transaction commits.
     */
    private void transformOneResource(Resource inResourceToBeDeleted, ResourceID inNextHighestVersionID)
        throws ResourceException
    {
        if (inNextHighestVersionID == null)
        {
            // There is no next highest version to use as a prop source

            return;
        }

        {
            // Move forward the data into the next higher data directory and reformulate the Manifest.
            // Defer the swap of the next highest rsrc until the db transaction completes.

            File theForwardedDataTmpRsrcDir =
                moveDataForwardIfNeeded(mResourceSubsysImpl, inResourceToBeDeleted,
                        inNextHighestVersionID);

            if (theForwardedDataTmpRsrcDir != null)
            {
                // This resource must be changed, but we defer the actual commit and rescind
                // until the parent tx is complete. Log the pair to cause this to happen.

                File theOutgoingTmpFile = null;

                try {
                    // Creates an empty file with a unique name in the system temp directory.
                    // ScheduledSwap.commit deletes it and then moves the existing directory to
                    // that path.
                    theOutgoingTmpFile = File.createTempFile("Outgoing_", null);
                } catch (IOException ex) {
                    throw new ResourceException(ex);
                }

                // Looks up the higher resource by ID to find the live directory the swap will
                // replace.
                Resource theNextResource = mResourceSubsysImpl.getResource(inNextHighestVersionID, null);

                File theNextHighestRsrcDir = theNextResource.getInternalRepoFile(mResourceSubsysImpl);

                ScheduledSwap theSwap = new ScheduledSwap(theNextHighestRsrcDir,
                        theForwardedDataTmpRsrcDir, theOutgoingTmpFile, inNextHighestVersionID);

                mScheduledSwaps.add(theSwap);
            }

        }
    }

    /**
     * Repacks the next highest resource so that it no longer refers back to the data of
     * the resource being deleted.
     *
     * Return the temp dir that holds the reformulated resource. It will be null if no
     * reformulation was necessary.
     */
    public static File moveDataForwardIfNeeded(ResourceSubsysImpl inResourceSubsysImpl, final Resource inResourceBeingDeleted, final ResourceID inNextHighestResourceID)
        throws ResourceException
    {
        final VersionNumber theDeletedVersion = inResourceBeingDeleted.getVersionNumber();

        // The anonymous accessor does the work in innerAccess, and the resulting directory or null
        // comes back as the value of access().
        return (File) new ResourceAccessor(inResourceSubsysImpl, null) {

            // These caches are filled by createVersionCaches before isBackRefRelevant reads them,
            // and they are left unset on the early return for a manifest with no back refs.
            private HashSet mExistingVersionSet;
            private HashMap mNextHighestCache;

            // Ordered by version number
            private VersionNumber [] mAllVersions;

            public Object innerAccess()
                throws ResourceException
            {
                // Create the manifest corresponding to the next highest resource

                RsrcManifest theNextManifest = getManifest(inNextHighestResourceID, null);

                // A manifest without back refs has no entry that can depend on older data, so
                // nothing is repacked and no swap is scheduled.
                if (!theNextManifest.hasAnyBackRefs())
                {
                    // No back refs, the next higher resource can't possibly have dependency on this one
                    // No need to forward data.

                    return null;
                }

                // Must run before any isBackRefRelevant call, because that method reads the
                // caches.
                createVersionCaches(inResourceBeingDeleted.getResourceSpec());

                // The deleted resource's directory stays on disk until the transaction completes,
                // so its clusters can still be read here to supply data.
                RsrcManifest theDelManifest = new RsrcManifest(Key.sKey, this, inResourceBeingDeleted.getResourceID());

                SegIter theNextHighestEntryIter = SegIter.makeIter(Key.sKey, theNextManifest);

                // iterate over all of the next higher resource and check if we need to do anything at all
                // Any one content substitution will kick the whole reformulation into gear

                boolean needReformulation = false;

                // A cheap first pass over only the entries that have back refs. One relevant entry
                // is enough to require a full repack.
                while (theNextHighestEntryIter.hasMoreSubfilesWBackRefs())
                {
                    SegEntry theNextEntry = theNextHighestEntryIter.getNextSubfileWBackRef();
                    VersionNumber theBackRef = theNextEntry.getBackRef();

                    if (isBackRefRelevant(theBackRef, theDeletedVersion))
                    {
                        needReformulation = true;
                        break;
                    }
                }

                if (!needReformulation)
                {
                    return null;
                }

                MetaMetaData theNextMetaMetaData = theNextManifest.getMetaMetaData(Key.sKey);

                // A new packer whose workspace receives the repacked copy, using the same
                // top-level name as the higher resource.
                RsrcPacker theRsrcPacker = new RsrcPacker(null, theNextMetaMetaData.mResourceTopLevelName);

                try {
                    // Visit all of the subfiles of the next highest resource.

                    SegIter theNextIter = SegIter.makeIter(Key.sKey, theNextManifest);

                    // The second pass copies every entry, including those with no back ref. Only
                    // the data source and the back ref of relevant entries change.
                    while (theNextIter.hasMoreSubfiles())
                    {
                        InputStream theInputStream = null;

                        SegEntry theSegEntry = theNextIter.getNextSubfile();
                        VersionNumber theBackRef = theSegEntry.getBackRef();

                        try {
                            // A relevant entry takes its bytes from the deleted resource and loses
                            // its back ref, so it now holds its own data. A plain file without a
                            // back ref takes its own bytes, and any other entry is packed with a
                            // null stream.
                            if (isBackRefRelevant(theBackRef, theDeletedVersion))
                            {
                                // The higher resource refers back to the data of the resource being removed.
                                // Substitute that data into the higher resource and drop the back ref.

                                theBackRef = null;

                                theInputStream = theDelManifest.getRawClusterStream(Key.sKey,
                                    theSegEntry.getRelPathWFwdSlashes());
                            }
                            else if (theSegEntry.getType().equals(SubnodeType.FILE) && theBackRef == null)
                            {
                                // Clusters with back refs never have their contents appear in the next
                                // highest resource so we must not try to read them in that case.

                                // NOTE: Directories don't have data, they don't get opened.

                                theInputStream = theNextManifest.getRawClusterStream(Key.sKey,
                                    theSegEntry.getRelPathWFwdSlashes());
                            }

                            // Size, time, type, permissions, link target, MD5 and compression are
                            // copied unchanged. The back ref is null for substituted entries.
                            theRsrcPacker.packEntryCluster
                                (
                                    theSegEntry.getRelPathWFwdSlashes(),
                                    theSegEntry.getUncompressedFileSize(),
                                    theSegEntry.getSizePerCompressionSetting(),
                                    theSegEntry.getTime(),
                                    theSegEntry.getType(),
                                    theSegEntry.getPerms(),
                                    theSegEntry.getLinkTarget(),
                                    theSegEntry.getFileMd5PerCompressionSetting(),
                                    theSegEntry.getCompression(),
                                    theBackRef
                                );

                            theRsrcPacker.packThenCloseDataStream(
                                theInputStream, theSegEntry.getSizePerCompressionSetting());

                        } finally {
                            // The stream is closed whether or not packing succeeded; a failed
                            // close becomes ResourceException rsrc.msg0473.
                            if (theInputStream != null)
                            {
                                try {
                                    theInputStream.close();
                                } catch (IOException ex) {
                                    throw new ResourceException("rsrc.msg0473", ex);
                                }
                            }
                        }
                    }

                } finally {
                    // finish runs even when packing throws.
                    theRsrcPacker.finish();
                }

                // This workspace becomes the reformulated directory that ScheduledSwap installs on
                // commit.
                return theRsrcPacker.getWorkspaceDir();

            }

            // Decides whether a back ref's data lives in the version being deleted. Null means no,
            // an exact match means yes, and a back ref above the deleted version is an error. A
            // back ref to an existing lower version means no. Otherwise the lowest existing
            // version above the back ref decides the answer.
            private boolean isBackRefRelevant(VersionNumber inBackRef, VersionNumber inVersionBeingDeleted)
                throws ResourceException
            {
                // There's no back ref, so no substitution of the contents is needed.
                if (inBackRef == null)
                {
                    return false;
                }

                // The back ref points directly at the version being deleted.
                if (inBackRef.equals(inVersionBeingDeleted))
                {
                    return true;
                }

                if (inBackRef.isGreaterThan(inVersionBeingDeleted))
                {
                    // A back ref of the next highest resource can't point past the version being deleted.
                    throw new ResourceException("rsrc.msg0474");
                }
                else if (inBackRef.isLessThan(inVersionBeingDeleted))
                {
                    // An existing version at the back ref holds that cluster's contents itself, so
                    // the deleted version is not their source.
                    if (mExistingVersionSet.contains(inBackRef))
                    {
                        // If the version being deleted is newer than the back pointer and the back pointer points
                        // to a resource which exists, then we know that there will be no collision because
                        // if it exists then it must at least contain the contents of that cluster.

                        return false;
                    }
                    else
                    {
                        // Cache entries built in createVersionCaches are keyed by existing
                        // versions, so a back ref to a missing version misses the first time. The
                        // ascending scan then finds the lowest version above it and caches the
                        // result.
                        VersionNumber theNextHighestVersion = (VersionNumber) mNextHighestCache.get(inBackRef);

                        if (theNextHighestVersion == null)
                        {
                            // Find the next highest version in all versions

                            for (int i = 0; i < mAllVersions.length; i++) {
                                VersionNumber theCandidate = mAllVersions[i];

                                if (theCandidate.isGreaterThan(inBackRef))
                                {
                                    mNextHighestCache.put(inBackRef, theCandidate);
                                    theNextHighestVersion = theCandidate;
                                    break;
                                }
                            }
                        }

                        // No existing version is higher than the back ref.

                        if (theNextHighestVersion == null)
                        {
                            return false;
                        }

                        // Example: existing versions 1.0 and 3.0, deleting 2.0, back ref 1.5. The
                        // lowest existing version above 1.5 is 3.0, which is past 2.0, so the
                        // answer becomes 2.0 and the method returns true. A back ref of 2.5 would
                        // instead throw above.
                        if (theNextHighestVersion.isGreaterThan(inVersionBeingDeleted) &&
                            inBackRef.isLessThan(inVersionBeingDeleted))
                        {
                            // The version being deleted lies between the back ref and the next
                            // highest existing version, so it is the basis for the back ref's data.

                            theNextHighestVersion = inVersionBeingDeleted;
                        }

                        return theNextHighestVersion.equals(inVersionBeingDeleted);
                    }
                }

                // Reached only when the version comparisons report none of equal, greater or less.
                throw new ResourceException("rsrc.msg0475");
            }

            // Queries every version of the spec in ascending order. It fills the sorted array, the
            // set of existing versions, and a map from each version to the one after it; for 1.0,
            // 2.0 and 3.0 the map is 1.0→2.0 and 2.0→3.0.
            private void createVersionCaches(ResourceSpec inResourceSpec)
                throws ResourceException
            {
                MultiRsrcInfoQuery theQuery = MultiRsrcInfoQuery.allVersionsOfOne(inResourceSpec);
                theQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_ASC);

                RsrcInfo [] theRsrcInfos;

                try {
                    theRsrcInfos = theQuery.select();
                } catch (RPCException ex) {
                    throw new ResourceException(ex);
                } catch (PersistenceManagerException ex) {
                    throw new ResourceException(ex);
                }

                int theNumRsrcInfos = theRsrcInfos.length;
                mAllVersions = new VersionNumber[theNumRsrcInfos];

                mExistingVersionSet = new HashSet();
                mNextHighestCache = new HashMap();

                for (int i = 0; i < theNumRsrcInfos; i++) {
                    VersionNumber theVersionNumber = theRsrcInfos[i].getVersionNumber();

                    mAllVersions[i] = theVersionNumber;
                    mExistingVersionSet.add(theVersionNumber);

                    if (i < theNumRsrcInfos - 1)
                    {
                        VersionNumber theNextHighestVersion = theRsrcInfos[i+1].getVersionNumber();
                        mNextHighestCache.put(theVersionNumber, theNextHighestVersion);
                    }
                }
            }

        }.access();
    }

    /**
     * The count keys are built from the spec name, so two spec objects with the same name share
     * every count.
     */
    private static String makeDeleteKey(ResourceSpec inResourceSpec)
    {
        return "DELETE " + inResourceSpec.getName();
    }

    private static String makeCheckInKey(ResourceSpec inResourceSpec)
    {
        return "CHECKIN " + inResourceSpec.getName();
    }

    private static String makeLockKey(ResourceSpec inResourceSpec)
    {
        return "LOCK " + inResourceSpec.getName();
    }

    private static String makeMoveKey(ResourceSpec inResourceSpec)
    {
        return "MOVE " + inResourceSpec.getName();
    }

    /**
     * True only when no check-in, lock or move count is held for the spec. Delete counts are not
     * checked, so deletes in the same tree can overlap. The nested synchronized is reentrant when
     * called from enterDeleteWithinTree.
     */
    static boolean isCurrentlyOkForDeletion(ResourceSpec inResourceSpec)
    {
        synchronized (sStringArbitrator.getSyncObject()) {
            if (sStringArbitrator.isNonZeroCount(makeCheckInKey(inResourceSpec)))
                return false;
            else if (sStringArbitrator.isNonZeroCount(makeLockKey(inResourceSpec)))
                return false;
            else if (sStringArbitrator.isNonZeroCount(makeMoveKey(inResourceSpec)))
                return false;
            else return true;
        }
    }

    /**
     * The check and the increment happen under one monitor, so no check-in, lock or move can start
     * between them. The test hook runs afterwards, outside the monitor, with the hold in place.
     */
    private static void enterDeleteWithinTree(ResourceSpec inResourceSpec)
        throws ResourceException
    {
        synchronized (sStringArbitrator.getSyncObject()) {
            if (!isCurrentlyOkForDeletion(inResourceSpec)) {
                throw new ResourceException("rsrc.RESOURCE_DELETE_CONFLICT",
                    new Object [] {inResourceSpec});
            } else {
                sStringArbitrator.increment(makeDeleteKey(inResourceSpec));
            }
        }

        postEnterDelete(inResourceSpec);
    }

    /**
     * Undoes one increment; transactionComplete calls it once for each spec recorded by
     * beginDeleteLocal.
     */
    private static void leaveDeleteWithinTree(ResourceSpec inResourceSpec)
    {
        sStringArbitrator.decrement(makeDeleteKey(inResourceSpec));
    }

    /**
     * A move always blocks a lock, while a delete blocks it only when inHonorDeleteLockMutex is
     * true. Check-ins and other locks do not block it. Each successful call must be matched by
     * leaveLockWithinTree.
     */
    static void enterLockWithinTree(ResourceSpec inResourceSpec, boolean inHonorDeleteLockMutex)
        throws ResourceException
    {
        synchronized (sStringArbitrator.getSyncObject()) {

            if (inHonorDeleteLockMutex)
            {
                if (sStringArbitrator.isNonZeroCount(makeDeleteKey(inResourceSpec))) {
                    throw new ResourceException("rsrc.msg0477", new Object [] {inResourceSpec});
                }
            }

            if (sStringArbitrator.isNonZeroCount(makeMoveKey(inResourceSpec))) {
                throw new ResourceException("rsrc.RESOURCE_MOVING_CONFLICT",
                    new Object [] {inResourceSpec});
            }

            sStringArbitrator.increment(makeLockKey(inResourceSpec));

        }

        postEnterLock(inResourceSpec);
    }

    /**
     * Undoes one increment made by enterLockWithinTree.
     */
    static void leaveLockWithinTree(ResourceSpec inResourceSpec)
    {
        sStringArbitrator.decrement(makeLockKey(inResourceSpec));
    }

    /**
     * Takes the source hold and then the destination hold. If the destination is refused, the
     * source count is decremented in finally, so a failed call leaves no hold. The test hook runs
     * only after both holds are held and is looked up by the source spec.
     */
    static void enterMoveWithinTrees(ResourceSpec inSrcSpec, ResourceSpec inDstSpec)
        throws ResourceException
    {
        enterMoveWithinSingleTree(inSrcSpec);

        boolean didSecondSucceed = false;

        try {
            enterMoveWithinSingleTree(inDstSpec);
            didSecondSucceed = true;
        } finally {
            if (!didSecondSucceed) {
                sStringArbitrator.decrement(makeMoveKey(inSrcSpec));
            }
        }

        // Only do this after both trees have been entered

        postEnterMove(inSrcSpec);
    }

    /**
     * A move is blocked by any delete, check-in or lock on the spec, but not by another move; the
     * same spec as both source and destination is counted twice.
     */
    private static void enterMoveWithinSingleTree(ResourceSpec inResourceSpec)
        throws ResourceException
    {
        synchronized (sStringArbitrator.getSyncObject()) {
            if (sStringArbitrator.isNonZeroCount(makeDeleteKey(inResourceSpec))) {
                throw new ResourceException("rsrc.msg0477", new Object [] {inResourceSpec});
            }
            if (sStringArbitrator.isNonZeroCount(makeCheckInKey(inResourceSpec))) {
                throw new ResourceException("rsrc.RESOURCE_CHECKIN_CONFLICT",
                    new Object [] {inResourceSpec});
            }
            if (sStringArbitrator.isNonZeroCount(makeLockKey(inResourceSpec))) {
                throw new ResourceException("rsrc.RESOURCE_LOCK_CONFLICT",
                    new Object [] {inResourceSpec});
            }

            sStringArbitrator.increment(makeMoveKey(inResourceSpec));
        }
    }

    /**
     * Decrements the move count once for each array element, so releasing both holds needs both
     * specs in the array.
     */
    static void leaveMoveWithinTrees(ResourceSpec [] inSpecs)
    {
        for (int i = 0; i < inSpecs.length; i++) {
            sStringArbitrator.decrement(makeMoveKey(inSpecs[i]));
        }
    }

    // This will cause delete within the same tree to fail once checkin is called

    public static void enterCheckInWithinTree(ResourceSpec inResourceSpec)
        throws ResourceException
    {
        // Refused when a delete or a move is active on the spec. Locks and other check-ins do not
        // block it, and the increment happens under the same monitor as the checks.
        synchronized (sStringArbitrator.getSyncObject()) {

            if (sStringArbitrator.isNonZeroCount(makeDeleteKey(inResourceSpec))) {
                throw new ResourceException("rsrc.msg0467", new Object [] {inResourceSpec});
            }

            if (sStringArbitrator.isNonZeroCount(makeMoveKey(inResourceSpec))) {
                throw new ResourceException("rsrc.RESOURCE_MOVING_CONFLICT",
                    new Object [] {inResourceSpec});
            }

            sStringArbitrator.increment(makeCheckInKey(inResourceSpec));
        }

        postEnterCheckIn(inResourceSpec);
    }

    /**
     * Test hook run after the check-in count is raised and outside the arbitrator monitor, so a
     * callback can attempt a conflicting operation while the hold is in place.
     */
    private static void postEnterCheckIn(ResourceSpec inSpec)
        throws ResourceException
    {
        if (sPostEnterCheckInExec != null)
        {
            Executable theExec = sPostEnterCheckInExec.get(inSpec);

            if (theExec != null)
            {
                theExec.execute();
            }
        }
    }

    /**
     * Test hook run from enterDeleteWithinTree once the delete count is raised.
     */
    private static void postEnterDelete(ResourceSpec inSpec)
        throws ResourceException
    {
        if (sPostEnterDeleteExec != null)
        {
            Executable theExec = sPostEnterDeleteExec.get(inSpec);

            if (theExec != null)
            {
                theExec.execute();
            }
        }
    }

    /**
     * Test hook run from enterLockWithinTree once the lock count is raised.
     */
    private static void postEnterLock(ResourceSpec inSpec)
        throws ResourceException
    {
        if (sPostEnterLockExec != null)
        {
            Executable theExec = sPostEnterLockExec.get(inSpec);

            if (theExec != null)
            {
                theExec.execute();
            }
        }
    }

    /**
     * Test hook run from enterMoveWithinTrees once both move counts are raised.
     */
    private static void postEnterMove(ResourceSpec inSpec)
        throws ResourceException
    {
        if (sPostEnterMoveExec != null)
        {
            Executable theExec = sPostEnterMoveExec.get(inSpec);

            if (theExec != null)
            {
                theExec.execute();
            }
        }
    }

    /**
     * Undoes one increment made by enterCheckInWithinTree.
     */
    public static void leaveCheckInWithinTree(ResourceSpec inResourceSpec)
    {
        sStringArbitrator.decrement(makeCheckInKey(inResourceSpec));
    }

    /**
     * Inner class, so commit uses the enclosing table's mResourceSubsysImpl for the repo lock and
     * the size totals.
     */
    class ScheduledSwap
    {
        File mExistingRsrcDir;
        File mReformulatedRsrcDir;
        File mOutgoingTmpFile;
        ResourceID mResourceID;

        public ScheduledSwap(File inExistingRsrcDir, File inReformulatedRsrcDir,
            File inOutgoingTmpFile, ResourceID inResourceID)
        {
            mExistingRsrcDir = inExistingRsrcDir;
            mReformulatedRsrcDir = inReformulatedRsrcDir;
            mOutgoingTmpFile = inOutgoingTmpFile;
            mResourceID = inResourceID;
        }

        /**
         * Under the repo lock: measure the size change, park the live directory at the outgoing
         * path, and move the repacked copy into place. Then it adjusts the repo size and the
         * cached size and removes the parked copy. If the move into place fails, the old content
         * is put back and the exception propagates.
         */
        public void commit()
            throws ResourceException
        {
            synchronized (mResourceSubsysImpl.getRepoContentSyncObj()) {

                // Computed before any move. For example, a reformulated copy of 5000 bytes
                // replacing 3000 bytes adds 2000 to the repo total.
                long theSizeDiff
                    = ResourceFileUtils.getBytesInDir(mReformulatedRsrcDir)
                        - ResourceFileUtils.getBytesInDir(mExistingRsrcDir);

                // Removes the empty placeholder made by createTempFile, so the live directory can
                // be moved to that path.
                ResourceFileUtils.deleteDirectory(mOutgoingTmpFile);

                ResourceFileUtils.moveData(mExistingRsrcDir, mOutgoingTmpFile);

                boolean didMoveFile = false;

                try {
                    ResourceFileUtils.moveData(mReformulatedRsrcDir, mExistingRsrcDir);
                    didMoveFile = true;
                } finally {
                    // Recovery clears whatever reached the live path, moves the parked content
                    // back and discards the repacked copy. A failure during recovery is only
                    // logged, so the original move error is the one thrown.
                    if (!didMoveFile) {
                        try {
                            ResourceFileUtils.deleteDirectory(mExistingRsrcDir);
                            ResourceFileUtils.moveData(mOutgoingTmpFile, mExistingRsrcDir);
                            ResourceFileUtils.deleteDirectory(mReformulatedRsrcDir);
                        } catch (Throwable t) {
                            if (Logger.isErrorEnabled(this)) {
                                Logger.error("Unable to recover from failed data move", t,
                                    this);
                            }
                        }
                    }
                }

                // Reached only after a successful move, because a failed move's exception passes
                // through the finally above.
                mResourceSubsysImpl.adjustTotalRepoSize(theSizeDiff);
                Resource.resetCachedSize(mResourceID, mResourceSubsysImpl);

                // The old content parked at the outgoing path is no longer needed. The swap
                // itself is done, so a failed cleanup is only logged.
                ResourceFileUtils.deleteDirectorySnuff(mOutgoingTmpFile);
            }

        }

        /**
         * Used after a rollback to discard the repacked copy and the outgoing placeholder; the
         * live directory is never touched.
         */
        public void rescind()
            throws ResourceException
        {
            ResourceFileUtils.deleteDirectory(mReformulatedRsrcDir);
            ResourceFileUtils.deleteDirectory(mOutgoingTmpFile);
        }
    }

}

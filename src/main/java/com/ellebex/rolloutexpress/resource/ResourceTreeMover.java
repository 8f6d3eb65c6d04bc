package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.arbitration.Executable;
import com.ellebex.rolloutexpress.resource.util.arbitration.StringArbitrator;

import java.util.Vector;

/**
 * Moves a resource tree, quickly by just changing the Name of the root
 * Resource object.
 */
public class ResourceTreeMover implements Messages
{

    private ResourceSubsystem mCtx;

    public ResourceTreeMover(ResourceSubsystem inCtx)
    {
        mCtx = inCtx;
    }


    /**
     * Static, so every mover in this JVM arbitrates on the same name strings.
     */
    static final StringArbitrator sArbitrator = new StringArbitrator();
    /**
     * Move a tree.
     * Both names are arbitrated in a fixed order to avoid deadlocks.
     */
    public void moveTrees(final String inSrcName, final String inDstName)
        throws ResourceException
    {
        String theFirstArbString;
        String theSecondArbString;

        // The smaller name is always locked first. A move "a"->"b" and a move "b"->"a" both take
        // "a" then "b", so neither can hold one lock while waiting for the other.
        if(inSrcName.compareTo(inDstName) < 0) {
            theFirstArbString  = inSrcName;
            theSecondArbString = inDstName;
        }
        else {
            theFirstArbString  = inDstName;
            theSecondArbString = inSrcName;
        }
        sArbitrator.execute(
            theFirstArbString, new Executable() {
                public Object execute() throws ResourceException {
                    // The second name is arbitrated while the first is still held. The whole
                    // transaction runs with both names held.
                    sArbitrator.execute(
                        theSecondArbString, new Executable() {
                            public Object execute() throws ResourceException
                            {
                                try {
                                    // The existence check and the rename share one transaction, so
                                    // both see the same database state.
                                    PersistenceManager.getInstance().getTransactionManager().transact(new Transaction()  {
                                        public Object execute() throws ClassMapException, PersistenceManagerException, QueryException
                                        {
                                            try {
                                                verifySrcExistAndDstNotExist(inSrcName, inDstName);
                                            }
                                            catch(ResourceException ex) {
                                                // Transaction.execute cannot throw
                                                // ResourceException, so it is wrapped here and
                                                // wrapped again as ResourceException at the outer
                                                // catch.
                                                throw new PersistenceManagerException(ex);
                                            }

                                            // the queued moves are left when the top-level transaction completes
                                            TreeMoverFileQueue theTreeMoverFileQueue = new TreeMoverFileQueue();
                                            // transactionComplete ignores isCommitted, so the
                                            // queued moves are left whether the transaction
                                            // commits or rolls back.
                                            PersistenceManager.getInstance().getTransactionManager().registerTopLevelTransactionListener(theTreeMoverFileQueue);

                                            moveTree(inSrcName, inDstName, theTreeMoverFileQueue);
                                            return null;
                                        }
                                    });
                                }
                                catch(PersistenceManagerException ex) {
                                    throw new ResourceException(ex);
                                }
                                return null;
                            }
                        });
                    return null;
                }
            });
    }


    /**
     * Make sure the src tree exists, and the dst tree doesn't exist.
     */
    final void verifySrcExistAndDstNotExist(String inSrcName, String inDstName)
        throws ResourceException
    {
        try {
            // The source root must be found at VersionNumber.ROOT. If it is not local, the move is
            // rejected. Any other failure goes to MiscUtils.resourceThrow.
            mCtx.getRsrcInfo(new ResourceSpec(inSrcName), VersionNumber.ROOT, null);
        }
        catch(ResourceNotLocalException ex) {
            throw new ResourceException("rsrc.SRC_SQL_MUST_EXIST");
        }
        catch(Throwable th) {
            MiscUtils.resourceThrow(th);
        }

        RsrcInfo theDstRootInfo = null;
        try {
            // Here ResourceNotLocalException is the wanted outcome and leaves theDstRootInfo null.
            // Any root info found means the destination already exists.
            theDstRootInfo = mCtx.getRsrcInfo(new ResourceSpec(inDstName), VersionNumber.ROOT, null);
        }
        catch(ResourceNotLocalException ex) {
        }
        catch(Throwable th) {
            MiscUtils.resourceThrow(th);
        }
        if(theDstRootInfo != null) {
            throw new ResourceException("rsrc.DST_MUST_NOT_EXIST");
        }
    }


    /**
     * The last step in the move tree operation; must be called inside
     * a transaction.
     */
    final void moveTree(String inSrcName, String inDstName, TreeMoverFileQueue inTreeMoverFileQueue)
        throws PersistenceManagerException
    {
        //Query the resources
        try {
            ResourceSpec theSrcSpec = new ResourceSpec(inSrcName);
            ResourceSpec theDstSpec = new ResourceSpec(inDstName);

            //enter a move into the queue
            inTreeMoverFileQueue.enterMovesWithinTrees(theSrcSpec,theDstSpec);

            // Thrown after the move was entered in the queue. This lets tests check that the
            // listener still leaves it when the transaction fails.
            if(mSimulateSQLErrForTest != null) {
                // Simulate a SQL error
                throw new PersistenceManagerException(new ROXMessage(mSimulateSQLErrForTest));
            }

            //Find the resource rows that will be updated to change the Name field to the new tree name
            ResourceTable t = ResourceTable.DEFAULT;
            // Dependencies are notified before the update. Afterwards no row carries the old Name,
            // and this same where clause would match nothing.
            WhereClause whereHasName = QueryBuilder.where(QueryBuilder.equals(t.cName(), theSrcSpec.getName()/*find the rows which still have the _old Name_, before we update them to the _new Name_ (theDstSpec.getName()).*/));
            Select updatedIDs = t.select(QueryBuilder.sList(t.ID), whereHasName);
            ResourceTable.DEFAULT.notifyDependenciesOfUpdate(updatedIDs);

            //now update it
            QueryBuilder.execute(QueryBuilder.update(t,
                                                    QueryBuilder.uList(QueryBuilder.set(t.cName(), theDstSpec.getName()/*..where it should now have the _new Name_*/)),
                                                    whereHasName));
        }
        catch(ResourceException ex) {
            throw new PersistenceManagerException(ex);
        }
    }

    // Unit test simulation of a SQL error within the tree mover.
    private String mSimulateSQLErrForTest = null;
    /**
     * Passing null clears the simulation. Otherwise the caller's class name must contain ".test.",
     * or IllegalStateException is thrown, and that name becomes the simulated error's message key.
     */
    public void forTestOnly_SimulateSQLError(Object inTest)
    {
        if(inTest == null) {
            mSimulateSQLErrForTest = null;
        }
        else {
            String theClassname = inTest.getClass().getName();
            if(theClassname.indexOf(".test.") == -1) {
                throw new IllegalStateException();  // Allow only test classes.
            }
            mSimulateSQLErrForTest = theClassname;
        }
    }


    // *********************************************************************
    // **                     INNER CLASS TreeMoverFileQueue
    // *********************************************************************

    /**
     * This class is to manage the bits of information which need to be queued
     * to the deferred delete table as part of the resource tree mover.
     */
    static class TreeMoverFileQueue implements TopLevelTransactionListener
    {
        /**
         * Each element is a two-entry ResourceSpec array: {source, destination}.
         */
        private Vector mMovesToLeave;
        TreeMoverFileQueue()
        {
            mMovesToLeave = new Vector();
        }
        public void aboutToComplete(boolean isCommitable) throws PreCommitException
        {
            // Nothing to do in this case...
        }


        public void transactionComplete(boolean isCommitted) throws PostTransactionException
        {
            leaveMovesWithinTrees();
        }
        public void enterMovesWithinTrees(ResourceSpec inSrcSpec, ResourceSpec inDstSpec) throws ResourceException
        {
            // Entered in DeferredDeleteTable at once and remembered, so transactionComplete can
            // leave exactly the moves entered.
            DeferredDeleteTable.enterMoveWithinTrees(inSrcSpec,inDstSpec);
            ResourceSpec [] specArry = new ResourceSpec[ ]{ inSrcSpec, inDstSpec};
            mMovesToLeave.add(specArry);
        }
        private  void leaveMovesWithinTrees()
        {
            // Moves are left in the order they were entered.
            for(int i=0; i < mMovesToLeave.size(); i++) {
                  DeferredDeleteTable.leaveMoveWithinTrees((ResourceSpec[])mMovesToLeave.get(i));

            }
        }
    } // INNER CLASS TreeMoverFileQueue


}

package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.InProgress;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.WasRedundant;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.multipipe.MultiReceivePipe;
import com.ellebex.rolloutexpress.resource.multipipe.MultiSendPipe;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcPacker;
import com.ellebex.rolloutexpress.resource.packageformat.SegEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SegIter;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.resource.util.Sequence;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleAppInstanceQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * Coordinates a server-side check-in operation.
 */

public class StandardCheckIn extends CheckInJobImpl
	implements Messages {
    
    // -----------------------------------------------------------
    // CONSTANTS
    // -----------------------------------------------------------

    /**
     * Object passed through the mechanism to indicate that the
     * compression and send thread on the server has finished compressing
     * all the data.
     */
    static final String SERVER_DONE_STR = "SERVER_DONE_STR";

    // -----------------------------------------------------------
    // MEMBERS
    // -----------------------------------------------------------

    /**
     * INDEPENDENT
     */

    private ResourceTypeAndOptions mResourceTypeAndOptions;
    private VersionedSaveContext mVersionedSaveContext;
    private boolean mResolveLinks;

    /**
     * COMPUTED
     */

    private RsrcPacker mRsrcPacker;
    private RemoteCheckInInterface mRemoteCheckInInterface;
    private MultiReceivePipe mPackReceiver;
    private CheckInMode mCheckInMode;
    private ResourceID mPreviousID;
    private VersionNumber mPreviousVersion;
    private RsrcManifest mPrevRsrcManifest;
    private boolean mReceivingDataToPack = true;
    private MultiSendPipe mPackSender;
    private boolean mScreenedAllData = false;
    private int mOutstandingStreamRequests = 0;
    private Object mTableInsertionToken = new Object();
    private boolean mInserted = false;
    private ResourceAccessor mResourceAccessor;
    private boolean mFromMSApp = false;
    /**
     * Cleared by the first entry that the previous version does not hold unchanged; counted so
     * that an entry dropped since then is seen too (see isRedundant).
     */
    private boolean mSameAsPrevious = true;
    private long mNumEntries = 0;

    /**
     * Creates a new <code>StandardCheckIn</code> object.
     */

    StandardCheckIn (CheckInJobID inNewJobID,
		     ResourceTypeAndOptions inResourceTypeAndOptions,
		     CategoryIDSet inCategoryIDSet,
		     boolean inConfigurable,
		     ResourceSpec inResourceSpec,
		     RedundancyCheckMode inRedundancyCheckMode,
		     VersionedSaveContext inVersionedSaveContext,
		     HostSetID inPlatform,
		     RoxAddress inInitiatorAddress,
		     ResourceSubsysImpl inRsrcCtx,
		     UserID inUserID,
		     boolean inResolveLinks,
                     PluginID inPluginID, 
                     boolean inFromMSApp) 
        throws ResourceException
    {
	// The name passed here labels this job; the base class keeps the initiator address, context
	// and user.
	super(inNewJobID,
	      "StandardCheckIn",
	      inInitiatorAddress,
	      inRsrcCtx,
              inUserID);
	mResourceTypeAndOptions = inResourceTypeAndOptions;
	mVersionedSaveContext = inVersionedSaveContext;
	mResolveLinks = inResolveLinks;
	mFromMSApp = inFromMSApp;
	
	// The host, path and type come from the options object so the job record matches what the
	// remote side is asked to check in.
	setUpJobRecord(inResourceTypeAndOptions.getHostID(),
		       inResourceTypeAndOptions.getAbstractPath(),
		       inResourceTypeAndOptions.getResourceType(),
		       inCategoryIDSet,
		       inConfigurable,
		       inResourceSpec,
		       inRedundancyCheckMode,
		       inPlatform,
                       inPluginID);
    }

    /** 
     * the method called when this server-side thread is started.
     */
    public void doSafeRun() throws ResourceException {
	// Order matters: the loop needs the pipes built in resourceStart, and resourceFinish packs
	// only after the loop has seen all data.
	resourceStart();
	resourceLoop();
	resourceFinish();
    }

    /**
     * Marks the job as inserted into the table and wakes up any
     * thread waiting for the insertion.
     */
    void postInsert() throws ResourceException {
	// The flag is set under the same lock that resourceStart waits on, so an insert that happens
	// before the wait is still seen and not lost.
	synchronized (mTableInsertionToken) {
	    mInserted = true;
	    mTableInsertionToken.notifyAll();
	}
    }

    /**
     * Tells the client that the server is done once all data has been
     * screened and no stream requests are outstanding.
     */
    public void checkWhetherDone() throws ResourceException {
	// if all data has been screened and we have no outstanding
	// stream requests, we must be done.
	if (mScreenedAllData && mOutstandingStreamRequests == 0) {
	    // Sent only when the client has finished sending and every requested file stream has
	    // arrived; the marker goes out before the pipe is finished so the client receives it.
	    mPackSender.addObject(SERVER_DONE_STR);
	    mPackSender.finish();
	    // Clearing this lets resourceLoop return and move on to resourceFinish.
	    mReceivingDataToPack = false;
	}
    }

    /**
     * normal processing in subclasses can occur before the database
     * table gets the relevant insert.
     */
    void startPhase1() throws ResourceException {
	// Testing for cancellation and enqueueing under one lock keeps a cancel from slipping in
	// between the two.
	synchronized (mStatusTransition) {
	    /**
	     * bail now if we were canceled while we were off constructing
	     */
	    resourceTestFlow();
	
	    /**
	     * get in line with other requests.
	     */
	    mCheckInJobMgr.enqueue(this);
	}

	while(!mCheckInJobMgr.isOkToStart(this)) {
	    try {
		// Polls once a second and retests flow on each pass, so a cancel during the wait stops the
		// job.
		Thread.sleep(1000);
	    } catch (InterruptedException exc) {
		throw new ResourceException(exc);
	    }
	    resourceTestFlow();
	}

	// find the most recent version, for the time series and for
	// advancing/overwriting later on
	RsrcInfo theMostRecent =
	    mRsrcCtx.checkForMostRecentVersion(mResourceSpec);
	if (theMostRecent != null) {
	    mPreviousID = theMostRecent.getResourceID();
	    mPreviousVersion = theMostRecent.getVersionNumber();
	    verifyTypeCoherence(theMostRecent.getTypeName(),
				mResourceTypeAndOptions.getResourceType());
	}
	
	// set the mode
	mCheckInMode = (theMostRecent == null)
	    ? CheckInMode.REPLACE
	    : mResourceTypeAndOptions.getCheckInMode();
	// With no previous version the mode is always REPLACE, whatever was requested; a null
	// requested mode also falls back to REPLACE.
	if (mCheckInMode == null) {
	    mCheckInMode = CheckInMode.REPLACE;
	}
	if (theMostRecent != null) {
	    mResourceAccessor = new ResourceAccessor(mRsrcCtx, null) {
		    public Object innerAccess() {return null;}
		};

	    // The accessor stays in use until resourceFinish, handleError or the failure cleanup below
	    // calls endUse.
	    mResourceAccessor.beginUse(Key.sKey);

	    mPrevRsrcManifest = mResourceAccessor.getManifest(mPreviousID,
							      null);
	}
	
	// determine which remote check-in interface to use;
	// requests from the MS app go through the local proxy
	RoxAddress theDataSrcAddress = resolveDataSrcAddress();
	if (mFromMSApp) {
	    mRemoteCheckInInterface =
		mRsrcCtx.getLocalProxyCheckInInterface(theDataSrcAddress);
	} else {
	    mRemoteCheckInInterface =
		mRsrcCtx.getRemoteCheckInInterface(theDataSrcAddress);
	}

	// can set up the packer now that we have the previous manifest
	// and its version.
	mRsrcPacker =
	    new RsrcPacker(null,
			   ResourceStringUtils.getURLFileName(
				  mResourceTypeAndOptions.getAbstractPath()),
			   mCheckInMode,
			   mRedundancyCheckMode,
			   mPrevRsrcManifest,
			   mPreviousVersion);

	// set up data reception
	mPackReceiver =
	    new MultiReceivePipe (
				  "SrvrStdCheckInReceiver "+getCheckInJobID(),
				  mRsrcCtx.getFileMover()) {
		    // Runs as each object arrives from the client while this job is still in progress.
		    public void processObject(Object inObject)
			throws ResourceException {

			if (!(getStatus() instanceof InProgress)) {
			    throw new ResourceException("rsrc.msg0384");
			}
			if (inObject instanceof String) {
			    String theString = (String) inObject;
			    // This exact string marks the end of the client's listing; any other string is
			    // passed to the packer as data.
			    if ("CLIENT_COMPRESSION_DONE_STR_///".equals(
					    theString)) {
				mScreenedAllData = true;
				checkWhetherDone();
			    } else {
				mRsrcPacker.
				    syncDataToAddMode((String) inObject);
			    }
			} else if (inObject instanceof RelPathInfo) {
			    // look for previous resource to compare this
			    // entry against.  Only bother if we have a
			    // previous resource and this is a file.
			    RelPathInfo theRelPathInfo = (RelPathInfo) inObject;
			    mRsrcPacker.syncEntriesToAddMode(
					 theRelPathInfo.mRelPath);
			    SegEntry theMatchingPrevRsrcSegEntry = null;
			    // A backreference is sought only for files, only when a previous manifest exists
			    // and only when redundancy checking is on.
			    if (theRelPathInfo.mSubnodeType.equals(
						      SubnodeType.FILE) &&
				(mPrevRsrcManifest != null) &&
				! (mRedundancyCheckMode.equals(
			        RedundancyCheckMode.NO_REDUNDANCY_CHECK))) {
				theMatchingPrevRsrcSegEntry =
				    mPrevRsrcManifest.findBackrefableData(
					   Key.sKey,
					   theRelPathInfo);
			    }
			    mNumEntries++;
			    if (mSameAsPrevious) {
				mSameAsPrevious = isUnchanged(theRelPathInfo,
							      theMatchingPrevRsrcSegEntry);
			    }

			    // accumulate entries
			    mRsrcPacker.
				packEntryCluster(theRelPathInfo.mRelPath,
                                                 theRelPathInfo.mUncompressedSize,
			      theRelPathInfo.mSizePerCompressionSetting,
						 theRelPathInfo.mTime,
						 theRelPathInfo.mSubnodeType,
						 theRelPathInfo.mPerms,
						 theRelPathInfo.mLinkTarget,
			theRelPathInfo.mFileMd5PerCompressionSetting,
						 theRelPathInfo.mCompressed,
					 theMatchingPrevRsrcSegEntry);
			    

			    // if it's a file, must ask the client for its
			    // data, then return to add it
			    if (theRelPathInfo.mSubnodeType.equals(
						      SubnodeType.FILE) &&
				     theMatchingPrevRsrcSegEntry == null) {

				// The count goes up before the request is sent, so checkWhetherDone cannot see
				// zero while this file's stream is still pending.
				mOutstandingStreamRequests ++;
				mPackSender.addObject(theRelPathInfo);
				mPackSender.flush();
			    }
			} else {
			    throw new IllegalStateException();
			}
		    }

		    public void processStream(InputStream inStream,
					      long inNumBytes)
			throws ResourceException
		    {
			mRsrcPacker.packThenCloseDataStream(inStream,
							    inNumBytes);
			// Each arriving stream answers one request; the last one may complete the job.
			mOutstandingStreamRequests --;
			checkWhetherDone();
		    }

		    // Normal completion is signalled by the client's end marker, so there is nothing to do
		    // here.
		    public void senderFinished() {
		    }

		    public void senderFinishedWithError(CommandException inError) {
			handleError(inError);
		    }
		};

	
 	boolean didSucceed = false;
	
	try {	    
	    // initiate remote check-in.
	    RemoteSideCheckInData theRemoteData = null;
	    try {
		// With no previous version there is nothing to compare against, so the remote side is told
		// to skip redundancy checks.
		theRemoteData =
		    mRemoteCheckInInterface.spawnRemoteCheckIn(
			        mResourceTypeAndOptions,
				getCheckInJobID(),
				mPackReceiver.getDataId(),
		       (theMostRecent == null)
			? RedundancyCheckMode.NO_REDUNDANCY_CHECK
		        : mRedundancyCheckMode,
				mResolveLinks);
	    } catch (RPCException exc) {
		throw new ResourceException(exc);
	    }
	    
	    // check that the remote side agrees on whether the type
	    // is hierarchical
            if (theRemoteData.mHierarchical !=
		mResourceTypeAndOptions.getTypeIsHierarchical()) {
                // A hierarchy mismatch between the two ends would make the packed layout
                // inconsistent, so the job stops here.
                throw new ResourceException("rsrc.msg0420");
	    }
	    mPackSender =
		new MultiSendPipe(
			"SrvrCheckInSender " + getCheckInJobID(),
			mRsrcCtx.getFileMover(),
			theDataSrcAddress,
			theRemoteData.mReceiveDataId);
		    
	    mRsrcPacker.setOSInfo(theRemoteData.mSourceOSIsPosix,
				  theRemoteData.mSourceOSName);

	    didSucceed = true;
	} finally {
	    // On failure the pipes and accessor are released here; on success they stay open for
	    // resourceLoop and resourceFinish.
	    if (! didSucceed) {
		if (mPackReceiver != null) {
		    mPackReceiver.close();
		    mPackReceiver = null;
		}
		
		if (mPackSender != null) {
		    mPackSender.close();
		    mPackSender = null;
		}

		if (mResourceAccessor != null) {
		    mResourceAccessor.endUse(Key.sKey);
		    mResourceAccessor = null;
		}
	    }
	}

	resourceTestFlow();
    }

    private RoxAddress resolveDataSrcAddress() throws ResourceException {

        // With no host ID the data comes from the initiator itself.
        RoxAddress theDataSrcAddress = mInitiatorAddress;

        if (mHostID != null) {
            /*
             * check whether 'mInitiatorAddress' refers to the
             * MS app -- if the desired host is the MS and either
             * the initiator is the MS app, this is a plugged-in
             * resource operation, or the request comes from the
             * MS app, then the data can be transferred locally.
             */
            boolean initiatorIsMS = false;
            try {
                // Throws NoResultsFoundException when the initiator is not an MS app instance.
                SingleAppInstanceQuery.byAddress(mInitiatorAddress,
						 AppType.MS).select();	    
                initiatorIsMS = true;
            } catch (NoResultsFoundException exc) {
                // no results are legitimate here.
            } catch (RPCException exc) {
                throw new ResourceException("rsrc.msg0378", exc);
            } catch (PersistenceManagerException exc) {
                throw new ResourceException("rsrc.msg0378", exc);
	    }
	    if (mHostID.equals(Host.MASTER_SERVER_ID) &&
                (initiatorIsMS || (mPluginID != null) || mFromMSApp)) {
		// Data for the master server is moved locally instead of through a remote agent.
		theDataSrcAddress = RoxAddress.local;
	    } else {
		// use the address of the desired host
		try {
		    Host theHost = mHostID.getByIDQuery().select();
		    theDataSrcAddress =
			theHost.getRARoxAddress();
		} catch (HostDBException exc) {
		    throw new ResourceException("rsrc.msg0378", exc);
		} catch (PersistenceManagerException exc) {
		    throw new ResourceException("rsrc.msg0379", exc);
		} catch (RPCException exc) {
		    throw new ResourceException("rsrc.msg0380", exc);
		}
	    }
	}
        return theDataSrcAddress;
    }

    void startPhase2() throws ResourceException {
	// both ends have been inserted into the database.  tell
	// the client that it can proceed
	resourceTestFlow();
	// The go-ahead is sent on its own thread so this thread does not block on the remote call; any
	// error marks the job as failed.
	new SafeThread("FinalRemoteCheckInGoAhead "+getCheckInJobID()) {
	    public void run() {
		try {
		    mRemoteCheckInInterface.postServerInsert(
					     getCheckInJobID());
		} catch (Throwable t) {
		    failed(t);
		}
	    }
	}.start();
    }

    private void resourceStart() throws ResourceException {
	startPhase1();
	// Blocks until postInsert has run; the flag skips the wait when the insert already happened.
	synchronized(mTableInsertionToken) {
	    if (!mInserted) {
		try {
		    mTableInsertionToken.wait();
		} catch (InterruptedException exc) {
		    throw new ResourceException(exc);
		}
	    }
	}
	startPhase2();
    }

    /**
     * the main loop for processing
     */
    void resourceLoop() throws ResourceException {
	while(true) {
	    // always good to test flow
	    resourceTestFlow();
	    
	    // see whether still receiving data
	    synchronized (this) {
		// Checked under the same lock that handleError takes, so an error either stops the loop
		// here or is already recorded.
		if (!mReceivingDataToPack || !mPackReceiver.isReadingData()) {
		    // an error may have occurred
		    if (mPackReceiver.isErr() != null) {
			// An error recorded by the receiver is rethrown instead of ending the loop quietly.
			MiscUtils.
			    resourceThrow(mPackReceiver.isErr());
		    }
		    return;
		}
	    }

	    // sleep for a while before checking again
	    try {
		// Polls every half second; progress is driven by the receiver's callbacks, not by this
		// loop.
		Thread.sleep(500);
	    } catch (InterruptedException exc) {
		throw new ResourceException(exc);
	    }
	}
    }

    /**
     * finish up the check-in operation.
     */
    void resourceFinish() throws ResourceException {
	// Returns the total resource size, which is passed on to finalizeCheckIn.
	long theFinalTotalRsrcSize = mRsrcPacker.finish();
	boolean success = false;
	try {
	    final boolean isRedundant = isRedundant();
	    // If the transition is not applied, or the check-in was redundant, nothing was finalized
	    // from the workspace, so it is deleted.
	    if (! new StateTransition() {
		    CheckInStatus makeNewStatus() 
			throws ResourceException
		    {
			if (isRedundant) {
			    return new WasRedundant(System.currentTimeMillis());
			}
			// everything got added; finalize the check-in
			// from the workspace we just created.
			RsrcInfo theRsrcInfo = mRsrcCtx.finalizeCheckIn(
                                              mRsrcPacker.getWorkspaceDir(),
					      mResourceTypeAndOptions,
					      mConfigurable,
					      mResourceSpec,
					      mVersionedSaveContext,
					      mPlatform,
					      mCategoryIDSet,
					      mPluginID,
                                              theFinalTotalRsrcSize);
			
			return new Succeeded (System.currentTimeMillis(),
					      theRsrcInfo);
		    }
		}.attempt() || isRedundant) {
		mRsrcPacker.deleteDirSnuff();
	    }
	    success = true;
	} catch (Throwable err) {
	    // clean up the workspace
	    mRsrcPacker.deleteDirSnuff();
	    // The workspace is deleted first, then the original error is rethrown.
	    MiscUtils.resourceThrow(err);
	} finally {
	    // Runs on success and on failure so the accessor from startPhase1 is always released.
	    new Sequence(success) {@SneakyThrows public void populateActions() {
		addAction(new Sequence.Action() {
			public void exec() throws ResourceException {
			    if (mResourceAccessor != null) {
				mResourceAccessor.endUse(Key.sKey);
				mResourceAccessor = null;
			    }
			}
		    });
	    }}.exec();
	}
    }

    /**
     * True when the previous version holds this entry at its path with the same type, permissions
     * and link target, and for a file the same data (a backref match).
     */
    private boolean isUnchanged(RelPathInfo inInfo, SegEntry inMatch)
	throws ResourceException {
	if (mPrevRsrcManifest == null) {
	    return false;
	}
	SegEntry thePrev = mPrevRsrcManifest.getFirstClusterSegEntry(Key.sKey, inInfo.mRelPath);
	return thePrev != null && thePrev.getType().equals(inInfo.mSubnodeType)
	    && ObjectUtil.equals(thePrev.getPerms(), inInfo.mPerms)
	    && ObjectUtil.equals(thePrev.getLinkTarget(), inInfo.mLinkTarget)
	    && (inMatch != null || !inInfo.mSubnodeType.equals(SubnodeType.FILE));
    }

    /**
     * With DELTA_ONLY_NO_OP_IF_IDENTICAL, a check-in whose entries all are unchanged, and that
     * (unless it adds to the previous version) has as many entries, makes no new version.
     */
    private boolean isRedundant() throws ResourceException {
	if (!RedundancyCheckMode.DELTA_ONLY_NO_OP_IF_IDENTICAL.equals(mRedundancyCheckMode)
	    || mPrevRsrcManifest == null || !mSameAsPrevious) {
	    return false;
	}
	if (CheckInMode.ADD_TO.equals(mCheckInMode)) {
	    return true;
	}
	long thePrevEntries = 0;
	for (SegIter theIter = SegIter.makeIter(Key.sKey, mPrevRsrcManifest);
	     theIter.hasMoreSubfiles(); theIter.getNextSubfile()) {
	    thePrevEntries++;
	}
	return thePrevEntries == mNumEntries;
    }

    /**
     * anything goes wrong with check-in, failure here.
     */
    void handleError(final Throwable inError) {
	try {
	    synchronized (this) {
		// Cleared first so resourceLoop stops as soon as it can take the lock.
		mReceivingDataToPack = false;

		if (Logger.isErrorEnabled(this)) {
		    Logger.error(ROXMessageManager.messageAsString(
						     "rsrc.ENTRY_PACKING_ERROR"),
				 inError,
				 this);
		}

		new StateTransition() {
			CheckInStatus makeNewStatus() {
			    CommandException theCommandException = null;
			    if (inError instanceof CommandException) {
				theCommandException =
				    (CommandException) inError;
			    } else {
				// A Failed status needs a CommandException, so other throwables are wrapped.
				theCommandException =
				    new ResourceException(inError);
			    }

			    return new Failed(System.currentTimeMillis(),
					      theCommandException);
			}
		    }.attemptAndSnuffErrs();
		
		// The client is told on a separate thread and any error is ignored, so a remote that
		// cannot be reached does not hold up cleanup.
		new SafeThread("AbortClientFromServer "+getCheckInJobID()){
			public void run() {
			    try {
				// notify the client, potentially across
				// the world, and possibly failing
				// (but it's alright if it fails)
				mRemoteCheckInInterface.abortFromServer(
					     getCheckInJobID());
			    } catch (Throwable ignore) {
				// no need to handle errors here at all.
			    }
			}
		    }.start();
		
		if (mPackReceiver != null) {
		    mPackReceiver.close();
		    mPackReceiver = null;
		}
		
		if (mPackSender != null) {
		    try {
			// Errors while closing are logged, not thrown, so the remaining cleanup still runs.
			mPackSender.close();
		    } catch (ResourceException exc) {
			if (Logger.isErrorEnabled(this)) {
			    Logger.error(
				     "Error closing send stream",
				     exc,
				     this);
			}
		    }
		    mPackSender = null;
		}
		
		if (mResourceAccessor != null) {
		    try {
			mResourceAccessor.endUse(Key.sKey);
		    } catch (ResourceException exc) {
			if (Logger.isErrorEnabled(this)) {
			    Logger.error("Error from ResourceAccessor.endUse: ",
					 exc,
					 this);
			}
		    }
		    mResourceAccessor = null;
		}
	    }
	    
	    // safe now to delete directory
	    if (mRsrcPacker != null) {
		// Deleted only after the pipes are closed, so no more data is written into the directory.
		mRsrcPacker.deleteDirSnuff();
	    }
	} catch (Throwable t) {
	    // handleError never throws; even errors during cleanup are only logged.
	    if (Logger.isErrorEnabled(this)) {
		Logger.error("Error while handling error",
			     t,
			     this);
	    }
	}
    }
}

/*
 * Drives one outgoing push from the sending side: run asks the remote end to receive the push and,
 * if the answer is UNDERWAY, blocks in waitForCallbacks until a final callback arrives. Each
 * non-final callback names a resource the remote end wants; asyncSendResource opens a
 * MultiSendPipe to the caller's stream id and starts a PushSendThread to stream that resource's
 * files. The final callback stores its result in mResult and calls markAsDone, so run can return
 * it, while a final callback that carries an exception is rethrown as a ResourceException.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.multipipe.MultiSendPipe;
import com.ellebex.rolloutexpress.resource.util.CallbackClosure;
import com.ellebex.rolloutexpress.resource.util.CallbackDispatcher;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;

/**
 * Closure that has the remote end receive a push and sends it the
 * resources it asks for through callbacks.
 */
class PushSendTask extends CallbackClosure
{
	/**
	 * Written by the final callback and read by run only after waitForCallbacks returns.
	 */
	private int mResult;
	private final PushParams inPushParams;
	private final ResourceMgrUpstreamServices theRemoteEnd;
	private final RouteTree inRouteTree;
	private final TimedSequence theFinalTS;
	private final PushID[] theFinalCurPushes;
	private final ResourceSubsysImpl resourceSubsys;

	PushSendTask(ResourceSubsysImpl inResourceSubsys,
				  CallbackDispatcher inDispatcher, RoxAddress inAddress, RPCManager inRPCMgr,
				  PushParams inPushParams, ResourceMgrUpstreamServices inRemoteEnd,
				  RouteTree inRouteTree, TimedSequence inTS, PushID[] inCurPushes) {
		super(inDispatcher, inAddress, inRPCMgr);
		this.resourceSubsys = inResourceSubsys;
		this.inPushParams = inPushParams;
		this.theRemoteEnd = inRemoteEnd;
		this.inRouteTree = inRouteTree;
		this.theFinalTS = inTS;
		this.theFinalCurPushes = inCurPushes;
	}

	/**
	 * The push ID string serves as the closure key, and run hands this same key to receivePush.
	 */
	public String getKey()
	{
		return inPushParams.mPushID.toString();
	}

	public Object run() throws Exception
	{
		int theResult =
			theRemoteEnd.receivePush(inPushParams, inRouteTree, theFinalTS,
									 theFinalCurPushes, getKey());
		
		// the remote end answers asynchronously; wait for the final callback
		if (theResult == NodePushStatus.Code.UNDERWAY) {
			waitForCallbacks();
			theResult = mResult;
		}

		// Any other immediate status is returned as it is, without waiting.
		return new Integer(theResult);
	}

	public void callback(CBParm inCBObj, RoxAddress inInvokerAddress)
		throws Exception
	{
		// Only PushCallbackRec records are accepted; any other type goes to throwUPE.
		if (! (inCBObj instanceof ResourceSubsysImpl.PushCallbackRec)) {
			MiscUtils.throwUPE(5072141L);
		}
		ResourceSubsysImpl.PushCallbackRec theReq = (ResourceSubsysImpl.PushCallbackRec) inCBObj;

		// A final record ends the wait; if it carries a downstream exception, that is raised with
		// the invoker's address and markAsDone is not reached here.
		if (theReq.mIsFinal) {
			if (theReq.mException != null) {
				throw new ResourceException("rsrc.ERROR_FROM_DOWNSTREAM_SIDE",
											theReq.mException,
											new Object[] {inInvokerAddress});
			}
			mResult = theReq.mFinalResult;
			markAsDone();
			return;
		}

		// A non-final record requests one resource, sent to the stream id that the requester
		// supplied.
		asyncSendResource(theReq.mResourceID, theReq.mSendVirtual,
						  inInvokerAddress, theReq.mStreamRcvId);
	}

	private void asyncSendResource(ResourceID inResourceID, boolean inSendVirtual,
								   RoxAddress inInvokerAddress, DataId inStreamRcvID)
		throws ResourceException
	{
		MultiSendPipe theSendPipe =
			new MultiSendPipe("SingleResourceSender " + inResourceID,
							  resourceSubsys.getFileMover(),
							  inInvokerAddress, inStreamRcvID);

		File theRsrcDir;

		// A server always sends from its internal repository, while a non-server sends this push's
		// virtual copy only when asked for it.
		if ( ! (resourceSubsys.mIsServer) && inSendVirtual) {
			// this resource may be pushed, use the "inner" copy from this push
			RsrcPushImpl thePushImpl = resourceSubsys.getPush(inPushParams.mPushID);
			theRsrcDir = thePushImpl.getVirtualRsrcDir(inResourceID);
		} else {
			theRsrcDir = Resource.getInternalRepoFile(inResourceID, resourceSubsys);
		}

		// The root is normalised so that PushSendThread can strip it as a prefix from each file's
		// forward-slash path.
		final String theRootPathWTrailingSeparator =
			formatRootPath(theRsrcDir.getAbsolutePath());
		
		// have a new thread handle sending all the files.
		new PushSendThread(this, theRootPathWTrailingSeparator, inSendVirtual,
								  theSendPipe, inResourceID).start();
	}

	private String formatRootPath(String inRootPath)
	{
		String theResult =
			ResourceStringUtils.coerceSeparators(inRootPath, '/');

		// The trailing slash keeps relative paths from starting with a separator: root /r/a
		// becomes /r/a/, so the file /r/a/meta/x yields meta/x.
		if ( ! theResult.endsWith("/")) {
			theResult = theResult + "/";
		}

		return theResult;
	}
}

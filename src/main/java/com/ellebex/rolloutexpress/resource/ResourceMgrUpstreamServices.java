package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 *  This interface defines all the calls between the ResourceManager and it's related
 *  subsystems that happen in an upstream direction on the server, meaning from the
 *  bottom, core up towards the parent OM.
 */
public interface ResourceMgrUpstreamServices
  extends RPCInterface
{

  /**
   * This method should be called in order to initiate a resource push up to the
   * next level server.
   * @param inPushParams push parameters containing push operation context
   * @param inAssociatedRsrcs a parent child relationship tree of resources that will be
   *                          pushed up to the next tier resource manager
   * @param inPushTimeout the maximum time allotted to initialize the push and physically
   *                      send the resources up to the next tier resource manager
   * @param inRsrcsNeedingPush a listing of the resources that still need to be pushed
   *                           off
   * @param inSrcRootDir root directory on the source system where the resources can be found to sync
   */
  public int receivePush(PushParams        inPushParams,
                         RouteTree         inAssociatedRsrcs,
                         TimedSequence     inPushTimeout,
                         PushID[]          inRsrcsNeedingPush,
                         String inSrcRootDir)
    throws ResourceException, RPCException;

  /**
   * This method is used to signal that the sync of resources created when this
   * PushID is created is to be terminated immediately.
   */
  public void receivePushRelease(PushID inPushID)
    throws ResourceException, RPCException;

}

package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceRouteException;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Tree of routes. Each node has a root address, a push status with its exception, and children
 * keyed by next-hop address.
 */
class RouteTree implements RPCSerializable, Messages
{

    // next level RouteTree's keyed by their root RoxAddresses
    private Hashtable mSubRoutes = new Hashtable();

    private boolean mIsDestination = false;
    private RoxAddress mRootAddress = null;
    /**
     * Status values are read only through NodePushStatus; the initial status is 0.
     */
    private int        mRootStatus = NodePushStatus.Code.IDLE;
    private ResourceException  mRootException = null;
    private int        mMaxRouteLength = 0;


    RouteTree()
    {}

    public RouteTree(RoxAddress inAddress)
    {
        mRootAddress = inAddress;
    }


    public RoxAddress getRootAddress()
    {
        return mRootAddress;
    }

    public int getRootStatus()
    {
        return mRootStatus;
    }

    public ResourceException getRootException()
    {
        return mRootException;
    }

    public void setRootStatus(int inStatus, ResourceException inException)
    {
        mRootStatus = inStatus;
        mRootException = inException;
    }

    public int size()
    {
        return mSubRoutes.size();
    }


    /**
     * inRoute[0] is taken to be this tree's root and is not checked, so a route needs at least two
     * hops. For example, [A,B,C] adds B under this node and C under B, marks C as a destination,
     * and raises the max length to 3.
     */
    public void integrate(RoxAddress [] inRoute)
        throws ResourceRouteException
    {
        int theRouteLength = inRoute.length;
        if (theRouteLength > mMaxRouteLength)
            mMaxRouteLength = theRouteLength;

        integrate(inRoute, 1); // hops are 0-based, skip root
    }

    public int getMaxRouteLength()
    {
        return mMaxRouteLength;
    }


    /**
     * is this route tree still waiting for status?
     */
    boolean expectingMoreStatus()
    {
        //-----------------------------------------
        // is this tree still waiting for updates?
        //  yes it *is* still waiting for updates,
        //  if either my status or one of my children's
        //  status is unterminated
        //-----------------------------------------
        if(!NodePushStatus.isTerminated(mRootStatus)) {
            return true;
        }


        //-------------------------------------------------
        // if we know all of our children are terminated,
        //  then we're done waiting
        //-------------------------------------------------
        Iter theIter = iterator();
        // Stops at the first child that is still waiting.
        while(theIter.hasNext()) {
            // if any one of the children is still waiting,
            //  we are still waiting
            boolean theChildWaiting = theIter.next().expectingMoreStatus();
            if(theChildWaiting) {
                return true;
            }
        }

        // we're not waiting
        return false;
    }

    /**
     * return an AddrGroup of all addresses in the tree
     */
    public AddrGroup getAllAddrs()
    {
        AddrGroup theAddrGroup = new AddrGroup();
        addAddrs(theAddrGroup);
        return theAddrGroup;
    }

    private void addAddrs(AddrGroup inAddrGroup)
    {
        inAddrGroup.add(getRootAddress());
        Iter theIter = iterator();
        while(theIter.hasNext()) {
            theIter.next().addAddrs(inAddrGroup);
        }
    }



    /**
     * Assigns a root status & exception to the tree
     * rooted at that node, and marks cascading errors
     * on every node below it.
     *
     * The supplied root status and exception are not
     * propagated to the children.
     */
    public void markCascadingErrors(ResourceSubsysImpl  inRsrcCtx,
                                    int                 inRootStatus,
                                    ResourceException   inRootException)
    {
        //---------------------------------------------
        // validate: the supplied status should be an
        //  error status; otherwise only warn
        //---------------------------------------------
        if(!NodePushStatus.isError(inRootStatus)) {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn(ROXMessageManager.messageAsString(
                                "rsrc.MARKCASCADINGERRORS_NONERROR",
                                new Object [] { new Integer (inRootStatus) } ),
                            this);
            }
        }
        // set the root status as requested, even if it
        //  has a termination status already
        mRootStatus    = inRootStatus;
        mRootException = inRootException;

        //--------------------------
        // mark the children's subtrees as cascading errors
        //--------------------------
        Iter theIter = iterator();
        while(theIter.hasNext()) {
            // Every node below the root is overwritten with -5 and a null exception, even if it
            // already had a terminal status.
            theIter.next().markSubtreeEntirely(
                                inRsrcCtx,
                                NodePushStatus.Code.CASCADING_ERROR,
                                null);
        }
    }


    /**
     * This recursive method will mark any nodes in the tree
     * which are not yet terminated as TERMINATED_UNKNOWN.
     */
    public void markAnyUnterminated(ResourceSubsysImpl inRsrcCtx)
    {
        // Already-terminated nodes keep their status. The recursion still visits every child,
        // because a terminated parent may have unterminated children.
        if(!NodePushStatus.isTerminated(mRootStatus)) {
            mRootStatus = NodePushStatus.Code.UNEXPECTED_ERR;
            // the exception is left unchanged
        }
        //--------------
        // recurse
        //--------------
        Iter theIter = iterator();
        while(theIter.hasNext()) {
            theIter.next().markAnyUnterminated(inRsrcCtx);
        }
    }


    /**
     * This method sets an entire subtree to a single status & exception.
     */
    public void markSubtreeEntirely(ResourceSubsysImpl  inRsrcCtx,
                                    int                 inStatus,
                                    ResourceException   inException)
    {
        mRootStatus = inStatus;
        mRootException = inException;

        Iter theIter = iterator();
        while(theIter.hasNext()) {
            theIter.next().markSubtreeEntirely(inRsrcCtx, inStatus, inException);
        }
    }

    /**
     * Find the routetree whose root address is inAddress, and return it.
     *
     * Depth first, checking self first.
     */
    public RouteTree getRouteTree(RoxAddress inAddress)
    {
        // A node with a null root address never matches. The first match in depth-first order
        // wins, and sibling order follows the Hashtable's unspecified iteration order.
        if (inAddress.equals(mRootAddress)) {
            return this;
        }

        // drop down through all children
        Iter theIter = iterator();
        while(theIter.hasNext()) {
            RouteTree theSubRouteTree = theIter.next().getRouteTree(inAddress);
            if (theSubRouteTree != null)
                return theSubRouteTree;
        }
        return null;
    }


    /**
     * Adds the hops of the route from inOffset on below this tree;
     * the last hop is marked as a destination.
     */
    private void integrate(RoxAddress [] inRoute, int inOffset)
        throws ResourceRouteException
    {
        RoxAddress theNextHop = inRoute[inOffset];

        // search or append next subroute by its next hop addr
        RouteTree theSubRouteTree = (RouteTree)mSubRoutes.get(theNextHop);
        if (theSubRouteTree == null) {
            theSubRouteTree = new RouteTree(theNextHop);
            mSubRoutes.put(theNextHop, theSubRouteTree);
        }

        // A destination can also be an interior node: [A,B] followed by [A,B,C] marks B as a
        // destination that has child C.
        if (inOffset == inRoute.length-1) {
            // if we're on the last hop, this is the destination
            theSubRouteTree.setIsDestination();
        } else {
            // go another level deeper
            theSubRouteTree.integrate(inRoute, inOffset+1);
        }
    }

    void setIsDestination()
    {
        // a redundant destination is only warned about
        if (mIsDestination && Logger.isWarnEnabled(this)) {
            Logger.warn(ROXMessageManager.messageAsString(
                            "rsrc.DEST_REDUNDANT",
                            new Object [] { mRootAddress } ),
                        this);
        }
        mIsDestination = true;
    }


    boolean getIsDestination()
    {
        return mIsDestination;
    }

    /**
     * Iterates over a live view of this tree's children. Adding a subroute during iteration makes
     * the iterator fail with ConcurrentModificationException.
     */
    public class Iter
    {

        private Iterator mIter;

        Iter()
        {
            // get an iterator for that node's children
            mIter = mSubRoutes.entrySet().iterator();
        }

        boolean hasNext()
        {
            return mIter.hasNext();
        }

        RouteTree next()
        {
            // Past the end this throws NoSuchElementException.
            Map.Entry theEntry = (Map.Entry)mIter.next();
            return (RouteTree)theEntry.getValue();
        }
    }


    RouteTree getSubRouteTreeByIdx(int inIdx)
        throws ResourceException
    {
        // An index equal to or above the child count throws ResourceException. Indexes follow
        // Hashtable order, which holds only while no child is added.
        if (inIdx >= size()) {
            throw new ResourceException("rsrc.msg0431");
        }

        Iter theIter = iterator();
        // Skips inIdx children: index 2 skips two and returns the third.
        while(inIdx-- > 0) {
            theIter.next();
        }
        return theIter.next();
    }



    /**
     * Returns an iterator over the direct sub route trees.
     */
    public Iter iterator()
    {
        return new Iter();
    }

}

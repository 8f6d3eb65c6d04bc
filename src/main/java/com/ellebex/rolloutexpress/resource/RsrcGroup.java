package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.diffdeploy.ResPath;

import java.util.Iterator;
import java.util.Vector;

/**
 * A group of resource IDs and optional deployment paths, used as
 * input to resource pushes.
 */
public class RsrcGroup implements RPCSerializable {

    /**
     * Vector of ResPath objects.
     */
    private Vector  mResPaths    = new Vector();

    /**
     * Returns the number of resources in this group.
     * @return The number of resources in this group.
     */
    public int size() {
        return mResPaths.size();
    }

    /**
     * Returns an array of all the ResourceID's in this resource
     * group.
     * @return All the ResourceID's in this resource group.
     */
    public ResourceID[] getResourceIDArray() {
        // The array length equals size(). Entries keep insertion order, and duplicates added twice
        // appear twice. An empty group yields a zero-length array.
        ResourceID[]    theResults  = new ResourceID[mResPaths.size()];

        Iterator    theResPathIter  = mResPaths.iterator();

        // The index advances in step with the iterator, so each slot is filled exactly once.
        for (int theIdx = 0; theResPathIter.hasNext(); theIdx ++) {
            ResPath     theResPath  = (ResPath) theResPathIter.next();

            theResults[theIdx] = theResPath.getResourceID();
        }

        return theResults;
    }

    /**
     * Adds the specified ResourceID to this resource group, along with
     * the optional specified deployment path.  This path is where
     * the Resource should be deployed to on the Node during rollout.
     * Note, the specified path should just be a directory name,
     * NOT include the name of the file, e.g.
     * <PRE>
     * /temp/file.txt should be specified as /temp.
     * </PRE>
     * @param inResourceID The ResourceID to add to this group.
     * @param inPath     Directory where the resource will be deployed to.
     */
    public void add(ResourceID inResourceID, String inPath) {

        //Add the ResPath to the resource group.
        mResPaths.add(new ResPath(inResourceID, inPath));

    }

    /**
     * Adds the specified ResourceID to this resource group.
     * @param inResourceID The ResourceID to add to this group.
     */
    public void add(ResourceID inResourceID) {
        // A null deploy path means none was given. The address-group RsrcPush constructor rejects
        // any group holding a non-null path.
        add(inResourceID, null);
    }

    /**
     * Gets the ResPath object for the resource at the specified
     * index.
     * @param inIdx The index of the ResPath to return.
     * @return The ResPath object for the specified index.
     */
    public ResPath getResPath(int inIdx) {
        // An index outside 0..size()-1 makes Vector.get throw ArrayIndexOutOfBoundsException.
        return (ResPath)mResPaths.get(inIdx);
    }

    /**
     * This method will return a cloned instance of this object.
     * @return A cloned instance of this object.
     */
    public Object clone() {
        RsrcGroup   theRsrcGroupClone   = new RsrcGroup();

        int         theSize = this.size();

        for (int theIdx = 0; theIdx < theSize; theIdx++) {
            ResPath theResPath  = this.getResPath(theIdx);
            // The copy is built through add(), so it has its own Vector and new ResPath entries.
            // Adding to either group later does not change the other.
            theRsrcGroupClone.add(theResPath.getResourceID(),
                                  theResPath.getDeployPath());
        }

        return theRsrcGroupClone;
    }

}

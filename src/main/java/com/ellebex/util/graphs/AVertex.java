package com.ellebex.util.graphs;

import com.ellebex.util.DelayedCreator;
import com.ellebex.util.collections.CollectionUtil;

import java.util.HashSet;

/**
 * A vertex in an <code>AGraph</code>.
 */

abstract class AVertex extends DataCarrier {
    
    /** The underlying <code>AGraph</code> of this vertex */
    protected AGraph mGraph;
    
    /** The edges incident on this vertex */
    private HashSet mEdgesS = new HashSet();

    /** The edges on this vertex represented as an array */
    private DelayedCreator mEdgesA;


    /**
     * Protected constructor since only a package class may create
     * <tt>AVertex</tt> objects.
     *
     * @param inData the user data of this vertex
     * @param inEdgesClass the array class used for the edges array
     */    
    protected AVertex(Object inData, final Class inEdgesClass) {
	super(inData);
        mEdgesA = new DelayedCreator() {
            protected Object create() {
                // The array's runtime type comes from the class the subclass passes in, which is
                // what makes the casts in getEdges and getLeavingEdges succeed.
                return CollectionUtil.mapClass(mEdgesS, inEdgesClass);
            }
        };
    }


    /**
     * Gets the edges of this vertex.
     *
     * @return the edges incident on this vertex.
     */
    protected AEdge[] getAEdges() {
        return (AEdge[]) mEdgesA.getValue();
    }


    /**
     * Adds a new edge to this vertex.
     *
     * @param inEdge <code>AEdge</code> to be added. 
     */
    void addAEdge(AEdge inEdge) {

        // A duplicate edge is ignored, and the cached array stays valid.
        if (!mEdgesS.add(inEdge)) { 
            // assert: Same edge is added more than once with add
            return;
        }
        mEdgesA.reset();
    }


    /**
     * Removes a given edge. Does nothing if the edge was not there.
     *
     * @param inEdge edge to be removed. 
     */
    void removeAEdge(AEdge inEdge) {

        // Matching is by equals, so an equal edge removes the stored instance.
        if (!mEdgesS.remove(inEdge)) { 
            // assert: Same edge is removed more than once with remove
            return;
        }
        mEdgesA.reset();
    }
}

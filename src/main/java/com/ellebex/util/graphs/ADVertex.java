package com.ellebex.util.graphs;

/**
 * A vertex in an <code>ADGraph</code>.  Knows the underlying
 * <code>ADGraph</code>, and may have any number of leaving edges.
 *
 * @see ADGraph
 * @see ADEdge
 */

public class ADVertex extends AVertex implements DVertex  {

    /**
     * Constructs an <code>ADVertex</code> with no user data.
     */
    public ADVertex() {
	this(null);
    }


    /**
     * Constructs an <code>ADVertex</code> with the given user data
     * <code>inData</code>.
     *
     * @param inData the proposed user data of this
     * <code>ADVertex</code>.
     */
    public ADVertex(Object inData) {
	// The array class AEdge[] is ADEdge[], so the cast to DEdge[] in getLeavingEdges succeeds.
	super(inData, ADEdge[].class);
    }


    /**
     * Gets the leaving <code>ADEdge</code> objects of this
     * <code>ADVertex</code>.
     *
     * @return the leaving <code>ADEdge</code> objects of this
     * <code>ADVertex</code>.
     */
    public DEdge[] getLeavingEdges() {

        // The vertex stores only leaving edges, because ADGraph registers each edge with its
        // source alone.
        return (DEdge[]) getAEdges();
    }


    /**
     * Gets the entering <code>ADEdge</code> objects of this
     * <code>ADVertex</code>.
     *
     * @return the entering <code>ADEdge</code> objects of this
     * <code>ADVertex</code>.
     */
    public DEdge[] getEnteringEdges() {

        // The vertex must already be in a graph; otherwise getGraph returns null and this throws
        // NullPointerException.
        return getGraph().getEnteringEdges(this);
    }

 
    /**
     * Gets the graph this <code>ADVertex</code> is in.
     *
     * @return the graph this <code>ADVertex</code> is in.
     */
    public ADGraph getGraph() {
	// This is null until ADGraph.addAVertex calls setGraph.
	return (ADGraph) mGraph;
    }


    /**
     * Sets the <code>ADGraph</code> underlying this
     * <code>ADVertex</code>.
     *
     * @param inGraph the new proposed <code>ADGraph</code>.
     */
    void setGraph(ADGraph inGraph) {
	mGraph = inGraph;
    }
}

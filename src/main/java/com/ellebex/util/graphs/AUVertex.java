package com.ellebex.util.graphs;

/**
 * A vertex in an <code>AUGraph</code>. It knows the underlying
 * <code>AUGraph</code> and may have any number of edges incident
 * on it.
 *
 * @see AUGraph
 * @see AUEdge
 */
public class AUVertex extends AVertex implements UVertex {

    /**
     * Constructs an <code>AUVertex</code> with no user data.
     */
    public AUVertex() {
	this(null);
    }


    /**
     * Constructs an <code>AUVertex</code> with the given user data
     * <code>inData</code>.
     *
     * @param inData the proposed user data of this
     * <code>AUVertex</code>.
     */
    public AUVertex(Object inData) {
	// The array class AEdge[] is AUEdge[], so the cast to UEdge[] in getEdges succeeds.
	super(inData, AUEdge[].class);
    }


    /**
     * Gets the <code>UEdge</code> objects incident on this
     * <code>AUVertex</code>.
     *
     * @return the undirected edges incident on this
     * <code>AUVertex</code>.
     */
    public UEdge[] getEdges() {
        // This holds edges at either end, since AUGraph registers each edge with both endpoints. A
        // self loop appears once.
        return (UEdge[]) getAEdges();
    }


    /**
     * Gets the <code>AUGraph</code> this <code>AUVertex</code> is in.
     *
     * @return the <code>AUGraph</code> this <code>AUVertex</code> is in.
     */
    public AUGraph getGraph() {
	// This is null until AUGraph.addAVertex calls setGraph.
	return (AUGraph) mGraph;
    }


    /**
     * Sets the <code>AUGraph</code> that this <code>AUVertex</code>
     * is in.
     *
     * @param inGraph the new proposed <code>AUGraph</code>.
     */
    void setGraph(AUGraph inGraph) {
	mGraph = inGraph;
    }
}

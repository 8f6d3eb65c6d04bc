package com.ellebex.util.graphs;

/**
 * An undirected graph consisting of a set of <code>AUVertex</code>
 * objects and a set of <code>AUEdge</code> objects.
 *
 * @see AUVertex
 * @see AUEdge
 */
public class AUGraph extends AGraph implements UGraph {

    /**
     * Constructs new empty <code>AUGraph</code> with
     * no user data.
     */
    public AUGraph() {
        this(null);
    }
    
    
    /**
     * Constructs new empty <code>AUGraph</code>
     * with the given user data <code>inData</code>.
     *
     * @param inData the proposed user data of this <code>AUGraph</code>.
     */
    public AUGraph(Object inData) {
        // The array classes make the casts to UVertex[] and UEdge[] in getVertices and getEdges
        // succeed.
        super(inData, AUVertex[].class, AUEdge[].class);
    }


    /**
     * Constructs a new <code>AUGraph</code> with the given
     * <code>AUVertex</code> objects and <code>AUEdge</code>
     * objects and no user data.
     * <p>
     * This creates a new graph consisting of the given vertices and
     * edges.  This does <i>not</i> copy the objects in any way.  This
     * means the end points of any edge must be in the graph being
     * constructed.  Users are responsible for ensuring consistency of
     * the various graphs used.
     * <p>
     * Modifying the two argument arrays after this construction does
     * not in any way affect the constructed graph.
     *
     * @param inVertices an array of vertices in the graph being
     * constructed.
     * @param inEdges an array of edges in the graph being constructed.
     * @exception NullPointerException when <code>inVertices</code> or
     * <code>inEdges</code> references null entries.
     */
    public AUGraph(AUVertex[] inVertices, AUEdge[] inEdges) {
        this(inVertices, inEdges, null);
    }


    /**
     * Constructs a new <code>AUGraph</code> with the given
     * <code>AUVertex</code> objects and <code>AUEdge</code>
     * objects and the given proposed user data <code>inData</code>.
     * <p>
     * This creates a new graph consisting of the given vertices and
     * edges.  This does <i>not</i> copy the objects in any way.  This
     * means the end points of any edge must be in the graph being
     * constructed.  Users are responsible for ensuring consistency of
     * the various graphs used.
     * <p>
     * Modifying the two argument arrays after this construction does
     * not in any way affect the constructed graph.
     *
     * @param inVertices an array of vertices in the graph being
     * constructed.
     * @param inEdges an array of edges in the graph being constructed.
     * @param inData the proposed user data of this <code>AUGraph</code>.
     * @exception NullPointerException when <code>inVertices</code> or
     * <code>inEdges</code> references null entries.
     */
    public AUGraph(AUVertex[] inVertices, AUEdge[] inEdges, Object inData) {
        // Elements go through the overriding add methods, so vertices get their graph set and
        // edges are registered with both endpoints.
        super(inVertices, inEdges, inData, AUVertex[].class, AUEdge[].class);
    }


    /**
     * Gets this <code>AUGraph</code>'s vertices.
     *
     * @return an array with all <code>AUVertex</code> objects in this
     * <code>AUGraph</code>.
     */
    public UVertex[] getVertices() {
        return (UVertex[]) getAVertices();
    }


    /**
     * Gets this <code>AUGraph</code>'s edges.
     *
     * @return an array with all <code>AUEdge</code> objects in this
     * <code>AUGraph</code>.
     */
    public UEdge[] getEdges() {
        return (UEdge[]) getAEdges();
    }


    /**
     * Adds a new vertex to this <code>AGraph</code>
     *
     * @param inVertex the new vertex to be added. 
     */
    protected void addAVertex(AVertex inVertex) {

        // setGraph runs even when the set ignored a duplicate vertex.
        super.addAVertex(inVertex);

        ((AUVertex) inVertex).setGraph(this);
    }


    /**
     * Adds a new edge to this <code>AGraph</code>
     *
     * @param inEdge new edge to be added. 
     */
    protected void addAEdge(AEdge inEdge) {

        // Add the given edge as a leaving edge.
        super.addAEdge(inEdge);

        // Also add the given edge as an entering edge.
        inEdge.getDestination().addAEdge(inEdge);
    }


    /**
     * Removes edge from this <code>AGraph</code>
     *
     * @param inEdge edge to be removed. 
     */
    protected void removeAEdge(AEdge inEdge) {

        // Remove the given edge as a leaving edge.
        super.removeAEdge(inEdge);

        // Also remove the given edge as an entering edge.
        inEdge.getDestination().removeAEdge(inEdge);
    }

    
    /**
     * Adds a new vertex to this <code>AUGraph</code>.
     *
     * @param inVertex the new vertex to be added. 
     */
    public void addVertex(AUVertex inVertex) {
        // This goes through addAVertex so the override sets the vertex's graph.
        addAVertex(inVertex);
    }


    /**
     * Removes a vertex from the <code>AUGraph</code>.  Its edges are
     * not removed; they should be removed before this call.
     *
     * @param inVertex vertex to be removed.
     */    
    public void removeVertex(AUVertex inVertex) {
        // Edges on the vertex stay in the graph and on the other endpoint, so they must be removed
        // first.
        removeAVertex(inVertex);
    }
    

    /**
     * Adds a new edge to this <code>AUGraph</code>
     *
     * @param inEdge the new edge to be added. 
     */
    public void addEdge(AUEdge inEdge) {
        // The override registers the edge with both endpoints. A duplicate in swapped order is
        // rejected by the graph and by both vertices.
        addAEdge(inEdge);
    }


    /**
     * Removes a given edge from the <code>AUGraph</code>. Does
     * nothing if the edge was not in there.
     *
     * @param inEdge the <tt>AUEdge</tt> to be removed. 
     */
    public void removeEdge(AUEdge inEdge) {
        // Removal matches by equals, so an edge with the endpoints swapped removes the stored one
        // from the graph and from both vertices.
        removeAEdge(inEdge);
    }
}

package com.ellebex.util.graphs;

import com.ellebex.util.collections.CollectionUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * A directed graph consisting of a set of <code>ADVertex</code>
 * objects and a set of <code>ADEdge</code> objects.
 *
 * @see ADVertex
 * @see ADEdge
 */
public class ADGraph extends AGraph implements DGraph {

    /**
     * Constructs new empty <code>ADGraph</code> with
     * no user data.
     */
    public ADGraph() {
	this(null);
    }


    /**
     * Constructs new empty <code>ADGraph</code>
     * with the given user data <code>inData</code>.
     *
     * @param inData the proposed user data of this <code>ADGraph</code>.
     */
    public ADGraph(Object inData) {
	// These array classes fix the runtime type of the arrays built from the sets. The casts to
	// DVertex[] and DEdge[] in getVertices and getEdges rely on them.
	super(inData, ADVertex[].class, ADEdge[].class);
    }


    /**
     * Constructs a new <code>ADGraph</code> with the given
     * <code>ADVertex</code> objects and <code>ADEdge</code>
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
     * @exception NullPointerException if <code>inVertices</code> or
     * <code>inEdges</code> references are null entries.
     */
    public ADGraph(ADVertex[] inVertices, ADEdge[] inEdges) {
	this(inVertices, inEdges, null);
    }


    /**
     * Constructs a new <code>ADGraph</code> with the given
     * <code>ADVertex</code> objects and <code>ADEdge</code>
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
     * @param inData the proposed user data of this <code>ADGraph</code>.
     * @exception NullPointerException if <code>inVertices</code> or
     * <code>inEdges</code> references are null entries.
     */
    public ADGraph(ADVertex[] inVertices, ADEdge[] inEdges, Object inData) {
	// Vertices and edges are added through the overridable add methods, so each vertex gets this
	// graph set as its graph.
	super(inVertices, inEdges, inData, ADVertex[].class, ADEdge[].class);
    }


    /**
     * Gets this <code>ADGraph</code>'s vertices.
     *
     * @return an array with all <code>ADVertex</code> objects in this
     * <code>ADGraph</code>.
     */
    public DVertex[] getVertices() {

        // The cast succeeds only because the array was built as an ADVertex[].
        return (DVertex[]) getAVertices();
    }


    /**
     * Gets this <code>ADGraph</code>'s edges.
     *
     * @return an array with all <code>ADEdge</code> objects in this
     * <code>ADGraph</code>.
     */
    public DEdge[] getEdges() {

        // The cast succeeds only because the array was built as an ADEdge[].
        return (DEdge[]) getAEdges();
    }


    /**
     * Adds a new vertex to this <code>AGraph</code>
     *
     * @param inVertex the new vertex to be added. 
     */
    protected void addAVertex(AVertex inVertex) {

        // setGraph runs even when the vertex was already present and the set ignored it. A vertex
        // added to a second graph ends up pointing at the later one.
        super.addAVertex(inVertex);

        ((ADVertex) inVertex).setGraph(this);       
    }
    

    /**
     * Adds a new vertex to this <code>ADGraph</code>
     *
     * @param inVertex the new vertex to be added. 
     */
    public void addVertex(ADVertex inVertex) {

        // This goes through addAVertex so the override above sets the vertex's graph.
        addAVertex(inVertex);
    }
    
    /**
     * Removes vertex from this <code>ADGraph</code>
     *
     * @param inVertex the vertex to be removed. 
     */
    public void removeVertex(ADVertex inVertex) {

        // assert: The edges incident on the vertex to be removed must
        // be removed prior to this method call.

        removeAVertex(inVertex);
    }

    /**
     * Adds a new edge to this <code>ADGraph</code>
     *
     * @param inEdge the new edge to be added. 
     */
    public void addEdge(ADEdge inEdge) {

        // A directed edge is registered only with its source vertex. Entering edges are not
        // stored; getEnteringEdges finds them by scanning. An edge equal to one already present,
        // meaning the same endpoints in the same direction, is ignored.
        addAEdge(inEdge);
    }
    

    /**
     * Removes edge from this <code>ADGraph</code>
     *
     * @param inEdge the edge to be removed. 
     */
    public void removeEdge(ADEdge inEdge) {

        // Matching is by equals. Any edge with the same endpoints removes the stored one, both
        // from the graph and from its source vertex.
        removeAEdge(inEdge);
    }
    
    
    /**
     * Gets the subset of this <code>ADGraph</code>'s edges entering
     * the given vertex.
     *
     * @param inVertex the vertex whose incoming edges are being
     * requested.
     * @return an array of all edges entering <tt>inVertex</tt>.
     * @see ADEdge
     */
    DEdge[] getEnteringEdges(ADVertex inVertex) {

        // This is a linear scan over every edge on each call, with nothing cached.
        Vector result = new Vector();

        // recall that mEdgesS is a protected member of AGraph        
        for (Iterator i = mEdgesS.iterator(); i.hasNext();) {

            DEdge edge  = (DEdge) i.next();

            // Every edge's destination must be non-null, or this throws NullPointerException.
            if (edge.getIncidentTo().equals(inVertex)) {

                result.addElement(edge);
            }
        }
        return (DEdge[]) CollectionUtil.mapClass(result, DEdge[].class);
    }
}

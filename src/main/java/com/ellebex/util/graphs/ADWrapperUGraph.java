package com.ellebex.util.graphs;

import java.util.Hashtable;

/**
 * A wrapper for undirected graphs.
 * The wrapper introduces a layer of indirection between the original
 * graph and its vertices and edges while retaining connectivity and
 * attaching the original vertex and edge objects to the new
 * vertex and edge objects.
 * <p>
 * Makes two directed edges from each edge in the original graph,
 * both carrying the original edge as data.
 *
 * If this wrapper is used right after creating the graph, then the
 * original vertex object can be retrieved using the
 * <tt>getUserData()</tt> on the new vertex.
 * The new vertex for an original vertex can be found with the
 * <tt>getVertex</tt> method.
 *
 * @see ADGraph
 * @see UGraph
 */ 

public class ADWrapperUGraph extends ADGraph {

    private Hashtable mMap;
    
    public ADWrapperUGraph(UGraph inGraph, Object inData) {

        super(inData);
        
        mMap = new Hashtable();

        UVertex[] vIn = inGraph.getVertices();
        for (int i=0 ;  i<vIn.length ;  i++) {
            ADVertex v = new ADVertex(vIn[i]);
            addVertex(v);
            // Keys are the original vertices, and the edge loop below looks them up.
            mMap.put(vIn[i], v);
        }

        UEdge[] e = inGraph.getEdges();
        for (int i=0; i<e.length ; i++) {
            // Every edge endpoint must be among the input's vertices, or the lookup yields null.
            ADVertex vLeft = getVertex(e[i].getIncidentOnLeft());
            ADVertex vRight = getVertex(e[i].getIncidentOnRight());
            // Each undirected edge becomes two directed edges, both carrying the original edge as
            // data.
            addEdge(new ADEdge(vLeft, vRight, e[i]));
            // The reverse edge is unequal to the first under ADEdge.equals, so both are kept. For
            // a self loop both are equal, so only one edge is added.
            addEdge(new ADEdge(vRight, vLeft, e[i]));
        }
    }

    public ADWrapperUGraph(UGraph inGraph) {

        this(inGraph, null);
    }
    
    /** gets the ADVertex in the wrapped graph that corresponds to
     *  <code>inVertex</code> in the input graph, or returns null if
     *  <code>inVertex</code> is not part of the input graph.
     */
    public ADVertex getVertex(UVertex inVertex) {
        
        return (ADVertex) mMap.get(inVertex);
    }
}

package com.ellebex.util.graphs;

import java.util.Hashtable;

/**
 * A wrapper that implements an undirected graph for a directed graph.
 * The wrapper introduces a layer of indirection between the original
 * graph and its vertices and edges while retaining connectivity and
 * attaching the original vertex and edge objects to the new vertex
 * and edge objects.
 * <p>
 * If this wrapper is used right after creating the graph, then the
 * original vertex object can be retrieved using the
 * <tt>getUserData()</tt> on the new vertex.  The new vertex for an
 * original vertex can be found with the <tt>getVertex</tt> method.
 * Self loops of the directed graph are left out.
 *
 * @see AUGraph
 * @see DGraph
 */
public class AUWrapperDGraph extends AUGraph {

    private Hashtable mMap;

    /**
     * Creates an undirected graph from the specified directed graph.
     *
     * @param inGraph the directed graph to be wrapped.
     * @param inData the proposed user data of this graph.
     */
    public AUWrapperDGraph(DGraph inGraph, Object inData) {

        super(inData);
        
        // The map must be filled before the edge loop, because getVertex reads it.
        mMap = new Hashtable();

        DVertex[] vIn = inGraph.getVertices();
        for (int i=0 ; i<vIn.length ; i++) {
            AUVertex v = new AUVertex(vIn[i]);
            // The original vertex becomes the new vertex's user data.
            addVertex(v);            
            mMap.put(vIn[i], v);      
        }

        DEdge[] e = inGraph.getEdges();
        for (int i=0 ; i<e.length ; i++) {
            // An endpoint missing from the input's vertex list yields null, and the equals call
            // below then throws NullPointerException.
            AUVertex vFrom = getVertex(e[i].getIncidentFrom());
            AUVertex vTo   = getVertex(e[i].getIncidentTo());
            // self loops are skipped
            if (!vFrom.equals(vTo)) {
                // Edges running both ways between the same pair are equal as AUEdges, so only the
                // first is kept, along with its data.
                addEdge( new AUEdge(vFrom,
                                    vTo,
                                    e[i]) );
            }
        }
    }

    /**
     * Creates an undirected graph from the specified directed graph.
     *
     * @param inGraph the directed graph to be wrapped.
     */
    public AUWrapperDGraph(DGraph inGraph) {
        this(inGraph, null);
    }
    
    /** gets the AUVertex in the wrapped graph that corresponds to
     *  <code>inVertex</code> in the input graph, or returns null if
     *  <code>inVertex</code> is not part of the input graph.
     */
    public AUVertex getVertex(DVertex inVertex) {
        
        return (AUVertex) mMap.get(inVertex);
    }
}

package com.ellebex.util.graphs;

import java.util.Hashtable;

/**
 * A wrapper for undirected graph.
 * The wrapper introduces a layer of indirection between the original
 * graph and its vertices and edges while retaining connectivity and
 * attaching the original vertex and edge objects to the new
 * vertex and edge objects.
 * <p>
 * If this wrapper is used right after creating the graph, then the
 * original vertex object can be retrieved using the
 * <tt>getUserData()</tt> on the new vertex.  The new vertex for an
 * original vertex can be found with the <tt>getVertex</tt> method.
 *
 * @see AUGraph
 * @see UGraph
 */ 
public class AUWrapperUGraph extends AUGraph {

    private Hashtable mMap;
    
    public AUWrapperUGraph(UGraph inGraph, Object inData) {
        super(inData);
        
        // The map must be filled before the edge loop, because getVertex reads it.
        mMap = new Hashtable();

        UVertex[] vIn = inGraph.getVertices();
        for (int i=0 ;  i<vIn.length ;  i++) {
            AUVertex v = new AUVertex(vIn[i]);
            addVertex(v);
            // Keys are the original vertices, so lookups depend on their equals and hashCode.
            mMap.put(vIn[i], v);
        }

        UEdge[] e = inGraph.getEdges();
        for (int i=0; i<e.length ; i++) {
            // Each edge keeps its left and right order and carries the original edge as data. An
            // endpoint missing from the input's vertex list yields a null vertex here.
            addEdge(new AUEdge(getVertex(e[i].getIncidentOnLeft()), 
                               getVertex(e[i].getIncidentOnRight()), 
                               e[i]));
        }
    }

    public AUWrapperUGraph(UGraph inGraph) {
        this(inGraph, null);
    }
    
    /** gets the AUVertex in the wrapped graph that corresponds to
     *  <code>inVertex</code> in the unwrapped graph, or returns null
     *  if <code>inVertex</code> is not part of the unwrapped graph.
     */
    public AUVertex getVertex(UVertex inVertex) {        
        return (AUVertex) mMap.get(inVertex);
    }
}

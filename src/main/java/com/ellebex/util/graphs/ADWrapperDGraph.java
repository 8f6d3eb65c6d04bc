package com.ellebex.util.graphs;

import java.util.Hashtable;

/**
 * A wrapper for directed graphs.
 * The wrapper introduces a layer of indirection between the original
 * graph and its vertices and edges while retaining connectivity and
 * attaching the original vertex and edge objects to the new
 * vertex and edge objects.
 * <p>
 * If this wrapper is used right after creating the graph, then the
 * original vertex object can be retrieved using the
 * <tt>getUserData()</tt> on the new vertex.
 * The new vertex for an original vertex can be found with the
 * <tt>getVertex</tt> method.
 *
 * @see DGraph
 */ 

public class ADWrapperDGraph extends ADGraph {

    private Hashtable mMap;
    
    public ADWrapperDGraph(DGraph inGraph, Object inData) {

        super(inData);
        
        // The map must be filled before the edge loop, because getVertex reads it.
        mMap = new Hashtable();

        DVertex[] vIn = inGraph.getVertices();
        for (int i=0 ; i<vIn.length ; i++) {
            // The original vertex becomes the new vertex's user data.
            ADVertex v = new ADVertex(vIn[i]);
            addVertex(v);            
            // Keys are the original vertices, so lookups depend on their equals and hashCode.
            mMap.put(vIn[i], v);      
        }

        DEdge[] e = inGraph.getEdges();
        for (int i=0 ; i<e.length ; i++) {
            // An endpoint missing from the input's vertex list yields null here. addEdge then
            // fails on the null source.
            addEdge(new ADEdge(getVertex(e[i].getIncidentFrom()),
                               getVertex(e[i].getIncidentTo()),
                               e[i]));
        }
    }
    
    public ADWrapperDGraph(DGraph inGraph) {

        this(inGraph, null);
    }


    /** gets the ADVertex in the wrapped graph that corresponds to
     *  <code>inVertex</code> in the input graph, or returns null if
     *  <code>inVertex</code> is not part of the input graph.
     */
    public ADVertex getVertex(DVertex inVertex) {
        
        return (ADVertex) mMap.get(inVertex);
    }


}

package com.ellebex.util.graphs;

import com.ellebex.util.DelayedCreator;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringUtil;

import java.util.HashSet;

/**
 * A graph consisting of a set of vertices and a set of edges.
 */

abstract class AGraph extends DataCarrier {

    /** The vertices of this graph as a set */
    protected HashSet mVerticesS = new HashSet();

    /** The edges of this graph as a set */
    protected HashSet mEdgesS = new HashSet();

    /** The vertices of this graph as an array */
    private DelayedCreator mVerticesA;

    /** The edges of this graph as an array */
    private DelayedCreator mEdgesA;


    /**
     * Protected constructor since only a package class may create
     * <tt>AGraph</tt> objects.
     */    
    protected AGraph(Object inData, final Class inVerticesClass,
                     final Class inEdgesClass) {

        super(inData);

        // The array views are built lazily from the sets. The array class fixes their runtime type
        // for the casts in subclasses.
        mVerticesA = new DelayedCreator() {
            protected Object create() {
                return CollectionUtil.mapClass(mVerticesS, inVerticesClass);
            }
        };

        mEdgesA = new DelayedCreator() {
            protected Object create() {
                return CollectionUtil.mapClass(mEdgesS, inEdgesClass);
            }
        };
    }


    /**
     * Protected constructor since only a package class may create
     * <tt>AGraph</tt> objects.
     *
     * @exception NullPointerException if <code>inVertices</code> or
     * <code>inEdges</code> references are null entries.
     */    
    protected AGraph(AVertex[] inVertices, AEdge[] inEdges, Object inData,
                     Class inVerticesClass, Class inEdgesClass) {

        this(inData, inVerticesClass, inEdgesClass);

        // Populate the graph with the input vertices and edges. Note
        // that this does not change the set of vertices and edges of
        // the graph significantly from the set given, since duplicate
        // entries are not allowed for Sets. 
        for (int i = 0; i < inVertices.length ; i++) {

            // Dispatches to the subclass override, which runs before subclass field initializers.
            // A null entry passes the set but then fails in the override or in getSource, giving
            // the documented NullPointerException.
            addAVertex(inVertices[i]);
        }

        for (int j = 0; j < inEdges.length; j++) {

            // Each edge is registered with its source vertex, whether or not that vertex is in the
            // array.
            addAEdge(inEdges[j]);
        }
    }


    /**
     * Gets this graph's vertices.
     *
     * @return an array with all <code>AVertex</code> objects in this
     * graph.
     */
    protected AVertex[] getAVertices() {

        return (AVertex[]) mVerticesA.getValue();
    }


    /**
     * Gets this graph's edges.
     *
     * @return an array with all <code>AEdge</code> objects in this
     * graph.
     */
    protected AEdge[] getAEdges() {

        return (AEdge[]) mEdgesA.getValue();
    }


    /**
     * Adds a new vertex to this <code>AGraph</code> without connecting
     * it to anything.
     *
     * @param inVertex vertex to be added if it is not already there.
     */
    protected void addAVertex(AVertex inVertex) {

        // The cached array is reset only when the set actually changes, so adding a duplicate
        // keeps it.
        if (!mVerticesS.add(inVertex)) { // assert: false if same
            return;
        }
        // else
        mVerticesA.reset();
    }


    /**
     * Removes a given vertex. Does nothing if the vertex is not a member.
     *
     * @param inVertex <code>AVertex</code> object to be removed.
     */
    protected void removeAVertex(AVertex inVertex) {

        // assert: All edges incident on this vertex have already been
        // removed (or the graph and vertex are to be discarded).
        if (!mVerticesS.remove(inVertex)) { 
            return;
        }
        // else
        mVerticesA.reset();
    }


    /**
     * Adds a new edge to this <code>AGraph</code> and registers it
     * with its source vertex.
     *
     * @param inEdge edge to be added if it is not already there.
     */
    protected void addAEdge(AEdge inEdge) {

        // Duplicates are judged by the edge class's equals. ADEdge matches by ordered endpoints;
        // AUEdge matches by endpoints in either order.
        if (!mEdgesS.add(inEdge)) { // assert: false if same
            return;
        }
        // else
        mEdgesA.reset();
        // The source vertex sees the edge only when the graph accepted it.
        inEdge.getSource().addAEdge(inEdge);
    }


    /**
     * Removes a given edge. Does nothing if the edge is not a member.
     *
     * @param inEdge <code>AEdge</code> object to be removed.
     */
    protected void removeAEdge(AEdge inEdge) {

        if (!mEdgesS.remove(inEdge)) { 
            return;
        }
        // else
        mEdgesA.reset();
        // Removal matches by equals, so the stored instance may differ from the argument.
        inEdge.getSource().removeAEdge(inEdge);
    }


    /**
     * Gets a string representation of this <code>AGraph</code> with
     * a complete list of all its elements.
     *
     * @return a String representing this <code>AGraph</code>.
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append(super.toString());
        buffer.append(StringUtil.LINE_SEPARATOR);
        buffer.append(CollectionUtil.toString(mVerticesS, "", ","));
        buffer.append(StringUtil.LINE_SEPARATOR);
        buffer.append(CollectionUtil.toString(mEdgesS, "", ";"));

        return buffer.toString();
    }
}

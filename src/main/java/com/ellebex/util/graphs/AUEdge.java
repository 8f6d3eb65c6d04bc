package com.ellebex.util.graphs;

import com.ellebex.util.ObjectUtil;

/**
 * An undirected edge in an undirected graph. Each <code>AUEdge</code>
 * connects one <code>AUVertex</code> with another
 * <code>AUVertex</code>.  Together the two end points define the
 * identity of the edge, regardless of which one is on the left and
 * which one is on the right.
 *
 * @see AUGraph
 * @see AUVertex
 */
public class AUEdge extends AEdge implements UEdge {

    
    /**
     * Constructs an <tt>AUEdge</tt> between two given
     * <code>AUVertex</code> objects with no user data.
     *
     * @param inLeft first <code>AUVertex</code> of this
     * <code>AUEdge</code>. 
     * @param inRight second <code>AUVertex</code> of this
     * <code>AUEdge</code>.
     */
    public AUEdge(AUVertex inLeft, AUVertex inRight) {

        // The edge gets null user data.
        this(inLeft, inRight, null);
    }


    /**
     * Constructs an <tt>AUEdge</tt> between two given
     * <code>AUVertex</code> objects with given data <code>inData</code>.
     *
     * @param inLeft first <code>AUVertex</code> of this
     * <code>AUEdge</code>. 
     * @param inRight second <code>AUVertex</code> of this
     * <code>AUEdge</code>.
     * @param inData the proposed user data of this <code>AUEdge</code>.
     */
    public AUEdge(AUVertex inLeft, AUVertex inRight, Object inData) {

        // Left is stored as the source and right as the destination. Only the getters for the two
        // sides depend on this order.
        super(inLeft, inRight, inData);
    }
    

    /**
     * Gets this <code>AUEdge</code>'s vertex on the left side of the
     * edge.
     *
     * @return this <code>AUEdge</code>'s vertex on the left side of the
     * edge.
     */
    public UVertex getIncidentOnLeft() {
        return (UVertex) getSource();
    }


    /**
     * Gets this <code>AUEdge</code>'s vertex on the right side of the
     * edge.
     *
     * @return this <code>AUEdge</code>'s vertex on the right side of the
     * edge.
     */
    public UVertex getIncidentOnRight() {
        return (UVertex) getDestination();
    }


    /**
     * Gets the graph this <code>AUEdge</code> is in.
     *
     * @return the graph this <code>AUEdge</code> is in.
     */
    public AUGraph getGraph() {
	// The graph is taken from the left vertex. It is null until that vertex has been added to an
	// AUGraph.
	return ((AUVertex) getSource()).getGraph();
    }


    /**
     * Checks for equality with another <code>AUEdge</code>.
     * <tt>other</tt> is equal to this <code>AUEdge</code> if and only
     * if they are the same instance, or when they are of the same
     * class and have the same endpoints, in either order.
     *
     * @param inOther the object to check against.
     * @return <tt>true</tt> if <tt>other</tt> represents the same
     * <code>AUEdge</code> as this <code>AUEdge</code>.
     */
    public boolean equals(Object inOther) {

        if (this == inOther) {
            // same instance
            return true;
        }
        else if (inOther!=null && getClass().equals(inOther.getClass())) {
            AUEdge other = (AUEdge) inOther;
            // && binds tighter than ||. This reads as (same left and same right) or (left and
            // right swapped).
            return
                // leftmost endpoint same
                ObjectUtil.equals(this.getIncidentOnLeft(),
                                  other.getIncidentOnLeft()) &&
                // rightmost endpoint same
                ObjectUtil.equals(this.getIncidentOnRight(),
                                  other.getIncidentOnRight()) ||
                // same endpoints, but swapped left and right
                ObjectUtil.equals(this.getIncidentOnLeft(),
                                  other.getIncidentOnRight()) &&
                ObjectUtil.equals(this.getIncidentOnRight(),
                                  other.getIncidentOnLeft());
        }
        else {
            // different class or other is null
            return false;
        }
    }

   
    /**
     * Gets the hash code for this <code>AUEdge</code>.
     *
     * @return the hash code for this <code>AUEdge</code>.
     */
    public int hashCode() {
        // Symmetric, so edges with swapped endpoints hash alike.
        return ObjectUtil.hashCode(getIncidentOnLeft()) +
               ObjectUtil.hashCode(getIncidentOnRight());
    }
}

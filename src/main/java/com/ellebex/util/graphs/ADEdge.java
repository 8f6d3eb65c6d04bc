package com.ellebex.util.graphs;

import com.ellebex.util.ObjectUtil;

/**
 * A directed edge in a directed graph.  Each <code>ADEdge</code> starts
 * at one <code>ADVertex</code> and ends at another <code>ADVertex</code>.
 * Together the two endpoints uniquely identify an edge within an
 * <code>ADGraph</code>.  Thus, two edges between the same pair of
 * vertices but in opposite directions are distinct.
 *
 * @see ADGraph
 * @see ADVertex
 */

public class ADEdge extends AEdge implements DEdge {

    /**
     * Constructs an <code>ADEdge</code> starting at the given
     * <code>inFrom</code> <code>ADVertex</code> and ending at the
     * given <code>inTo</code> <code>ADVertex</code>.
     *
     * @param inFrom the starting <code>ADVertex</code> of this
     * <code>ADEdge</code>.
     * @param inTo the ending <code>ADVertex</code> of this
     * <code>ADEdge</code>.
     */
    public ADEdge(ADVertex inFrom, ADVertex inTo) {
	// The edge gets null user data.
	this(inFrom, inTo, null);
    }


    /**
     * Constructs an <code>ADEdge</code> starting at the given
     * <code>inFrom</code> <code>ADVertex</code> and ending at the
     * given <code>inTo</code> <code>ADVertex</code> with the given
     * user data <code>inData</code>.
     *
     * @param inFrom the starting <code>ADVertex</code> of this
     * <code>ADEdge</code>.
     * @param inTo the ending <code>ADVertex</code> of this
     * <code>ADEdge</code>.
     * @param inData the proposed user data of this <code>ADEdge</code>.
     */
    public ADEdge(ADVertex inFrom, ADVertex inTo, Object inData) {
	super(inFrom, inTo, inData);
    }

    
    /**
     * Gets this <code>ADEdge</code>'s starting <code>DVertex</code>.
     *
     * @return this <code>ADEdge</code>'s starting <code>DVertex</code>.
     */
    public DVertex getIncidentFrom() {
        // This cast holds because the constructors accept only ADVertex endpoints, and ADVertex
        // implements DVertex.
        return (DVertex) getSource();
    }


    /**
     * Gets this <code>ADEdge</code>'s ending <code>DVertex</code>.
     *
     * @return this <code>ADEdge</code>'s ending <code>DVertex</code>.
     */
    public DVertex getIncidentTo() {
        return (DVertex) getDestination();
    }


    /**
     * Gets the graph this <code>ADEdge</code> is in.
     *
     * @return the graph this <code>ADEdge</code> is in.
     */
    public ADGraph getGraph() {
	// The graph is read from the source vertex. It is null until that vertex has been added to an
	// ADGraph.
	return ((ADVertex) getSource()).getGraph();
    }


    /**
     * Checks for equality with another <code>ADEdge</code>.
     * <tt>other</tt> is equal to this <code>ADEdge</code> if and only
     * if they are the same instance, or when they are of the same
     * class and have the same starting and ending endpoints.
     *
     * @param inOther the object to check against.
     * @return <tt>true</tt> if <tt>other</tt> represents the same
     * <code>ADEdge</code> as this <code>ADEdge</code>.
     */
    public boolean equals(Object inOther) {

        // User data plays no part in equality; only class and endpoints count.
        if (this == inOther) {
            // same instance
            return true;
        }
        else if (inOther==null || !getClass().equals(inOther.getClass())) {
            // different class or other is null
            return false;
        }
        else {
            // Direction matters, so an edge (a,b) never equals an edge (b,a). The class must match
            // exactly, so a subclass edge never equals a plain ADEdge.
            ADEdge other = (ADEdge) inOther;
            return
                ObjectUtil.equals(this.getSource(),      other.getSource()) &&
                ObjectUtil.equals(this.getDestination(), other.getDestination());

        }
    }

   
    /**
     * Gets the hash code for this <code>ADEdge</code>.
     *
     * @return the hash code for this <code>ADEdge</code>.
     */
    public int hashCode() {
        // The sum is symmetric, so (a,b) and (b,a) get the same hash even though they are unequal.
        // This costs only a collision. Overflow simply wraps.
        return ObjectUtil.hashCode(getSource()) + 
               ObjectUtil.hashCode(getDestination());
    }
}

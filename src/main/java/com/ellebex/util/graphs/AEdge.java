package com.ellebex.util.graphs;

/**
 * An edge in an <code>AGraph</code>.
 *
 * @see AGraph
 */

abstract class AEdge extends DataCarrier {

    /**
     * Endpoints are set only in the constructor and never change. This keeps equals and hashCode
     * stable while the edge sits in hash sets.
     */
    private AVertex mSrc;
    private AVertex mDst;


    /**
     * Protected constructor since only a package class may create
     * <tt>AEdge</tt> objects.
     */    
    protected AEdge(AVertex inSrc, AVertex inDst, Object inData) {

        // The endpoints are not checked here; null endpoints are accepted.
        super(inData);

        mSrc = inSrc;
        mDst = inDst;
    }
 
    
    /**
     * Gets this <code>AEdge</code>'s source vertex.
     *
     * @return this <code>AEdge</code>'s source vertex.
     */
    AVertex getSource() {

        return mSrc;
    }


    /**
     * Gets this <code>AEdge</code>'s destination vertex.
     *
     * @return this <code>AEdge</code>'s destination vertex.
     */
    AVertex getDestination() {

        return mDst;
    }


    /**
     * Gets a string representation of this <code>AEdge</code>
     * with its source and destination vertices.
     *
     * @return a string representation of this <code>AEdge</code>.
     */
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append('(');
        buffer.append(super.toString());
        buffer.append(':');
        // Both endpoints must be non-null, or this throws NullPointerException.
        buffer.append(getSource().toString());
        buffer.append(',');
        buffer.append(getDestination().toString());
        buffer.append(')');

        return buffer.toString();
    }
}

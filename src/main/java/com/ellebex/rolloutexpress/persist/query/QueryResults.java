package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.PersistentBean;

import java.util.Vector;

/**
 * Container for holding results of a query.  Used primarily to
 * aid in returning results as an array in client API methods.
 *
 */
public class QueryResults
{
    /** vector containing the objects. */
    private Vector mObjects = new Vector();
    /** Index used for iteration over the list. */
    int mNextObjectIndex = 0;

    /**
     * Create a QueryResults object.  Default constructor, but out of the
     * way.
     */
    QueryResults() {}

    /**
     * Appends to the end of the list of results.
     *
     * @param inObject The object to append
     */
    void add(PersistentBean inObject)
    {
        // Adding after iteration reached the end makes hasNext true again for the new object.
        mObjects.add(inObject);
    }

    /**
     * Resets the query results iterator index to the start of the list.
     */
    void reset()
    {
        // Rewinds only the cursor; the stored objects stay.
        mNextObjectIndex = 0;
    }

    /**
     * Returns the size of the results list.
     *
     * @return the size of the results list.
     */
    public int getSize()
    {
        return mObjects.size();
    }

    /**
     * Simple iterator implementation which returns all of the objects in this
     * holder in insertion order from the start.  It begins with the first
     * object inserted and proceeds towards the last inserted.
     *
     * @return the next object or, if it is finished, null.
     */
    public PersistentBean next()
    {
        PersistentBean outObject = null;
        if (hasNext()) {
            // Returns null at the end instead of throwing. A stored null element therefore looks
            // the same as the end.
            outObject = (PersistentBean)mObjects.get(mNextObjectIndex++);
        }
        return outObject;
    }

    /**
     * Checks whether there are any more objects.
     *
     * @return true if there are more objects to return
     */
    public boolean hasNext()
    {
        // There is a single shared cursor, so two readers of one instance advance each other.
        return mNextObjectIndex < mObjects.size();
    }
}

/*
 * Abstract persistent bean for a graph link: subclasses supply the ancestor and descendant object
 * IDs, and this class holds the path count between them.
 */
package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;

/**
 * Generic class that represents the information that GraphLinkManagers
 * need.
 */
public abstract class GraphLink extends PersistentBean
{
    private int mPathCount;

    public GraphLink()
    {
    }

    public abstract ObjectID getAncestorObjectID();
    public abstract ObjectID getDescendantObjectID();

    public int getPathCount()
    {
        return mPathCount;
    }

    /**
     * Private, so neither subclasses nor callers can set the count directly.
     */
    private void setPathCount( int count )
    {
        mPathCount = count;
    }

}

package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;

import java.util.Collection;
import java.util.Iterator;

/**
 * Generic class that represents the information that LinkManagers
 * need.
 */
public abstract class Link extends PersistentBean
{
    public Link()
    {
    }

    public abstract ObjectID getParentObjectID();
    public abstract ObjectID getChildObjectID();


    /**********************************************************************
     *
     * Non-persistent utility methods
     *
     *********************************************************************/

    /**
     * Inserts into <code>toCol</code> all the child IDs in all the links in
     * <code>linkCol</code>.
     *
     * @param toCol  A collection of {@link ObjectID}s.
     * @param linkCol  A collection of {@link Link}s.
     */
    public static void addChildIDs( Collection toCol, Collection linkCol )
    {
        // A null link collection adds nothing; toCol must be non-null whenever links are present.
        if ( linkCol == null )
        {
            return;
        }

        Iterator links = linkCol.iterator();
        while ( links.hasNext() )
        {
            // Every element must be a Link, or the cast throws ClassCastException. Whether
            // repeated IDs are kept depends on toCol.
            Link link = (Link)links.next();
            toCol.add( link.getChildObjectID() );
        }
    }


    /**
     * Inserts into <code>toCol</code> all the parent IDs in all the links in
     * <code>linkCol</code>.
     *
     * @param toCol  A collection of {@link ObjectID}s.
     * @param linkCol  A collection of {@link Link}s.
     */
    public static void addParentIDs( Collection toCol, Collection linkCol )
    {
        if ( linkCol == null )
        {
            return;
        }

        Iterator links = linkCol.iterator();
        while ( links.hasNext() )
        {
            Link link = (Link)links.next();
            toCol.add( link.getParentObjectID() );
        }
    }


}

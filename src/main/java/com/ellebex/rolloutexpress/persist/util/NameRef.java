package com.ellebex.rolloutexpress.persist.util;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.util.collections.TypedSet;

/**
 * Represents the case where we want to lookup an object that doesn't have a
 * persistent ID.
 *
 */

public abstract class NameRef extends PersistentBean
{

    private String mChildName;
    private String mChildPath;


    /**
     * A null here makes parentIDSet add a null entry for each NameRef that does not override this.
     */
    public ObjectID getParentObjectID()
    {
        // By default, the parent is null.  We allow subclasses to override,
        // as needed
        return null;
    }

    /**********************************************************************
     *
     * Getters and setters
     *
     *********************************************************************/

    public String getChildName()
    {
        return mChildName;
    }

    protected void setChildName( String name )
    {
        mChildName = name;
    }

    public String getChildPath()
    {
        return mChildPath;
    }

    protected void setChildPath( String path )
    {
        mChildPath = path;
    }


    /**********************************************************************
     *
     * Non-persistent utility methods
     *
     *********************************************************************/


    /**
     * Clears the given set and fills it with the parent ObjectIDs of all
     * NameRefs passed in.
     */
    public static void parentIDSet( NameRef[] nrs, TypedSet idSet )
    {
        // start with empty set
        idSet.clear();

        for ( int i = 0; i < nrs.length; i++ )
        {
            // Every element of nrs must be non-null.
            idSet.add( nrs[ i ].getParentObjectID() );
        }
    }

}

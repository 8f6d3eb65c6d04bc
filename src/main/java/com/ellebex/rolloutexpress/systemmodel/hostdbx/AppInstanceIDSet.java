package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * An expandable set of AppInstanceIDs.
 *
 */
public class AppInstanceIDSet
    extends TypedSet
{

    //======================================================================
    //
    // Constructors
    //
    //----------------------------------------------------------------------

    /**
     * Create a new, empty <code>AppInstanceIDSet</code>.
     */
    public AppInstanceIDSet()
    {
        super();
    }

    /**
     * Create a new <code>AppInstanceIDSet</code> containing all elements
     * in the given <code>Collection</code>.
     *
     * @param c a <code>Collection</code> of AppInstanceIDs with which to
     *          initialize this <code>TypedSet</code>.
     *
     * @throws ClassCastException if <code>c</code> contains an object
     *          which is not an AppInstanceID.
     */
    public AppInstanceIDSet(Collection c)
    {
        super();
        addAll(c);
    }

    //======================================================================
    //
    // Standard Methods
    //
    //----------------------------------------------------------------------

    /**
     * Return an array of the AppInstanceIDs in this set.  A type-safe
     * version may be fetched via a call to <code>toIDArray</code>.
     *
     * @return an <code>Object[]</code> containing all of the AppInstanceIDs
     *          in this set.
     *
     * @see #toIDArray
     */
    public Object[] toArray()
    {
        // Even the untyped call returns an AppInstanceID[], so callers may cast the result.
        return toIDArray();
    }

    //======================================================================
    //
    // Extended Methods
    //
    //----------------------------------------------------------------------

    /**
     * A single empty AppInstanceID array instance used for all calls to
     * {@link #toIDArray}.  Note that the actual array will not be returned.
     * Instead, this array is used to determine the component type of the
     * output, and a new array will be allocated based on this information.
     *
     * @see #toIDArray
     */
    private static final AppInstanceID[] EMPTY_ARR = new AppInstanceID[ 0 ];

    /**
     * Returns a typed AppInstanceID[] containing the AppInstanceIDs of this set.
     *
     * @return the resulting typed AppInstanceID[].
     */
    public AppInstanceID[] toIDArray()
    {
        // A zero-length array can hold nothing, so one shared instance serves all calls. For an
        // empty set this same array may be what comes back, which is harmless.
        return toIDArray(EMPTY_ARR);
    }

    /**
     * Returns a typed AppInstanceID[] containing the AppInstanceIDs of this set,
     * using the given array or one of its component type.
     *
     * @return the resulting typed AppInstanceID[].
     */
    public AppInstanceID[] toIDArray (AppInstanceID[] arr)
    {
        // Under the Collection.toArray contract, arr is filled and returned if it is large enough.
        // Otherwise a new array of its runtime type is made, so the cast holds.
        return (AppInstanceID[])(super.toArray( arr ));
    }

    /**
     * To be called before any new element is added.
     * Ensure that the new element is a non-null <code>AppInstanceID</code>.
     *
     * @throws ClassCastException if the new element is not as expected.
     * @throws NullPointerException if the new element is null.
     */
    protected void checkElement (Object obj)
    {
        // The cast is the type check: any other type fails here with ClassCastException. null
        // passes a cast, hence the explicit test below.
        AppInstanceID id = (AppInstanceID)obj;
        if (id == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Returns a query that bulk loads the settings for all
     * AppInstances in this set.
     */
    public MultiAppInstanceQuery getByIDsQuery()
    {
        // The query is built from the IDs present at call time. Later changes to the set do not
        // reach it.
        return MultiAppInstanceQuery.byIDs(toIDArray());
    }

}

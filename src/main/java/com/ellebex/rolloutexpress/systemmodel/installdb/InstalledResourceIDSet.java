package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Summary:
 *
 * A List of InstalledResourceIDs.
 * Usually only used to resolve IDs.
 *
 */
public class InstalledResourceIDSet extends TypedSet
                                 implements IDResolvingTypedSet

{
    public InstalledResourceIDSet() { super(); }
    public InstalledResourceIDSet(Collection c) { super(); addAll(c); }

    /**
     * Returns an array of all InstalledResourceIDs in this Collection
     * @return
     *      An array of all InstalledResourceIDs in this Collection.
     */
    public Object[] toArray() { return toIDArray(); }

    /**
     * A shared zero-length array, so each toIDArray call gets a new array of the set's size typed
     * InstalledResourceID[], which the cast below relies on.
     */
    private static final InstalledResourceID[] EMPTY_ARR = new InstalledResourceID[0];

    /**
     * Returns an array of all <code>InstalledResourceID</code>'s in this Collection.
     * @return
     *      An array of all <code>InstalledResourceID</code>'s in this Collection.
     */
    public InstalledResourceID[] toIDArray() { return toIDArray(EMPTY_ARR); }

    /**
     * Returns an array of all InstalledResourceIDs in this Collection.
     * @param
     *      arr the InstalledResourceID array to return if it is large enough.
     * @return
     *      An array of all InstalledResourceIDs in this Collection.
     */
    public InstalledResourceID[] toIDArray(InstalledResourceID[] arr)
    { return (InstalledResourceID[]) super.toArray(arr); }

    /**
     * @param
     *      obj the obj to see if is an InstalledResourceID.
     * @throws
     *      ClassCastException if <code>obj</code> is not an instance
     *      of <code>InstalledResourceID</code>.
     */
    protected void checkElement(Object obj)
    {
        // The cast rejects any element that is not an InstalledResourceID; null passes a cast,
        // hence the explicit check.
        InstalledResourceID id = (InstalledResourceID) obj;
        if (id == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * Builds one query that selects the resources for every ID in the set.
     */
    public MultiSelectableObjectQuery resolveIDs()
    {
        return (MultiInstalledResourceQuery
                    .byIDs(toIDArray()));
    }

}

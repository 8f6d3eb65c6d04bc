package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.util.collections.TypedSet;

import java.util.Collection;

/**
 * Represents a <code>Set</code> of {@link FolderID}.
 *
 * @see		FolderID
 */
public class FolderIDSet extends TypedSet implements IDResolvingTypedSet
{
    /**
     * Creates an empty {@code FolderIDSet}.
     */
    public FolderIDSet()
    {
    }

    /**
     * Creates a new {@code FolderIDSet} containing the elements of
     * the specified <code>Collection</code>.
     *
     * @param	inCollection	Collection of initial {@link FolderID} to add
     */
    public FolderIDSet(Collection inCollection)
    {
	addAll(inCollection);
    }

    public Object[] toArray()
    {
	// Returns a FolderID[], so callers may cast the result.
	return toIDArray();
    }

    /**
     * Being empty, it is never filled. Under Collection.toArray rules a new FolderID[] of the
     * set's size is returned.
     */
    private static final FolderID[] EMPTY_ARR = new FolderID[0];

    /**
     * Returns a new {@link FolderID} array containing all of the elements
     * in this <tt>FolderIDSet</tt>.
     */
    public FolderID[] toIDArray()
    {
        return toIDArray(EMPTY_ARR);
    }

    /**
     * Returns a {@link FolderID} array containing all of the elements
     * in this set, using the specified array if the set fits in it.
     *
     * @see #toIDArray()
     */
    public FolderID[] toIDArray(FolderID[] arr)
    {
	return (FolderID[])super.toArray(arr);
    }

    public MultiFolderQuery getByIDsQuery()
    {
	// Resolves every ID in the set in one multi-folder query.
	return MultiFolderQuery.byIDs(toIDArray());
    }

    public MultiSelectableObjectQuery resolveIDs()
    {
	return getByIDsQuery();
    }

    /**
     * This method ensures that only elements of the correct type can be
     * inserted into this set.  All insertion or possible insertion methods
     * (both unsafe and safe) should call it before inserting any elements
     * to the set.
     *
     * @param	obj	An object to possibly insert to this set.
     * @exception java.lang.ClassCastException Thrown when obj is not of
     * the correct type.
     * @exception java.lang.NullPointerException Thrown when obj is null.
     */
    protected void checkElement(Object obj)
    {
	// A wrong type fails on this cast with ClassCastException. Null passes the cast, so it is
	// rejected explicitly.
	FolderID _obj = (FolderID)obj;
        if(_obj == null) {
            throw new NullPointerException();
        }
   }
}

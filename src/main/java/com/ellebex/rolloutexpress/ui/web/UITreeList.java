package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.collections.TypedList;

import java.util.Collection;

/**
* Type-safe java.util.List implementation for class UITree.
*/
public class UITreeList extends TypedList {

    /**
     * A shared zero-length array gives toArray its runtime type UITree[]. Any nonempty list gets a
     * new array.
     */
    private static final UITree[] EMPTY_ARR = new UITree[0];


    //constructors

    public UITreeList() {
        super();
    }

    public UITreeList(Collection c) {
        super();
        addAll(c);
    }



    //pass-through API to TypedList


    /**
     * Returns an array containing all of the elements in this list in the
     * correct order.
     *
     * @return a <code>UITree</code> array containing all of the elements
     *         in this list in the correct order.
     */
    public Object[] toArray() {
        // Overridden so the result is a UITree[] that callers can cast.
        return toUITreeArray();
    }

    /**
     * Returns an array containing all of the elements in this list in the
     * correct order.
     *
     * @return an array containing the elements of the list.
     */
    public UITree[] toUITreeArray() {
        return toUITreeArray(EMPTY_ARR);
    }

    /**
     * Returns an array containing all of the elements in this list in the
     * correct order.  If this list fits in the specified array, it is
     * returned therein.  Otherwise, a new array is allocated with the
     * runtime type of the specified array and the size of this list.<p>
     *
     * If the list fits in the specified array with room to spare (i.e., the
     * array has more elements than the list contains), the element in the
     * array immediately following the end of the collection is set to
     * <tt>null</tt>.  This is useful in determining the length of the list
     * <i>only</i> if the caller knows that the list does not contain any
     * null elements.
     *
     * @param arr the array into which the elements of the list are to
     *  be stored, if it is big enough; otherwise, a new array of the same
     *  runtime type is allocated for this purpose.
     *
     * @return an array containing the elements of the list.
     *
     * @throws NullPointerException if the specified array is null.
     * @throws ArrayStoreException if the runtime type of arr is not a
     *  supertype of the runtime type of every element in this list.
     */
    public UITree[] toUITreeArray(UITree[] arr) {
        return (UITree[]) super.toArray(arr);
    }





    //overrides from TypedList

    protected void checkElement(Object obj) {
        // Non-UITree objects fail the cast with ClassCastException. Null passes the cast and is
        // then rejected with NullPointerException.
        UITree uit = (UITree) obj;
        if (uit == null)
            throw new NullPointerException();
    }

}

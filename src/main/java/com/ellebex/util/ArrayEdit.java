package com.ellebex.util;

import java.lang.reflect.Array;

/**
* Routines for removing and adding from arrays.
*/
public class ArrayEdit
{
    /**
     * concatenates the element onto the end of the array,
     * unless it already exists in the array.
     * returns null if the array is null.
     */
    public static Object[] add(Object arr[], Object element)
    {
        if (arr == null)
            return null;
        // When the element is already present, the same array instance is returned rather than a
        // copy.
        if (contains(arr, element))
            return arr;

        // The copy keeps arr's runtime component type, so a String[] passed in comes back as a
        // String[]. The input array itself is not modified.
        Object[] newArr = newTypedArray(arr, arr.length+1);
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        arr = newArr;
        arr[arr.length-1] = element;

        return arr;
    }

    /**
     * concatenates the element onto the beginning of the array
     * unless allowDuplicate is false and it already exists in
     * the array.  a null array yields a new array holding only the element.
     */
     public static Object[] prepend(Object[] inArray, Object inElement, boolean inAllowDuplicate)
     {
        if (inArray == null)
            return new Object[]{inElement};

        if (!inAllowDuplicate && contains(inArray, inElement))
            return inArray;

        Object[] newArr = newTypedArray(inArray, inArray.length + 1);
        System.arraycopy(inArray, 0, newArr, 1, inArray.length);
        inArray = newArr;
        inArray[0] = inElement;

        return inArray;
    }

    /**
    * adds only the elements that are not currently in the array.
    * this method will return the original array (not a copy) if
    * elementsToAdd is null.  a null array will return a null
    * array.
    */
    public static Object[] addMultiple(Object arr[], Object[] elementsToAdd)
    {
        if (elementsToAdd == null)
            return arr;
        if (arr == null)
            return null;

        // The first pass counts the new elements so the result is sized exactly. Only membership
        // in arr is checked, so a value listed twice in elementsToAdd and absent from arr is added
        // twice.
        boolean[] useElement = new boolean[elementsToAdd.length];
        int newLength = 0;
        for (int i=0; i < elementsToAdd.length; i++)
        {
            if (contains(arr, elementsToAdd[i]))
                useElement[i] = false;
            else
            {
                useElement[i] = true;
                newLength++;
            }
        }

        int addedIndex = 0;
        Object[] newArr = newTypedArray(arr, arr.length + newLength);
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        addedIndex = arr.length;
        for (int i=0; i < elementsToAdd.length; i++)
        {
            if (useElement[i] == false)
                continue;
            newArr[addedIndex] = elementsToAdd[i];
            addedIndex++;
        }
        arr = newArr;

        return arr;
    }

    /**
     * Removes the first element found equal to element from the
     * array.  If not found the array is returned unchanged.
     */
    public static Object[] remove(Object arr[], Object element)
    {
        if (arr == null)
            return null;

        // Only the first match is removed; a later equal element stays.
        int index = -1;
        for (int i=0; i < arr.length; i++)
        {
            if (arr[i].equals(element))
            {
                index = i;
                arr = removeElementAt(arr, index);
                break;
            }
        }
        return arr;
    }

    /**
     * Creates a new array which is the equal to the passed in arr
     * with the index'th element removed from it.
     */
    public static Object[] removeElementAt(Object arr[], int index)
    {
        // index must lie in 0..length-1 of a non-empty array. Example: length 4 and index 1 give a
        // length-3 array built from arr[0] and arr[2..3]. The second copy moves newArr.length -
        // index = 2 elements.
        Object[] newArr = newTypedArray(arr, arr.length-1);
        System.arraycopy(arr, 0, newArr, 0, index);
        System.arraycopy(arr, index+1, newArr, index, newArr.length-index);
        return newArr;
    }

    /**
    * removes all elements in elementsToRemove from arr.
    * if any element is not found in arr then no error will
    * be thrown.
    */
    public static Object[] removeMultiple(Object[] arr, Object[] elementsToRemove)
    {
        if (elementsToRemove == null)
            return arr;

        // Each entry removes at most one occurrence, and every removal builds a new array.
        for (int i=0; i < elementsToRemove.length; i++)
            arr = remove(arr, elementsToRemove[i]);

        return arr;
    }

    /**
     * returns true if the specified element equals any element in
     * the array.
     */
    public static boolean contains(Object arr[], Object element)
    {
        if (arr == null)
            return false;

        for (int i=0; i < arr.length; i++)
            if (arr[i].equals(element))
                return true;
        return false;
    }

    public static Object[] newTypedArray(Object[] inOriginal, int inSize)
    {
        // Reflection keeps the original's element type, so storing a value of another type into
        // the result throws ArrayStoreException.
        return (Object[])Array.newInstance(inOriginal.getClass().getComponentType(), inSize);
    }
}

package com.ellebex.util.collections;

import java.util.Enumeration;

/**
 * Compares two collections -- each of which
 * may either implement <tt>java.util.Collection</tt>,
 * implement the <tt>java.util.Enumeration</tt> interface,
 * or be a regular Java array.
 *
 * <P>The equality test used is actually based on
 * custom equality tests using <tt>Object.equals</tt>;
 * however, unlike <tt>Object.equals</tt>, these methods
 * allow comparisons between arrays and collection
 * classes.  Furthermore, this definition is
 * customized/optimized such that if any of these
 * collections (or their sub-collections) contain
 * <tt>null</tt> elements, these will not throw an
 * exception -- only the null element will count as
 * equivalent to another null element.
 *
 * <P>Arrays/collections that contain themselves as one of their
 * elements are not handled and can cause an endless recursion.
 */
public final class Compare {
    /**
     * Thrown by the private listeners to abort a comparison at the first difference; the boolean
     * tests catch it and return false.
     */
    private static class MismatchException extends RuntimeException {
        MismatchException() {
        }
    }

    private Compare() {
    }

    /**
     * Nulls are handled before any method call, so null equals only null. Two enumerables, for
     * example an int[] and a List, are compared element by element and always in order. Otherwise
     * o1.equals(o2) decides.
     */
    private static boolean isElementEqual(Object o1, Object o2) {
        if (o1 == null)
            return (o2 == null);
        else if (o2 == null)
            return (false);
        else if (CollectionUtil.isEnumerable(o1) && CollectionUtil.isEnumerable(o2))
            return (isEqual(o1, o2));
        else
            return (o1.equals(o2));
    }

    /**
     * Any difference aborts, so reaching the end means equal length and equal elements.
     */
    private static class EqualityListener implements OrderedListener {
        public void match(Object o1, Object o2, int i) {
        }

        public void mismatch(Object o1, Object o2, int i) {
            throw new MismatchException();
        }

        public void missing1(Object o2, int i2) {
            throw new MismatchException();
        }

        public void missing2(Object o1, int i1) {
            throw new MismatchException();
        }
    }

    /**
     * Every c1 element must pair with a distinct c2 element, and no c2 element may be left over.
     */
    private static class PermutationListener implements UnorderedListener {
        public void match(Object o1, int i1, Object o2, int i2) {
        }

        public void missing1(Object o2, int i2) {
            throw new MismatchException();
        }

        public void missing2(Object o1, int i1) {
            throw new MismatchException();
        }
    }

    /**
     * Extra elements in c2 are allowed because missing1 does nothing. A differing element, or an
     * extra element in c1, fails.
     */
    private static class PrefixListener implements OrderedListener {
        public void match(Object o1, Object o2, int i) {
        }

        public void mismatch(Object o1, Object o2, int i) {
            throw new MismatchException();
        }

        public void missing1(Object o2, int i2) {
        }

        public void missing2(Object o1, int i1) {
            throw new MismatchException();
        }
    }

    /**
     * The listeners hold no state, so one shared instance serves every call.
     */
    private static final EqualityListener EQUALITY_LISTENER = new EqualityListener();
    private static final PermutationListener PERMUTATION_LISTENER = new PermutationListener();
    private static final PrefixListener PREFIX_LISTENER = new PrefixListener();
    /**
     * A null collection is compared as this empty array, so null behaves like an empty collection.
     */
    private static final Object[] EMPTY = new Object[0];

    /**
     * Compare the two collections element by element in order,
     * reporting matches, mismatches and extra elements to the listener.
     * A <tt>null</tt> collection is treated as empty.
     *
     * <p>Elements which are not both enumerable are compared using their
     * equals method.  Note that this definition is customized/optimized such that
     * if the objects (or their subobjects) contain
     * <tt>null</tt> elements, these will not throw an
     * exception -- only the null element will count as
     * equivalent to another null element.
     *
     */
    public static void compareOrdered(Object c1, Object c2, OrderedListener l) {
        if (c1 == null)
            c1 = EMPTY;
        if (c2 == null)
            c2 = EMPTY;
        // Enumeration arguments are consumed by the comparison.
        Enumeration e1 = CollectionUtil.getEnumeration(c1);
        Enumeration e2 = CollectionUtil.getEnumeration(c2);
        int i = 0;
        while (e1.hasMoreElements() && e2.hasMoreElements()) {
            Object el1 = e1.nextElement();
            Object el2 = e2.nextElement();
            if (isElementEqual(el1, el2)) {
                l.match(el1, el2, i);
            } else {
                l.mismatch(el1, el2, i);
            }
            ++i;
        }
        // At most one of these two loops runs, and indexes continue past the shared length:
        // lengths 3 and 5 give missing1 at indexes 3 and 4.
        while (e1.hasMoreElements()) {
            l.missing2(e1.nextElement(), i++);
        }
        while (e2.hasMoreElements()) {
            l.missing1(e2.nextElement(), i++);
        }
    }

    /**
     * Pairing is greedy: each c1 element takes the first unused equal element of c2. For c1 [x, x]
     * and c2 [x], the first x matches index 0 and the second is reported to missing2. Work grows
     * with the product of the sizes. c2 is enumerated again for every c1 element, so it must be a
     * Collection or an array; an Enumeration would be exhausted by getSize.
     */
    public static void compareUnordered(Object c1, Object c2, UnorderedListener l) {
        if (c1 == null) {
            c1 = EMPTY;
        }
        if (c2 == null) {
            c2 = EMPTY;
        }
        int size2 = CollectionUtil.getSize(c2);
        // Marks c2 positions already paired, so duplicates are matched one for one.
        boolean[] used = new boolean[size2];
        int i1 = 0;
        for (Enumeration e1 = CollectionUtil.getEnumeration(c1); e1.hasMoreElements();) {
            Object el1 = e1.nextElement();
            int i2 = 0;
            for (Enumeration e2 = CollectionUtil.getEnumeration(c2); e2.hasMoreElements();) {
                Object el2 = e2.nextElement();
                if (!used[i2] && isElementEqual(el1, el2)) {
                    used[i2] = true;
                    l.match(el1, i1, el2, i2);
                    break;
                }
                ++i2;
            }
            // The inner loop ran to the end without a break, so no unused equal element exists.
            if (i2 == size2) {
                l.missing2(el1, i1);
            }
            ++i1;
        }
        // Every c2 element left unmarked is reported with its own c2 index.
        int i2 = 0;
        for (Enumeration e2 = CollectionUtil.getEnumeration(c2); e2.hasMoreElements();) {
            Object el2 = e2.nextElement();
            if (!used[i2]) {
                l.missing1(el2, i2);
            }
            ++i2;
        }
    }

    /**
     * Test the two collections for ordered equality.
     *
     * <p>Elements which are not both enumerable are compared using their
     * equals method.  Note that this definition is customized/optimized such that
     * if the objects (or their subobjects) contain
     * <tt>null</tt> elements, these will not throw an
     * exception -- only the null element will count as
     * equivalent to another null element.
     * 
     * <p>This method is implemented using an efficient short-circuit version of 
     * {@link #compareOrdered}, which skips the comparisons of all remaining 
     * elements once a mismatched element is found.
     * 
     * @param c1 The first collection.
     * @param c2 The second collection.
     * 
     * @return <tt>true</tt> iff both objects are equivalently ordered.
     * 
     * @see #isPermutation
     * @see #isPrefix
     */
    public static boolean isEqual(Object c1, Object c2) {
        // Returns false for differing lengths as well as differing elements; null equals an empty
        // collection.
        try {
            compareOrdered(c1, c2, EQUALITY_LISTENER);

            return (true);
        } catch (MismatchException ex) {
            return (false);
        }
    }

    /**
     * Test the two collections for unordered equality.  Elements which are not both
     * enumerable are compared using their equals method.  Note that this definition
     * is customized/optimized such that if the objects (or their subobjects) contain
     * <tt>null</tt> elements, these will not throw an
     * exception -- only the null element will count as
     * equivalent to another null element.
     * 
     * This method is implemented using an efficient short-circuit version of 
     * {@link #compareUnordered}, which skips the comparisons of all remaining 
     * elements once a mismatched element is found.
     * 
     * @see #compareUnordered
     * @see #isEqual
     * @see #isPrefix
     */
    public static boolean isPermutation(Object c1, Object c2) {
        try {
            compareUnordered(c1, c2, PERMUTATION_LISTENER);

            return (true);
        } catch (MismatchException ex) {
            return (false);
        }
    }

    /**
     * Test whether <tt>c1</tt> is a prefix of <tt>c2</tt>, i.e.
     * <tt>c2.startsWith(c1)</tt> (by definition of {@link #isEqual}).
     * 
     * This method follows the same rules and is implemented similarly
     * to {@link #isEqual}, but only requires a match while c1 has elements.
     * 
     * This method is implemented using an efficient short-circuit version 
     * of {@link #compareOrdered}, which skips the comparisons of all remaining 
     * elements once a mismatched element is found.
     * 
     * @see #isEqual
     */
    public static boolean isPrefix(Object c1, Object c2) {
        try {
            compareOrdered(c1, c2, PREFIX_LISTENER);

            return (true);
        } catch (MismatchException ex) {
            return (false);
        }
    }

    /**
     * Unlike <tt>List.indexOf(Object)</tt>, this method defines equals based
     * upon the <A HREF="#isEqual">rules above</A>.
     */
    public static int indexOf(Object c, Object e) {
        // e is the left operand of isElementEqual, so for non-enumerables e.equals(element) is
        // what gets called.
        if (c == null) {
            return (-1);
        }
        int i = 0;

        for (Enumeration ce = CollectionUtil.getEnumeration(c); ce.hasMoreElements();) {
            if (isElementEqual(e, ce.nextElement())) {
                return (i);
            }
            ++i;
        }

        return (-1);
    }
}

package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/******************************************************************************
 *
 * @tmg-class abstract="true"
 */
public abstract class MetaDataBase implements RPCSerializable {

    /******************************************************************************
     * Test this object for equality with another.  The logic for doing this is
     * implemented in {@link #equals(Object, boolean)}.
     */
    public boolean equals(Object other) {
        // Plain equals always compares IDs as well; call equals(other, true) to compare content
        // only.
        return this.equals(other, false);
    }

    /******************************************************************************
     * Test this object for equality with another.  The actual code to perform
     * this task is placed into subclasses because they know about their particular
     * set of fields and this base class does not.
     *
     *
     * @param other       The object to compare this object to.
     * @param ignoreID    If true, then the object ID's of this object and other will
     *                    be ignored.  Since the ID can be inherited in a variety of ways,
     *                    it may not be of interest when evaluating if the object graphs
     *                    are identical.
     *
     * @return            true if this object and <code>other</code> are equal.
     */
    public abstract boolean equals(Object other, boolean ignoreID);

    /**
     * Null-safe: two nulls are equal, and a single null is not equal to anything.
     */
    protected boolean equals(Object obj1, Object obj2) {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
    }

    /**
     * Same null rule, but passes ignoreID down so nested metadata is compared the same way.
     */
    protected boolean equals(MetaDataBase obj1, MetaDataBase obj2, boolean ignoreID) {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2, ignoreID);
    }

    /**
     * Arrays must have the same length and be equal element by element in order. Null equals only
     * null, and two empty arrays are equal.
     */
    protected boolean equals(MetaDataBase[] arr1, MetaDataBase [] arr2, boolean ignoreID) {
        if (arr1 == null) {
            return (arr2 == null);
        }

        if (arr2 == null || arr1.length != arr2.length) {
            return false;
        }

        for (int i = 0; i < arr1.length; i++) {
            if (! equals(arr1[i], arr2[i], ignoreID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null hashes to 0, in line with the null-equals-null rule above.
     */
    protected int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    protected int hashCode(boolean flag) {
        return flag ? 1 : 0;
    }

    protected int hashCode(int value) {
        return value;
    }

    /**
     * Sums the element hashes, so order does not change the result, e.g. {a,b} and {b,a} hash the
     * same. Equal arrays therefore still hash equal. Null elements add 0, and overflow simply
     * wraps.
     */
    protected int hashCode(Object [] arr) {
        if (arr == null) {
            return 0;
        }

        int len = arr.length;
        int result = 0;
        for (int i = 0; i < arr.length; i++) {
            result += hashCode(arr[i]);
        }
        return result;
    }

    /**
     * Sum of the values, e.g. {1,2,3} hashes to 6. A null array hashes to 0, the same as an empty
     * array.
     */
    protected int hashCode(int [] arr) {
        if (arr == null) {
            return 0;
        }

        int len = arr.length;
        int result = 0;
        for (int i = 0; i < arr.length; i++) {
            result += arr[i];
        }
        return result;
    }


    // --------------------------------------------------------------------------
    // Conversion functions
    // --------------------------------------------------------------------------

    /**
     * Return a representation of the contents of this object for debugging
     * purposes.
     */
    public String toString() {
        // Starts with an empty prefix; subclasses add their own indentation.
        StringBuffer buf = new StringBuffer();
        toStringBuffer(buf, "");
        return buf.toString();
    }
    /**
     * Append a representation of the contents of this object to <code>buf</code>
     * for debugging purposes.
     *
     * @param buf         A string buffer where the output will be dumped.
     * @param prefix      A string that will precede each line.  If a line ends
     *                    with a newline, then this prefix will preceded the next
     *                    line as well.  This is used to indent the output for
     *                    readability.
     */
    public abstract void toStringBuffer(StringBuffer buf, String prefix);

    /**
     * Append a line to the string buffer that describes an array.
     *
     * @param arr         The array to display.
     * @param title       String to prefix to line.
     * @param buf         A string buffer to use to contruct the output line.
     * @param prefix      The prefix of the line.
     */
    protected void toStringBuffer(MetaDataBase [] arr, String title, StringBuffer buf, String prefix) {
        buf.append(prefix);
        buf.append(title);
        if (arr == null) {
            buf.append("null\n");
        } else {
            buf.append("{\n");
            for (int i = 0; i < arr.length; i++) {
                // Each element writes its own lines with two more spaces of indent. A null element
                // throws NullPointerException here, unlike the Object[] overload.
                arr[i].toStringBuffer(buf, prefix + "  ");
            }
            buf.append(prefix);
            buf.append("}\n");
        }
    }
    /**
     * Append a line to the string buffer that describes an array.
     *
     * @param arr         The array to display.
     * @param title       String to prefix to line.
     * @param buf         A string buffer to use to contruct the output line.
     * @param prefix      The prefix of the line.
     */
    protected void toStringBuffer(Object [] arr, String title, StringBuffer buf, String prefix) {
        buf.append(prefix);
        buf.append(title);
        if (arr == null) {
            buf.append("null\n");
        } else {
            buf.append("{\n");
            String newPrefix = prefix + "  ";
            for (int i = 0; i < arr.length; i++) {
                buf.append(newPrefix);
                // StringBuffer.append(Object) prints a null element as "null". With title "x=",
                // prefix "" and {1,2}, the output is "x={\n  1,\n  2,\n}\n".
                buf.append(arr[i]);
                buf.append(",\n");
            }
            buf.append(prefix);
            buf.append("}\n");
        }
    }
    /**
     * Append a line to the string buffer that describes an array.
     *
     * @param arr         The array to display.
     * @param title       String to prefix to line.
     * @param buf         A string buffer to use to contruct the output line.
     * @param prefix      The prefix of the line.
     */
    protected void toStringBuffer(int [] arr, String title, StringBuffer buf, String prefix) {
        buf.append(prefix);
        buf.append(title);
        if (arr == null) {
            buf.append("null\n");
        } else {
            buf.append("{\n");
            String newPrefix = prefix + "  ";
            for (int i = 0; i < arr.length; i++) {
                buf.append(newPrefix);
                buf.append(arr[i]);
                buf.append(",\n");
            }
            buf.append(prefix);
            buf.append("}\n");
        }
    }

}

/*
 * Wraps the output of a string hash as an RPC-serializable value whose equality and hash code are
 * those of the wrapped string.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class HashedString
    implements RPCSerializable
{
    private String mValue;

    private HashedString() {
        // private - no implementation
    }

    /**
     * A null input is stored as "", so instances made here never hold null, and toString, hashCode
     * and equals need no null checks.
     */
    public HashedString(
        String inValue)
    {
        if (inValue == null) {
            inValue = "";
        }
        mValue = inValue;
    }

    public String toString() {
        return mValue;
    }

    public int hashCode() {
        return mValue.hashCode();
    }

    public boolean equals(
        Object inObject)
    {
        if (inObject != null &&
            inObject instanceof HashedString)
        {
            return mValue.equals(
                ((HashedString)inObject).mValue);
        } else {
            return false;
        }
    }

}

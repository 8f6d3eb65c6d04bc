package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Specification of types of application instances
 * to consider when constructing a dynamic host group.
 *
 */
public class AppTypeCriteria
    implements RPCSerializable, Cloneable {

    ////
    //  Include RA criteria
    private boolean mIncludeRA = false;

    /**
     *  Whether hosts with remote agents are included.  The default is false.
     */
    public boolean getIncludeRA() {
        return mIncludeRA;
    }

    /**
     *  Set whether hosts with remote agents are included.
     */
    public void setIncludeRA(boolean includeRA) {
        mIncludeRA = includeRA;
    }


    ////
    //  Include MS criteria
    private boolean mIncludeMS = false;

    /**
     *  Whether hosts with the master server are included.  The default is false.
     */
    public boolean getIncludeMS() {
        return mIncludeMS;
    }

    /**
     *  Set whether hosts with the master server are included.
     */
    public void setIncludeMS(boolean includeMS) {
        mIncludeMS = includeMS;
    }

    ////
    //  Include LD criteria
    private boolean mIncludeLD = false;

    /**
     *  Whether hosts with load distributors are included.  The default is false.
     */
    public boolean getIncludeLD() {
        return mIncludeLD;
    }

    /**
     *  Set whether hosts with load distributors are included.
     */
    public void setIncludeLD(boolean includeLD) {
        mIncludeLD = includeLD;
    }


    ////
    //  Include no app instances criteria
    private boolean mIncludeNone = false;

    /**
     *  Whether hosts with no application instances are included.  The default is false.
     */
    public boolean getIncludeNone() {
        return mIncludeNone;
    }

    /**
     *  Set whether hosts with no application instances are included.
     */
    public void setIncludeNone(boolean includeNone) {
        mIncludeNone = includeNone;
    }


    ////
    //  Helper logic
    public static final String OPTION_ENABLED = "t";
    public static final String OPTION_DISABLED = "f";

    /**
     * The SQL form is built by the host table from these flags, while matches() below applies them
     * in memory. The two should stay in step.
     */
    ConditionalExpression getConditional(HostSQLOps hostTable) {
        return hostTable.getByAppType(this);
    }


    /**
     * Included types are ORed, and the first hit returns. "None" matches only hosts with zero app
     * instances. With all flags off, nothing matches.
     */
    boolean matches(Host h) {
        if (getIncludeRA()
            && h.containsAppInstance(AppType.RA)) {
            return true;
        } else if (getIncludeLD()
                   && h.containsAppInstance(AppType.LD)) {
            return true;
        } else if (getIncludeMS()
                   && h.containsAppInstance(AppType.MS)) {
            return true;
        } else if (getIncludeNone()
                   && h.numAppInstances() == 0) {
            return true;
        }

        return false;
    }

    /**
     * returns true if no app types are specified as included.
     */
    public boolean isEmptyCriteria() {
        // True only when all four flags are off.
        return (!getIncludeMS() &&
                !getIncludeLD() &&
                !getIncludeRA() &&
                !getIncludeNone());
    }

    /**
     * toString creates a String in the form:
     * ms|ld|ra|none
     * Where 'ms', 'ld, etc. can be either t for true
     * or f for false
     */
    public String toString() {

        return toStringBuffer(new StringBuffer()).toString();
    }

    /**
     * Order is ms|ld|ra|none, not field order. For example, MS and None set gives "t|f|f|t".
     */
    public StringBuffer toStringBuffer(StringBuffer buf) {
        appendOption(buf, getIncludeMS());
        buf.append("|");
        appendOption(buf, getIncludeLD());
        buf.append("|");
        appendOption(buf, getIncludeRA());
        buf.append("|");
        appendOption(buf, getIncludeNone());
        return buf;
    }

    private void appendOption(StringBuffer buf, boolean option) {
        if(option) {
            buf.append(OPTION_ENABLED);
        } else {
            buf.append(OPTION_DISABLED);
        }
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other != null && other instanceof AppTypeCriteria) {
            AppTypeCriteria otherCriteria = (AppTypeCriteria) other;
            return
                getIncludeMS() == otherCriteria.getIncludeMS()
                && getIncludeLD() == otherCriteria.getIncludeLD()
                && getIncludeRA() == otherCriteria.getIncludeRA()
                && getIncludeNone() == otherCriteria.getIncludeNone();
        } else {
            return false;
        }
    }

    /**
     * One bit per flag: MS=1, LD=2, RA=4, None=8. MS plus RA gives 5. It stays consistent with
     * equals because both use the same four flags.
     */
    public int hashCode() {
            int result = 0;
            if(getIncludeMS()) {
                result |= 1;
            }
            if(getIncludeLD()) {
                result |= (1 << 1);
            }
            if(getIncludeRA()) {
                result |= (1 << 2);
            }
            if(getIncludeNone()) {
                result |= (1 << 3);
            }
            return result;
    }

    /**
     * A shallow copy is enough, since all state is boolean.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public void reset() {
        setIncludeMS(false);
        setIncludeRA(false);
        setIncludeLD(false);
        setIncludeNone(false);
    }


}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Host search criterion on the host name, compared against a glob pattern.
 */
public class NameCriteria
    extends AttributeCriteria
{
    //
    // Constructors
    //
    private NameCriteria()
    {
        // prevent construction without parameters
    }

    public NameCriteria(ComparisonType compType,
                            GlobPattern valuePattern)
    {
        super(compType, valuePattern);
    }


    //
    // HostSearchCriteria Implementation
    //

    public String getAttributeName()
    {
        // This fixed key identifies the criterion as a host-name search.
        return "sys.hostName";
    }

    /*package*/ ConditionalExpression getConditional(HostSQLOps t)
    {
        // SQL form of the match, built on the caller's host table alias. It should agree with
        // matches(Host) below.
        return t.getByName(getComparisonValuePattern());
    }


    /**
     * returns true if the value of the attribute matches the pattern
     * that has been set on this HostSearchCriteria
     */
    /*package*/ boolean matches(Host h)
    {
        // In-memory form of the same test, applied to the host's name.
        return matches(h.getName());
    }


    //
    // Inner Classes
    //


    /**
     * Very specialized ObjectID impl that is only used to describe the
     * attribute in the search that this object searches on.
     */
    private static class ID
        extends ObjectID
    {
        private ID() { super(); }
        private ID(String id) {
            super(id);
        }
    }
    /**
     * Very specialized ObjectIDFactory / ID.  Only used to describe the
     * attribute in the search that this object searches on.
     */
    private static class IDFactory
        extends ObjectIDFactory
    {
        @Override
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }
}

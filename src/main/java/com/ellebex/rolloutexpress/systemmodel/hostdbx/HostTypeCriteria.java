package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Host Search Criteria on Host Types.
 *
 */
public class HostTypeCriteria extends AttributeCriteria
{
    private static class ID
        extends ObjectID
    {
        private ID()
        {
        }

        private ID(String inKey)
        {
            super(inKey);
        }
    }

    private static class IDFactory
        extends ObjectIDFactory
    {
        public ObjectID newInstance(String inKey)
        {
            return new ID(inKey);
        }
    }

    /**
     * No-argument constructor, reachable only from inside this class.
     */
    private HostTypeCriteria()
    {
    }

    /**
     * Creates a new HostTypeCriteria object. The comparison value
     * of this HostTypeCriteria is compared against hosts' host types.
     */
    public HostTypeCriteria(ComparisonType inComparisonType,
                            GlobPattern         inComparisonValue)
    {
        super(inComparisonType, inComparisonValue);
    }


    /**
     * Returns the name of the attribute whose value should be
     * matched against this criteria's comparison value.
     */
    public String getAttributeName()
    {
        // Attribute name whose value this criteria is matched against.
        return "sys.hostType";
    }

    /**
     * Both methods compare against the host type name, in SQL here and in memory in matches(Host).
     * A change to one needs the same change in the other.
     */
    ConditionalExpression getConditional(HostSQLOps inHostTable)
    {
        return inHostTable.getByHostTypeName(getComparisonValuePattern());
    }

    boolean matches(Host inHost)
    {
        return matches(inHost.getHostTypeName());
    }
}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Criteria for searching hosts based on host description.
 */
public class DescriptionCriteria extends AttributeCriteria
{
   /**
    * Used by our object factory, do not remove.
    */
   private DescriptionCriteria()
   {
      super();
   }


   /**
    * Constructs a description criteria with the specified values.
    *
    * @param comparisonType the comparison type for the criteria.
    * @param comparisonValuePattern the pattern to match against
    *        hosts' descriptions.
    */
   public DescriptionCriteria(ComparisonType comparisonType,
                       GlobPattern comparisonValuePattern)
   {
      super(comparisonType, comparisonValuePattern);
   }


   /**
    * Returns the name of the host description attribute.
    *
    * @see AttributeCriteria#getAttributeName()
    */
   public String getAttributeName()
   {
      // Fixed attribute name; it is the same for every instance.
      return "sys.description";
   }


   /**
    * Constructs a <code>ConditionalExpression</code> that selects hosts
    * whose description matches this criteria's comparison values.
    *
    * @see AttributeCriteria#getConditional(HostSQLOps)
    */
   ConditionalExpression getConditional(HostSQLOps hostTable)
   {
      // Database-side search; matches(Host) below checks the same pattern in memory.
      return hostTable.getByDescription(getComparisonValuePattern());
   }


   /**
    * Returns true if the specified host's description matches the
    * criteria, false otherwise.
    *
    * <p>
    *
    * Used for local search.
    *
    * <p>
    *
    * @param host the host to match.
    */
   boolean matches(Host host)
   {
      // Local search applies the inherited pattern match to the host's description.
      return matches(host.getDescription());
   }


   /**
    * Produces the private ID type from its string form.
    */
   private static class IDFactory extends ObjectIDFactory {
       public ObjectID newInstance(String strValue) {
           return new ID(strValue);
       }
   }


   private static class ID extends ObjectID {
       private ID() { }
       
       private ID(String strValue) {
           super(strValue);
       }
   }
    
}

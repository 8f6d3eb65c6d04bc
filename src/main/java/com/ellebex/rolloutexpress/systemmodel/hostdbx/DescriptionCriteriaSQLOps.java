package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Subclass of the table mapping whose instance methods return this subclass, so aliased copies
 * keep its type.
 */
class DescriptionCriteriaSQLOps extends DescriptionCriteriaTable
{

   public DescriptionCriteriaSQLOps(String inTableAlias)
   {
      super(inTableAlias);
   }


   /**
    * DEFAULT constructor - disallowed. Only the static DEFAULT is used
    */
   private DescriptionCriteriaSQLOps()
   {
      // DEFAULT uses a null table alias.
      this(null);
   }
    
   
   /**
    * Static default instance of this table for use in constructing query statements
    */
   public static final DescriptionCriteriaSQLOps DEFAULT = new DescriptionCriteriaSQLOps();

   public Table instance()
   {
      return DEFAULT;
   }

   public Table instance(String inTableAlias)
   {
      // Each call makes a new object with the given alias; only DEFAULT is shared.
      return new DescriptionCriteriaSQLOps(inTableAlias);
   }

}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Holds a set of criteria related to the physical status of the host.
 * <p>This criteria object holds this information:<br/>
 *    - whether to return (or match against) physical hosts
 *    - whether to return (or match against) virtual hosts
 *    
 */
public class PhysicalCriteria implements RPCSerializable, Cloneable {
   
   /**
    * Both flags start false, so a new instance is empty and matches no host until one is set.
    */
   private boolean mIncludePhysical = false;
   
   /** Returns whether we include physical hosts */
   public boolean getIncludePhysical() {
      return mIncludePhysical;
   }

   /** sets whether we include physical hosts */
   public void setIncludePhysical(boolean includePhysical) {
      mIncludePhysical = includePhysical;
   }

   private boolean mIncludeVirtual = false;
   
   /**
    * Single-character codes written by toStringBuffer, one per flag.
    */
   public static final String OPTION_ENABLED = "t";
   public static final String OPTION_DISABLED = "f";
   
   /** Returns whether we include virtual hosts */
   public boolean getIncludeVirtual() {
      return mIncludeVirtual;
   }

   /** sets whether we include virtual hosts */
   public void setIncludeVirtual(boolean includeVirtual) {
      mIncludeVirtual = includeVirtual;
   }

   
   ///// CONSTRUCTORS /////
   public PhysicalCriteria() {
   }

   /** Builds the query condition for these criteria against the host table. */
   ConditionalExpression getConditional(HostSQLOps hostTable) {
      return hostTable.getByPhysical(this);
   }

   /** Returns whether the given host satisfies these criteria. */
   boolean matches(Host host) {
      // A host matches when its own kind is included; with both flags set every host matches, with
      // neither set none does.
      if (getIncludePhysical() && ! host.isVirtual())
         return true;
      
      if (getIncludeVirtual() && host.isVirtual())
         return true;
      
      return false;
   }

   /**
    * <code>true</code> if this object is empty. An empty 
    * search criteria object is one that:
    * <ol><li>specifies no criteria</ol>
    */
   public boolean isEmptyCriteria() {
      // Empty means neither flag is set, which is exactly the case where matches() rejects every
      // host.
      return ! (getIncludePhysical() || getIncludeVirtual());
   }

   // javadoc inherited
   public String toString() {
      return toStringBuffer(new StringBuffer()).toString();
   }

   /** Appends the physical and virtual options, separated by "|". */
   public StringBuffer toStringBuffer(StringBuffer buf) {
      appendOption(buf, getIncludePhysical());
      buf.append("|");
      appendOption(buf, getIncludeVirtual());
      
      return buf;
   }

   private void appendOption(StringBuffer buf, boolean option) {
      if (option)
         buf.append(OPTION_ENABLED);
      else
         buf.append(OPTION_DISABLED);
   }
   
   // javadoc inherited
   public boolean equals(Object other) {
      if (other == this)
         return true;

      if (other == null || ! (other instanceof PhysicalCriteria))
         return false;

      PhysicalCriteria otherCriteria = (PhysicalCriteria) other;
      return getIncludePhysical() == otherCriteria.getIncludePhysical() &&
             getIncludeVirtual() == otherCriteria.getIncludeVirtual();
   }

   // javadoc inherited
   public int hashCode() {
      // Bit 0 holds the physical flag and bit 1 the virtual flag, so the four combinations hash to
      // 0 through 3; both set gives 3.
      int result = 0;
      
      if (getIncludePhysical())
         result |= 1;
      if (getIncludeVirtual())
         result |= 1 << 1;
      
      return result;
   }

   // javadoc inherited
   public Object clone() {
      try {
         // Both fields are primitives, so the shallow copy from Object.clone shares no state with
         // this instance.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         // Cannot happen, because this class implements Cloneable.
         throw new InternalError();
      }
   }
   
   /** Resets this so that nothing will be matched/included */
   public void reset() {
      setIncludePhysical(false);
      setIncludeVirtual(false);
   }

}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

import java.util.HashSet;
import java.util.Iterator;

/**
 * The criteria for HostSearch.  This criteria is an aggregate of 
 * AppTypeCriteria, PhysicalCriteria and AttributeCriteriaList.  Multiple 
 * AttributeCriteria may be included as part of this criteria.  At least one of 
 * the constituent parts must contain criteria in order for the criteria to be 
 * valid.<br><br>
 *
 * Search results will contain Hosts which meet <b>all</b> of the criteria
 * specified.<br><br>
 *
 * When creating the String representation of the HostSearchCriteria, the
 * parts are separated by a semicolon, and multiple AttributeCriteria
 * will be represented by each AttributeCriteria string representation separated
 * by a semicolon.  For example, given 
 * <li>AppTypeCriteria - a; 
 * <li>PhysicalCriteria - 2; 
 * <li>AttributeCriteria - _server_ like Apache; 
 * <li>AttributeCriteria - _db_ is Oracle;<br>
 *
 * the String representation would be: 
 * "a;2;_server_ like Apache;_db_ is Oracle".
 */
public class HostSearchCriteria implements Cloneable, RPCSerializable {

    /**
     * The three parts are never changed in place by this class. Setters replace a reference with a
     * clone, and getters hand out clones, so callers can never reach an internal part.
     */
    private AppTypeCriteria mAppTypeCriteria;
    private PhysicalCriteria mPhysicalCriteria;
    private AttributeCriteriaList mAttrCriteriaList;

    public static final String EMPTY_CRITERIA = "empty";
    public static final String TERM_SEPARATOR = ";";

//===========================================================================
//       CONSTRUCTORS
//===========================================================================

    /**
     * Creates a new HostSearchCriteria instance with empty criterion.
     */        
    public HostSearchCriteria() {
        this(new AppTypeCriteria(), new PhysicalCriteria(), 
             new AttributeCriteriaList());
    }
    
    /**
     * Creates a new HostSearchCriteria instance for the (one and only) list
     * of AttributeCriteria.<br>
     *
     * Does not clone params: package protected.
     */        
    HostSearchCriteria(AppTypeCriteria appTypeCriteria,
                       PhysicalCriteria physicalCriteria,
                       AttributeCriteriaList attrCriteriaList) {
        
        // Takes ownership of the given objects. The caller must not keep changing them afterwards.
        mAppTypeCriteria = appTypeCriteria;
        mPhysicalCriteria = physicalCriteria;
        mAttrCriteriaList = attrCriteriaList;
    }


    //=======================================================================
    //   ACCESSOR METHODS
    //=======================================================================
    
    /**
     * Returns the AppTypeCriteria of this HostSearchCriterion.
     */
    public AppTypeCriteria getAppTypeCriteria() {
        return (AppTypeCriteria) mAppTypeCriteria.clone();
    }
    
    /**
     * Sets the AppTypeCriteria of this HostSearchCriterion.
     */
    public void setAppTypeCriteria(AppTypeCriteria criteria) {
        mAppTypeCriteria = (AppTypeCriteria) criteria.clone();
    }
    
    
    /**
     * Returns the PhysicalCriteria part of this HostSearchCriterion.
     */
    public PhysicalCriteria getPhysicalCriteria() {
        return (PhysicalCriteria) mPhysicalCriteria.clone();
    }

    /**
     * Sets the PhysicalCriteria of this HostSearchCriterion.
     */
    public void setPhysicalCriteria(PhysicalCriteria criteria) {
        mPhysicalCriteria = (PhysicalCriteria) criteria.clone();
    }
        
    /**
     * Returns the list of attribute criteria of this HostSearchCriterion.
     */
    public AttributeCriteriaList getAttributeCriteriaList() {
        return (AttributeCriteriaList) mAttrCriteriaList.clone();
    }
    
    /**
     * Sets the list of AttributeCriteria of this HostSearchCriterion.
     */
    public void setAttributeCriteriaList(AttributeCriteriaList 
                                         attributeCriteriaList) {
        mAttrCriteriaList = (AttributeCriteriaList) attributeCriteriaList.clone();
    }      
    
    public MultiHostQuery getAllHostsQuery() {
        return MultiHostQuery.byCriteria(this);
    }
    
    //=======================================================================
    //   ACCESS TO CONDITIONAL
    //=======================================================================
    
    public boolean isEmptyCriteria() {
      // Empty only when all three parts are empty. A single part with content is enough for the
      // search to be valid.
      return (mAttrCriteriaList.isEmpty() &&
              mPhysicalCriteria.isEmptyCriteria() &&
              mAppTypeCriteria.isEmptyCriteria());
    }
        
    /**
     * Returns the conditional expression for this host filter.
     */
    ConditionalExpression getConditional(HostSQLOps hostTable) {
        if (isEmptyCriteria()) {
          // An empty search selects nothing instead of giving an empty AND. This agrees with
          // matches(Host), which returns false for empty criteria.
          return HostSQLOps.none();
        }
        
        AndExp result = HostSQLOps.and();
        if (!mAppTypeCriteria.isEmptyCriteria()) {
            // Empty parts are left out of the AND, so they add no condition. Every attribute
            // criterion is added with no emptiness check.
            result.add(mAppTypeCriteria.getConditional(hostTable));
        }
        if (!mPhysicalCriteria.isEmptyCriteria()) {
            result.add(mPhysicalCriteria.getConditional(hostTable));
        }
        for (Iterator it=mAttrCriteriaList.iterator(); it.hasNext(); ) {    
            AttributeCriteria c = (AttributeCriteria)it.next();               
            result.add(c.getConditional(hostTable));
        }
        
        return result;
    }


    
    //=======================================================================
    //   HOST MATCHING
    //=======================================================================
    
    /**
     * Returns true if and only if the specified Host matches this search 
     * criterion.  Will return false if host is <code>null</code>.
     */
    public boolean matches(HostID hostID) throws RPCException, PersistenceManagerException {        
        // A null ID counts as a non-match rather than an error.
        if (hostID == null)
            return false;
        
        try {
            // A host that no longer exists, so the lookup finds no row, is treated as not
            // matching.
            return matches(hostID.getByIDQuery().select());
        } catch (NoResultsFoundException e) {            
            return false;
        }
    }
        
    /**
     * Returns true if and only if the specified Host matches this search 
     * criterion.
     */
    boolean matches(Host host)
    {   
        // if we have no filters we will take that to mean that we want no results.
        if (isEmptyCriteria()) return false;
        
        // otherwise, check each filter and break out of loop as soon as one does not match 
        
        //----- match application type and platform
        if (!mAppTypeCriteria.isEmptyCriteria() &&
            !mAppTypeCriteria.matches(host)) return false;
                
        //----- match physical 
        if (!mPhysicalCriteria.isEmptyCriteria() &&
            !mPhysicalCriteria.matches(host)) return false;
            
        //----- loop through attribute filter criterion                
        for (Iterator it=mAttrCriteriaList.iterator(); it.hasNext(); ) {                
          // All criteria must hold, so the first attribute criterion that fails ends the check.
          AttributeCriteria c = (AttributeCriteria)it.next();
          if (!c.matches(host)) return false;
        }
          
        //----- If we got this far, it means it matches
        return true;
    }
    
    //=======================================================================
    //   STANDARD METHODS
    //=======================================================================
    
    /**
     * Returns a String representation of the criterion.
     * <br><br>
     */
    public String toString() {   
        // The "empty" marker is used only when every part is empty. Otherwise the app-type and
        // physical parts are always written, even when one of them is empty.
        if (isEmptyCriteria()) return EMPTY_CRITERIA;  
                
        StringBuffer result = new StringBuffer();
        mAppTypeCriteria.toStringBuffer(result);
        result.append(TERM_SEPARATOR);
        mPhysicalCriteria.toStringBuffer(result);                
        
        // Each attribute criterion gets its own leading separator. For example, "a" and "2" with
        // two attributes x and y give "a;2;x;y".
        for (Iterator it=mAttrCriteriaList.iterator(); it.hasNext(); ) {                
          result.append(TERM_SEPARATOR);
          AttributeCriteria c = (AttributeCriteria)it.next();
          c.toStringBuffer(result);
        }  
          
        return result.toString();            
    }
              
  
    /**
     * Returns true iff the given object is a HostSearchCriteria instance and
     * contains the same criteria.
     */
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null || !(other instanceof HostSearchCriteria)) {
            return false;
        }
        HostSearchCriteria otherCriteria = (HostSearchCriteria)other;
                
        // each attribute criteria list must contain all elements of the other
        return mAppTypeCriteria.equals(otherCriteria.mAppTypeCriteria) &&
               mPhysicalCriteria.equals(otherCriteria.mPhysicalCriteria) &&
               mAttrCriteriaList.containsAll(otherCriteria.mAttrCriteriaList) && 
               otherCriteria.mAttrCriteriaList.containsAll(mAttrCriteriaList);        
    }
    
    public int hashCode() {
        // Hashing the list through a HashSet ignores order and duplicates, matching equals().
        return mAppTypeCriteria.hashCode() + mPhysicalCriteria.hashCode() 
            + new HashSet(mAttrCriteriaList).hashCode();
    }
        
    
    /**
     * Implementation of cloneable.
     *
     * @return A copy of this HostSearchCriteria.
     */
    public Object clone() {
        try {
            // Shallow copy: the copy shares the three parts. This stays consistent only while no
            // code changes a part in place; setters must keep replacing references with clones.
            return (HostSearchCriteria) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();        
        }
    }
    
}

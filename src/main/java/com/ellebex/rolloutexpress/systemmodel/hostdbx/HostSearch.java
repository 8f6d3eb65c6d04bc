package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.Validate;

public class HostSearch extends SummaryHostSearch implements Cloneable, RPCSerializable{
    
    /**
     * Indicates if the member HostSearch is a copy and thus modifiable.
     */
    private boolean mHostSearchIsCopy;
    
    /**
     * Constructs a new empty HostSearch instance.
     */
    public HostSearch() {
        // A freshly created impl belongs only to this wrapper, so setters can change it in place
        // without cloning.
        super(HostSearchImpl.create());
        mHostSearchIsCopy = true;
    }
    
    /**
     * Constructs a new empty HostSearch instance in the specified plugin.
     */
    public HostSearch(PluginID inPluginID)
        throws PersistenceManagerException, RPCException {
        // As with the no-argument constructor, the new impl is owned here and needs no copy on
        // first change.
        super(HostSearchImpl.create(inPluginID));
        mHostSearchIsCopy = true;
    }
    
//===========================================================================
//       PACKAGE-PRIVATE CONSTRUCTOR
//===========================================================================

    /**
     * Constructs a new HostSearch from the specified impl object.  This
     * HostSearch will not be modifiable.  That is, if set() method is
     * subsequently called, the underlying impl object will be cloned.
     */
    HostSearch(HostSearchImpl hostSearch)    {
        // The impl may be shared with other holders, so it is marked as not owned and the first
        // setter or save() clones it.
        super(hostSearch);
        mHostSearchIsCopy = false;
    }

    
    
//===========================================================================
//       HELPER METHODS
//===========================================================================    

    private HostSearchImpl getMutableHostSearch() {
        if (!mHostSearchIsCopy) {
            setHostSearch((HostSearchImpl) getHostSearch().clone());
            mHostSearchIsCopy = true;
        }
                
        return getHostSearch();
    }
        
    
//===========================================================================
//       ACCESSOR METHODS
//===========================================================================    
    
    public void setSimpleName(String name) {
        getMutableHostSearch().setSimpleName(name);
    }
    
    public void setDescription(String desc) {
        getMutableHostSearch().setDescription(desc);
    }
    
    public void setVisibility(Visibility visibility) {
        getMutableHostSearch().setVisibility(visibility);
    }

    public void setUpdateCount(int updateCount) {
        getMutableHostSearch().setUpdateCount(updateCount);
    }
     
    public HostSearchCriteria getCriteria() {
        // Read-only access, so no copy is made even when the impl is shared.
        return getHostSearch().getCriteria();
    }
    
    public void setCriteria(HostSearchCriteria criteria) {
        getMutableHostSearch().setCriteria(criteria);
    }
    
    
    //=======================================================================
    //   CLONE METHODS
    //=======================================================================    
    
    public HostSearch getDataClone() {
        // The data clone goes through the package constructor, so it too is cloned again before
        // its first change.
        return new HostSearch( (HostSearchImpl) getHostSearch().getObjectDataClone());
    }
    
    public Object clone() {
        // An owned impl must be cloned, since this wrapper may still change it in place. A shared
        // impl is never changed in place, so the new wrapper can share it too.
        if (mHostSearchIsCopy) {
            return new HostSearch( (HostSearchImpl) getHostSearch().clone());
        } else {
            return new HostSearch(getHostSearch());
        }
    }
        
    //=======================================================================
    //   METHODS DELEGATED TO IMPL
    //=======================================================================    
    
    /**
     * Creates this HostSearch in the database.
     */
    public void save()    throws HostDBException,
                                                   PersistenceManagerException,
                                                   RPCException {
        // Goes through the mutable path, so a shared impl is cloned before saving and other
        // holders keep their original.
        getMutableHostSearch().save();
    }
    
    
    /**
     * Validates the data in this HostSearch.
     */
    public void validate() throws HostDBException {
        // Only reads the data, so a shared impl is not copied.
        getHostSearch().validate();
    }
    
    
//===========================================================================
//       VALIDATION METHODS
//===========================================================================    
        
    /**
     * Validates the simple name.  If invalid, throws an appropriate exception.
     *
     * @param name  The name to validate.
     */
    public static void validateSimpleName(String name) throws HostDBException {
      if (!Validate.isValidObjectName(name, 32)) {     
            throw HostDBException.invalidSearchName(name);        
      }
    }
    
    /**
     * Validates the description.  If invalid, throws an appropriate exception.
     *
     * @param desc  The description to validate.
     */
    public static void validateDescription(String desc) throws HostDBException  {
        if (!Validate.isValidObjectDescription(desc)) {
            throw HostDBException.invalidSearchDescription(desc);        
        }
    }
    
    /**
     * Validates the criteria for the host search.  If invalid, throws an
     * appropriate exception.
     *
     * @param criteria The criteria to validate.
     */    
    public static void validateCriteria(HostSearchCriteria criteria) 
        throws HostDBException {
        // A null criteria throws NullPointerException here. Empty criteria are rejected because a
        // search with no criteria matches no host (see HostSearchCriteria.matches and
        // getConditional).
        if (criteria.isEmptyCriteria()) {
            throw HostDBException.emptySearchCriteria();        
        }
    }
}

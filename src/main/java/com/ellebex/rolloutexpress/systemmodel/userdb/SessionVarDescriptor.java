package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.Validate;

/**
 * Copy-on-write wrapper around a SessionVarDescriptorImpl. mIsCopy tells whether this instance
 * owns its impl. An impl it does not own is cloned before the first change.
 */
public class SessionVarDescriptor extends SummarySessionVarDescriptor

{

    public SessionVarDescriptor( String name ) {
        setVarImpl( new SessionVarDescriptorImpl( name ) );
        // Field initializers run before this body even though mIsCopy is declared last, so this
        // true is what remains. A freshly made impl is owned, so setters change it in place.
        mIsCopy = true;  // no need to clone new descriptors on modify
    }
    
    /**
     * Set the name of this <code>SessionVarDescriptor</code> instance.
     *
     * @param  name  the name of this <code>SessionVarDescriptor</code> instance.
     */
    public void setName( String name ) {
        // Every setter goes through getMutableVarImpl, so a shared impl is never changed.
        getMutableVarImpl().setName( name );
    }

    
    /**
     * Set the description of this <code>SessionVarDescriptor</code> instance.
     *
     * @param  description  the description of this <code>SessionVarDescriptor</code> instance.
     */
    public void setDescription( String description ) {
        getMutableVarImpl().setDescription( description );
    }


    public void setSecure( boolean secret ) {
        getMutableVarImpl().setSecure( secret );
    }

    
    public void setUpdateCount( int updateCount ) {
        getMutableVarImpl().setUpdateCount( updateCount );
    }
    
    
    /**
     * Returns a clone of this <code>SessionVarDescriptor</code>
     * instance.  Only data-related state, such as as attribute
     * values, is cloned.  Such summary data containers are useful for
     * returning between objects in different address spaces.
     * @return a clone of this object.
     */
    public SessionVarDescriptor getDataClone()
    {
        // The clone comes through the package constructor with mIsCopy false, so its first setter
        // clones once more.
        return new SessionVarDescriptor((SessionVarDescriptorImpl)getVarImpl().getObjectDataClone());
    } // SessionVarDescriptor clone()


    /**
     * Validates the state of this <code>SessionVarDescriptor</code>.  Some data members have restrictions as to
     * what values are allowed, this call ensures that the state of this object is acceptable.
     *
     * @throws  UserDBException  if the data members of this object are not in a valid state
     */
    public void validate()
        throws UserDBException {

        getVarImpl().validate();
        
    } // SessionVarDescriptor validate()


    public void save()
        throws RPCException, PersistenceManagerException, UserDBException
    {
        // After saving, the impl counts as shared again, and the next setter works on a fresh
        // clone.
        getMutableVarImpl().save();
        mIsCopy = false;
    }


    /**
     * Verifies that the specified variable name is valid.
     *
     * @param  name  the variable name to be validated
     * @throws  UserDBException if the given name is invalid.
     */
    public static void validateName( String name ) throws UserDBException {
        if ( ! SessionVariable.isValidVarName(name) ) {
            throw new UserDBException("userdb.INVALID_SESSION_VAR_NAME", name);
        }
    }


    /**
     * Verifies that the specified variable description is valid.
     *
     * @param  description  the variable description to be validated
     * @throws  UserDBException if the given description is invalid.
     */
    public static void validateDescription( String description ) throws UserDBException
    {
        if ( !Validate.isValidObjectDescription(description) ) {
            throw new UserDBException("userdb.INVALID_SESSION_VAR_DESC", 
                                      description);
        }  
    }


    //////////////////////////////////////////////////////////////////////
    ////
    //// SessionVarDescriptor Package Helper Methods
    ////
    //////////////////////////////////////////////////////////////////////

    SessionVarDescriptor( SessionVarDescriptorImpl inVarImpl ) {
        // mIsCopy stays false, so the impl passed in is never changed through this descriptor.
        super( inVarImpl );
    } // SessionVarDescriptor()



    //////////////////////////////////////////////////////////////////////
    ////
    //// SessionVarDescriptor Internal Methods/Helpers
    ////
    //////////////////////////////////////////////////////////////////////

    private SessionVarDescriptor() {
    }


    /**
     * Returns the <code>SessionVarDescriptorImpl</code> member variable
     * for this instance, first replacing it with a private clone if this
     * instance does not own a copy yet.
     *
     * @return the <code>SessionVarDescriptorImpl</code> member variable
     * for this instance.
     */
    private SessionVarDescriptorImpl getMutableVarImpl() {
        // Clones at most once per ownership change. Later calls return the same owned impl.
        if ( ! mIsCopy ) {
            setVarImpl( (SessionVarDescriptorImpl)getVarImpl().clone() );
            mIsCopy = true;
        }
        return getVarImpl();
    } // getMutableVarImpl()


    //////////////////////////////////////////////////////////////////////
    ////
    //// Implementing methods of Object
    ////
    //////////////////////////////////////////////////////////////////////

    public String toString() {
        // shows full implementation and copy state
        return "SessionVarDescriptor:" + getVarImpl() + ":IsCopy:" + mIsCopy;
    } // toString()



//////////////////////////////////////////////////////////////////////
////
//// Data Members
////
//////////////////////////////////////////////////////////////////////

    private boolean mIsCopy = false;
    
} // SessionVarDescriptor

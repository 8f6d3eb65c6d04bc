package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 SaveResult
 Container for information about a save on the server side
 (ObjectID, update count, persistent flag and association results).
*/

public class SaveResult implements RPCSerializable
{
	/**
	 default constructor
	*/
	protected SaveResult()
	{
	}
    
    /**
     Protected constructor that initializes the ObjectID, update count and is-persistent flag of 
     this result object to the respective values from the target bean.
     
     @param inBackingBean Bean which is to be persisted 
     */
    protected SaveResult(PersistentBean inBackingBean)
    {        
        // Copies the bean's identity, update count and persistent flag at construction; later
        // changes to the bean are not reflected here.
        setObjectID(inBackingBean.getObjectID());
        setUpdateCount(inBackingBean.getUpdateCount());
        setPersistent(inBackingBean.isPersistent());
    }
    
    
    /**
     Constructor which optionally adds the bean's persistent
     association information to the result.
     
     @param inBackingBean Bean which is to be persisted
     @param loadAssociations whether or to actually load up the any 
                                  persistent association information onto the
                                  result.
     @throws PersistenceManagerException if some Persistence error occurs     
     */
    protected SaveResult(PersistentBean inBackingBean
                       , boolean loadAssociations)
        throws PersistenceManagerException
    {
        // The basic fields are set before association results are added, so the bean manager sees
        // a populated result.
        this(inBackingBean);
        
        // With no bean manager, or loadAssociations false, the result carries no association
        // entries.
        if(   loadAssociations           
            && PersistenceManager.beanManager() != null ) // if a bean manager is available 
        {
            PersistenceManager.beanManager()
                .addAssociationToSaveResult(inBackingBean, this);
        }        
    }
	
    
	/** 
	 Get the object id associated with this 
	*/
	public ObjectID getObjectID()
	{
		return mObjectID;
	}
	private void setObjectID(ObjectID inObjectID)
	{
		mObjectID = inObjectID;
	}
    
    public int getUpdateCount()
    {
        return mUpdateCount;
    }    
    
    public boolean isPersistent()
    {
        return mPersistent;
    }
    
    private void setPersistent(boolean inValue)
    {
        mPersistent = inValue;
    }
    
    private void setUpdateCount(int inUpdateCount)
    {
        mUpdateCount = inUpdateCount;
    }
    
	/**
	 used to set the save result of one-to-one association
	*/
	void setAssociationResult(String inAssociationKey
                , SaveResult inSaveResult)
	{
		// Single and array results share one map under the same keys, so a key stores only its
		// last value. Hashtable rejects a null key or value with NullPointerException.
		mAssociationResultMap.put(inAssociationKey, inSaveResult);
	}
	SaveResult getAssociationResult(String inAssociationKey)
	{	
		// Throws ClassCastException if the key was last set with a SaveResult array; returns null
		// if the key is absent.
		return (SaveResult)mAssociationResultMap.get(inAssociationKey);
	}
	void setAssociationResult(String inAssociationKey
                    , SaveResult[] inSaveResult)
	{
		mAssociationResultMap.put(inAssociationKey, inSaveResult);
	}
    
    /**
     used to set an arbitrary object value for an association
     */
    public void setObjectAssociationResult(String inAssociationKey
                    , Object inValue)
    {
        // Kept in a separate map from SaveResult associations, so keys here never clash with
        // those. Null keys or values are rejected by Hashtable.
        mObjectAssociationMap.put(inAssociationKey, inValue);
    }
    public Object getObjectAssociationResult(String inAssociationKey)
    {	
        return mObjectAssociationMap.get(inAssociationKey);
    }
	SaveResult[] getArrayAssociationResult(String inAssociationKey)
	{
		// Throws ClassCastException if the key holds a single SaveResult.
		return (SaveResult[])mAssociationResultMap.get(inAssociationKey);
	}
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("SaveResult:ID:");
        sb.append(mObjectID).append(":persistent:")
            .append(mPersistent);
        sb.append(":updCnt:")
          .append(mUpdateCount)
          .append(":assoc:");
        
        // Only the SaveResult association map is printed; object associations are not. Hashtable
        // key order is unspecified.
        Enumeration enumeration = mAssociationResultMap.keys();
        
        while (enumeration.hasMoreElements()) {
           Object key = enumeration.nextElement();
           sb.append(key).append("=");
           Object val = mAssociationResultMap.get(key);
           // Array values are joined with commas; single results use their own toString.
           if (val.getClass().isArray()) {
               sb.append(Util.getStringFromArray((Object[])val, ","));
           } else {
               sb.append(val);
           }
        }
        return sb.toString();
    }
    
	private ObjectID mObjectID;
    private boolean mPersistent;
    
	/** Map<associationKey, SaveResult | SaveResult[]> */
	private Hashtable mAssociationResultMap = new Hashtable();
    
    /** Map<associationKey, Object> */
    private Hashtable mObjectAssociationMap = new Hashtable();
    
    private int mUpdateCount; 
}

package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * A public wrapper to the Resource object, giving a
 * readonly view of the resource.
 */
public class RsrcInfo implements RPCSerializable, StandardObject, HasObjectID, PluginMember {

    public static String getFileTypeName() { return "file"; }
    public static String getDirTypeName() { return "directory"; }

    /**
     * This default Resource is kept only by the private no-argument constructor; the public
     * constructor replaces it.
     */
    private Resource mResource = new Resource();

    private RsrcInfo() {}

    Resource getImpl() {
        return mResource;
    }

    public RsrcInfo(Resource inResource) {
        // The given Resource is held as is, not copied, so later changes to it show through this
        // view.
        mResource = inResource;
    }


    /**
     * basically a better name for getResourceID().
     */
    public ObjectID getObjectID() {
        // This is the same value as getResourceID(), typed as the generic ObjectID.
        return getResourceID();
    }

    public ResourceID getResourceID() {
        return mResource.getResourceID();
    }

    public ResourceSpec getResourceSpec() {
        return mResource.getResourceSpec();
    }

    public boolean getHierarchical() {
        return mResource.getIsHierarchical();
    }

    public boolean getConfigurable() {
        return mResource.getIsConfigurable();
    }

    /**
     * @return the typename of the resource.
     */
    public String getTypeName() {
        return mResource.getType();
    }

    /**
     * @return the name of this resource
     */
    public String getName() {
        return getResourceSpec().getName();
    }

    /**
     * @return this resource's visibility.
     */
    public Visibility getVisibility() {
        return mResource.getVisibility();
    }

    /**
     * @return a description of the resource (if user-specified)
     */
    public String getDescription() {
        return mResource.getDescription();
    }

    /**
     * @return a timestamp indicating when the resource was checked in (if checked in)
     */
    public Date getCheckInTime() {
        return mResource.getCheckInTime();
    }

    /**
     * @return the checkin userid, if the resource was checked-in by a user.
     */
    public UserID getCheckInUserID() {
        return mResource.getCheckInUserID();
    }

    /**
     * @return the path the resource was checked in from.
     */
    public String getSourcePath() {
        return mResource.getSourcePath();
    }

    public HostID getSourceHostID() {
        return mResource.getSourceHostID();
    }

    public HostSetID getPlatform() {
        return mResource.getPlatform();
    }

    public VersionNumber getVersionNumber() {
        return mResource.getVersionNumber();
    }

    public PluginID getPluginID() {
        return mResource.getPluginID();
    }

    public boolean equals(Object inObj) {
        // Equality is delegated to the wrapped Resource, so two wrappers around equal Resources
        // compare equal.
        if(inObj == null || !(inObj instanceof RsrcInfo)) {
            return false;
        }
        Resource theOtherImpl = ((RsrcInfo)inObj).getImpl();
        return (mResource.equals(theOtherImpl));
    }

    public int hashCode() {
        // This uses the same delegate as equals() to keep the equals/hashCode contract.
        return mResource.hashCode();
    }


    public CategoryIDSet getCategories()
        throws PersistenceManagerException, RPCException {

        // A clone is returned, so changes to the result do not reach the resource's own category
        // set.
        return (CategoryIDSet)mResource.getCategories().clone();
    }

    public void setCategories(CategoryIDSet categories) {
        // A clone is stored, so later changes to the caller's set do not reach the resource. A
        // null argument throws NullPointerException here.
        mResource.setCategories((CategoryIDSet)categories.clone());
    }

    protected void save() throws PersistenceManagerException 
    {
        getImpl().save();
    }

    public ObjectID getRootObjectID()
    {
        return getImpl().getRootObjectID();
    }

    /**
     * Hands out the underlying Resource only to callers holding a valid resource key.
     */
    public Resource getResource(Object inKey)
    {
        // The key is checked first. The wrapped Resource is returned only if verifyResourceKey
        // completes normally.
        TransPackageKeys.verifyResourceKey(inKey);
        return getImpl();
    }
}

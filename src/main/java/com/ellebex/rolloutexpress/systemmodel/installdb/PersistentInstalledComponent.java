/*
 * Holds the stored fields of one installed component and saves them through the persistence layer.
 * The package constructor requires a non-empty install path and copies the parent container's ID
 * and root ID. Root and reachable container IDs that were never set fall back to this object's own
 * ID. save() wraps the work in a re-entrant transaction so retryOnDeadlock can rerun it, and the
 * transactional save also inserts container link rows. createSaveResult and setSaveResult carry
 * the root and reachable IDs in the save result alongside the base state.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.ObjectUtil;

import java.util.Date;

/**
 * A persistent representation of an installed component that is managed
 * via a persistence manager.
 */
public class PersistentInstalledComponent 
    extends PersistentObject
    implements RPCSerializable, Messages
{
    /**
     * Written by the constructor before the install path check so that
     * InstallDBException.invalidInstallPath can report which component was rejected.
     */
    private ComponentID                   mComponentID;
    private String                        mInstallPath;
    private InstalledComponentID          mParentContainerID;
    private String                        mParentContainerRefName;
    private InstalledComponentID          mRootContainerID;
    /**
     * Never set by the package constructor, so a new component reports its own ID through
     * getReachableContainerID until a caller sets it.
     */
    private InstalledComponentID          mReachableContainerID;
    private TargetID                      mTargetID;
    private GeneratedVariableSettingsID   mVariableSettingsID;
    private TaskID                        mTaskID;
    private ExecutionPlanID               mPlanID;
    private String                        mInstallBlockName;
    private Date                          mInstallDate;
    private Date                          mUninstallDate;
    private InstallStatus                 mInstallStatus;

    public PersistentInstalledComponent()
    {
        super();
    }

    /**
     * A null parentContainer leaves both the parent and root container IDs null, and
     * getRootContainerID then falls back to this object's own ID.
     */
    PersistentInstalledComponent(ComponentID componentID,
                                 String installPath,
                                 InstalledComponent parentContainer,
                                 String parentContainerRefName,
                                 TargetID targetID,
                                 GeneratedVariableSettingsID varSettingsID,
                                 TaskID taskID,
                                 ExecutionPlanID planID,
                                 String installBlockName)
        throws InstallDBException
    {
        setComponentID(componentID);
        // Both null and "" are rejected before any other field is assigned, so a failed
        // construction never reaches setInstallPath.
        if(installPath == null || installPath.length() == 0){
            throw InstallDBException.invalidInstallPath(getComponentID());
        }
        setInstallPath(installPath);

        if(parentContainer != null) {
            setParentContainerID(parentContainer.getID());                
            // Takes the parent's root rather than the parent's ID, so every component under one
            // top-level container shares that container's ID as its root; a parent with no root of
            // its own yields the parent's ID.
            setRootContainerID(parentContainer.getRootContainerID());
        }
        setParentContainerRefName(parentContainerRefName);
        setTargetID(targetID);
        setVariableSettingsID(varSettingsID);
        setTaskID(taskID);
        setPlanID(planID);
        setInstallBlockName(installBlockName);
    }

    /**
     * Return the <tt>InstalledComponentID</tt> this object represents.
     */
    InstalledComponentID getID()
    {
        // Casts the generic object ID, so it holds only if the persistence layer assigned an
        // InstalledComponentID to this object.
        return (InstalledComponentID) getObjectID();
    }

    public ComponentID getComponentID()
    {
        return mComponentID;
    }

    public void setComponentID(ComponentID componentID)
    {
        mComponentID = componentID;
    }

    public String getInstallPath()
    {
        return mInstallPath;
    }

    public void setInstallPath(String installPath) throws InstallDBException
    {
        mInstallPath = installPath;
    }
    public InstalledComponentID getParentContainerID()
    {
        return mParentContainerID;
    }


    public void setParentContainerID(InstalledComponentID parentContainerID)
    {
        mParentContainerID = parentContainerID;
    }

    public String getParentContainerRefName()
    {
        return mParentContainerRefName;
    }

    public void setParentContainerRefName(String parentContainerRefName)
    {
        mParentContainerRefName = parentContainerRefName;
    }

    public InstalledComponentID getRootContainerID() {
        // The fallback is cached, but if the object has no ID yet getID() returns null, the field
        // stays null, and the check runs again on the next call.
        if (mRootContainerID == null) {
            mRootContainerID = getID();
        }
        return mRootContainerID;
    }

    public void setRootContainerID(InstalledComponentID rootContainerID) {
        mRootContainerID = rootContainerID;
    }

    public InstalledComponentID getReachableContainerID() {
        // Same lazy fallback as getRootContainerID: the value becomes this object's ID the first
        // time it is read while unset and non-null.
        if (mReachableContainerID == null) {
            mReachableContainerID = getID();
        }
        return mReachableContainerID;
    }

    public void setReachableContainerID(InstalledComponentID reachableContainerID) {
        mReachableContainerID = reachableContainerID;
    }

    public TargetID getTargetID()
    {
        return mTargetID;
    }

    public void setTargetID(TargetID targetID)
    {
        mTargetID = targetID;
    }

    public GeneratedVariableSettingsID getVariableSettingsID()
    {
        return mVariableSettingsID;
    }


    public void setVariableSettingsID(GeneratedVariableSettingsID variableSettingsID)
    {
        mVariableSettingsID = variableSettingsID;
    }

    public TaskID getTaskID()
    {
        return mTaskID;
    }

    public void setTaskID(TaskID taskID)
    {
        mTaskID = taskID;
    }

    public ExecutionPlanID getPlanID()
    {
        return mPlanID;
    }

    public void setPlanID(ExecutionPlanID planID)
    {
        mPlanID = planID;
    }

    public String getInstallBlockName()
    {
        return mInstallBlockName;
    }

    public void setInstallBlockName(String installBlockName)
    {
        mInstallBlockName = installBlockName;
    }

   


    /** Retrieve Install Date */
    public Date getInstallDate()
    {
        return mInstallDate;
    }

    /** Set Install Date */
    public void setInstallDate (Date inInstallDate)
    {
        mInstallDate = inInstallDate;
    }

    /** Retrieve UninstallDate */
    public Date getUninstallDate()
    {
        return mUninstallDate;
    }

    /** Set UninstallDate */
    public void setUninstallDate (Date inUninstallDate)
    {
        mUninstallDate = inUninstallDate;
    }

    /** Retrieve InstallStatus */
    private InstallStatus getInstallStatus()
    {
        return mInstallStatus;
    }

    /** Set InstallStatus */
    private void setInstallStatus (InstallStatus inInstallStatus)
    {
        mInstallStatus = inInstallStatus;
    }



    public boolean equalsData(PersistentInstalledComponent other)
    {
        // Compares data fields only, not the object ID, root or reachable container IDs, or
        // install status. Parent ID, ref name and both dates go through ObjectUtil.equals; the
        // other fields call equals on this object's value.
        return (getComponentID().equals(other.getComponentID())
                 && getInstallPath().equals(other.getInstallPath())
                 && ObjectUtil.equals(getParentContainerID(), 
                                      other.getParentContainerID())
                 && ObjectUtil.equals(getParentContainerRefName(), 
                                      other.getParentContainerRefName())
                 && getTargetID().equals(other.getTargetID())
                 && getVariableSettingsID().equals(other.getVariableSettingsID())
                 && getTaskID().equals(other.getTaskID())
                 && getPlanID().equals(other.getPlanID())
                 && getInstallBlockName().equals(other.getInstallBlockName())
                 && ObjectUtil.equals(getInstallDate(), other.getInstallDate())
                 && ObjectUtil.equals(getUninstallDate(), 
                                      other.getUninstallDate()));
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append(super.toString()).append('\n');
        // Uses getObjectID() directly rather than getID(), so printing needs no cast to
        // InstalledComponentID.
        buf.append('\t').append("InstalledComponentID: ")
            .append(getObjectID()).append('\n');
        buf.append('\t').append("ComponentID: ").append(getComponentID()).append('\n');
        buf.append('\t').append("InstallPath: ").append(getInstallPath()).append('\n');
        buf.append('\t').append("ParentContainerID: ").append(getParentContainerID()).append('\n');
        buf.append('\t').append("ParentContainerRefName: ").append(getParentContainerRefName()).append('\n');
        buf.append('\t').append("TargetID: ").append(getTargetID()).append('\n');
        buf.append('\t').append("VariableSettingsID: ").append(getVariableSettingsID()).append('\n');
        buf.append('\t').append("TaskID: ").append(getTaskID()).append('\n');
        buf.append('\t').append("PlanID: ").append(getPlanID()).append('\n');
        buf.append('\t').append("InstallBlockName: ").append(getInstallBlockName()).append('\n');

        buf.append('\t').append("InstallDate: ").append(getInstallDate()).append('\n');
        buf.append('\t').append("UninstallDate: ").append(getUninstallDate()).append('\n');
        // Install status can only be read through the private getter, and this is the one place in
        // the class that reads it.
        buf.append('\t').append("InstallStatus: ").append(getInstallStatus()).append('\n');

        
        return buf.toString();
    }




    /**
     * @see PersistentBean#retryOnDeadlock
     */    
    protected static Object retryOnDeadlock(ReEntrantTransaction inTR)
        throws PersistenceManagerException
    {
        // Delegates to the PersistentBean helper so this class, which extends PersistentObject
        // rather than PersistentBean, can use the same deadlock retry.
        return PersistentBean.retryOnDeadlock(inTR);
    }


    /**
     * Saves the object's current state
     */
    public void save()
        throws PersistenceManagerException
    {
        // The whole save is packaged as a ReEntrantSave so that retryOnDeadlock can run it again
        // from the start after a deadlock.
        retryOnDeadlock(new ReEntrantSave(this));
    }

    /** @see PersistentObject#saveMS(PersistContext) */
    protected void saveMS(final PersistContext ctx)
        throws PersistenceManagerException
    {
        // Runs the base save and the link inserts inside one transaction, so a failure in either
        // undoes both. ctx is final because the anonymous Transaction captures it.
        transactMS(new Transaction()
        {
            public Object execute() throws PersistenceManagerException
            {
                trSaveMS(ctx);
                return null;
            }
        });
    }

    private void trSaveMS(PersistContext ctx)
        throws PersistenceManagerException
    {
        // The base state is saved first; the link rows below are built from getID(), the ID this
        // object is saved under.
        super.saveMS(ctx);
        
        InstalledComponentID parentID = getParentContainerID();
        // A top-level component (no parent) gets no link rows at all.
        if(parentID != null){
            InstalledComponentID curID  = getID();
            InstalledCompToInstalledCompLinkTable lt = 
                InstalledCompToInstalledCompLinkTable.DEFAULT;
            // Selects, for every existing link whose child is the parent, the pair (that link's
            // parent, this component). Example: with link (A,B) stored and this component C under
            // parent B, this yields (A,C).
            Select newLinks = lt.select(
                lt.sList(lt.ParentID, lt.v(curID)), lt.where(lt.equals(lt.ChildID, parentID)));
            newLinks
                = InstalledCompToInstalledCompLinkTable.anonSelect(
                      lt.sList(lt.v(parentID), lt.v(curID)), newLinks);
            lt.addLinks(newLinks);
        }

    }

    /***************** Merge Support *****************/

    /** @see SaveResult */
    private static class ICSaveResult extends SaveResult
    {
        /**
         * Copies of the raw fields, not the lazy getters, so an unset ID is carried as null rather
         * than replaced by the object's own ID.
         */
        InstalledComponentID mRootContainerID;
        InstalledComponentID mReachableContainerID;
        
        ICSaveResult(PersistentInstalledComponent ic) {
            super(ic);
            mRootContainerID = ic.mRootContainerID;
            mReachableContainerID = ic.mReachableContainerID;
        }
    }

    /** @see PersistentObject#createSaveResult()*/
    protected SaveResult createSaveResult() {
        // Overrides the base result so that the two container IDs, which the base SaveResult does
        // not hold, are captured too.
        return new ICSaveResult(this);
    }
    

    /** @see PersistentObject#setSaveResult(SaveResult)*/
    protected void setSaveResult(SaveResult result) 
        throws PersistenceManagerException 
    {
        // The cast holds only for results made by createSaveResult above; the base state is
        // restored first, then the two container IDs.
        ICSaveResult icResult = (ICSaveResult) result;
        super.setSaveResult(result);
        
        mRootContainerID = icResult.mRootContainerID;
        mReachableContainerID = icResult.mReachableContainerID;
    }

    /**
     * A <tt>ReEntrantTransaction</tt> used to re-execute a property save.
     */
    private static class ReEntrantSave implements ReEntrantTransaction {
        private PersistentInstalledComponent mIComp;
    
        ReEntrantSave(PersistentInstalledComponent icomp)
        {
            mIComp = icomp;
        }

        /**
         * @see Transaction#execute()
         */
        public Object execute() throws PersistenceManagerException
        {
            // Passes a null context, so each retry starts safeSaveMS without a context from an
            // earlier attempt.
            mIComp.safeSaveMS(null);
            
            return null;
        }
    }

}

package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.InstalledResourceBean;
import com.ellebex.rolloutexpress.event.query.bean.InstalledResourceInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResourceID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

import java.util.Date;

/**
 * Parent class of all events involving installed resources.
 *
 *@see InstalledResource
 */

public abstract class ROXResourceEvent
    extends ROXEvent
    implements InstalledResourceInterface
{
    /**
     * Event manages a reference to the affected entity.
     */
    private InstalledResourceBean mResource = new InstalledResourceBean();

    /**
     * The installed resource that this event relates to.
     */
    public InstalledResource getInstalledResource()
    {
        // Every getter below reads from mResource. Whatever reconstitute does not set stays at the
        // bean's default until it is set.
        return mResource.getInstalledResource();
    }
    /**
     * Return the ID of the Resource that this event applies to.
     */
    public InstalledResourceID getInstalledResourceID()
    {
        return mResource.getInstalledResourceID();
    }
    public void setInstalledResourceID(InstalledResourceID rsrcID)
    {
        mResource.setInstalledResourceID(rsrcID);
    }

    /**
     * set the installed resource.
     */
    public void setInstalledResource(InstalledResource rsrc)
    {
        mResource.setInstalledResource(rsrc);
    }
    /**
     * Return the id of the resource.
     */
    public ResourceID getResourceID()
    {
        return mResource.getResourceID();
    }

    /**
     * Return the Resource Info object of the Resource.
     */
    public RsrcInfo getResourceInfo()
    {
        return mResource.getResourceInfo();
    }

    /**
     * Return the install path of the installed resource.
     */
    public String getResourceInstallPath()
    {
        return mResource.getResourceInstallPath();
    }

    /**
     * Return the resource adaptor install path of the installed resource.
     */
    public String getResourceRAInstallPath()
    {
        return mResource.getResourceRAInstallPath();
    }

    /**
     * Return the install path of the installed component.
     */
    public String getComponentInstallPath()
    {
        return mResource.getComponentInstallPath();
    }

    /**
     * Return the resource adaptor install path of the installed component.
     */
    public String getComponentRAInstallPath()
    {
        return mResource.getComponentRAInstallPath();
    }

    /**
     * Return the Installed Component Object for this resource.
     */
    public InstalledComponent getInstalledComponent()
    {
        return mResource.getInstalledComponent();
    }

    /**
     * Return a reference to the ID of the Installed Component if it exists.
     */
    public com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID getInstalledComponentID()
    {
        return mResource.getInstalledComponentID();
    }


    public GeneratedVariableSettingsID getGeneratedVariableSettingsID()
    {
        return mResource.getGeneratedVariableSettingsID();
    }

    /**
     * Return the Task ID Object for this resource.
     */
    public TaskID getTaskID()
    {
        return mResource.getTaskID();
    }

    /**
     * Return the Execution Plan ID Object for this resource.
     */
    public ExecutionPlanID getExecutionPlanID()
    {
        return mResource.getExecutionPlanID();
    }

    /**
     * Return the Execution Plan Object for this resource.
     */
    public SummaryExecutionPlan getExecutionPlan()
    {
        return mResource.getExecutionPlan();
    }

    /**
     * Return the Target ID Object for this resource.
     */
    public TargetID getTargetID()
    {
        return mResource.getTargetID();
    }

    /**
     * Return the Target Object for this resource.
     */
    public Target getTarget()
    {
        return mResource.getTarget();
    }

    /**
     * Return the Component ID Object for this resource.
     */
    public ComponentID getComponentID()
    {
        return mResource.getComponentID();
    }

    /**
     * Return the Component Object for this resource.
     */
    public SummaryComponent getComponent()
    {
        return mResource.getComponent();
    }

    /**
     * Basic constructor for this event, to streamline creation of specific
     * subtypes.
     *
     * The following parameters must match the contract of the base class
     * <code>ROXEvent</code>.  The remaining parameters are specific to this
     * event, and thus should be detailed here.
     */
    protected ROXResourceEvent(Date               date,
                               String             message,
                               InstalledResource  instResource,
                               boolean            isPreflight)
    {
        // super runs first. The resource and preflight flag are then stored in the bean that the
        // field initializer created.
        super(date,message);
        setInstalledResource(instResource);
        setIsPreflight(isPreflight);
    }



    /**
     * Standard constructor, allows initialization later.
     */
    protected ROXResourceEvent()
    {
        super();
    }

    /**
     * Requests to author a Resource Install event.
     */
    public static ROXResourceInstallEvent install(InstalledResource inResource,
                                                  boolean           isPreflight)
    {
        // The date is the time of this call, and the message is a fixed placeholder string.
        return new ROXResourceInstallEvent(new Date(),
                                           "EXECUTE LOOKUP ON THIS MESSAGE",
                                           inResource,
                                           isPreflight);
    }

    /**
     * Requests to author a Resource Uninstall event.
     */
    public static ROXResourceUninstallEvent uninstall(InstalledResource inResource,
                                                      boolean           isPreflight)
    {
        // The date is the time of this call, and the message is a fixed placeholder string.
        return new ROXResourceUninstallEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             inResource,
                                             isPreflight);
    }

    public boolean getIsPreflight()
    {
        return mResource.getIsPreflight();
    }

    public void setIsPreflight(boolean preflight)
    {
        mResource.setIsPreflight(preflight);
    }

    /**
     * prepareForPersist copies the preflight flag only when this returns true.
     */
    public boolean preflightInUse()
    {
        return mResource.preflightInUse();
    }

    /**
     * Reconstitute the object from the equivalent data mutation class.
     */
    public void reconstitute(ROXEventFactory inData)
    {
        // Replacing the bean drops all resource state held before this call, including resolved
        // objects.
        super.reconstitute(inData);
        mResource = new InstalledResourceBean();

        //Only the following fields are settable from the DTO.
        setIsPreflight(inData.getIsPreflight());
        // Only the preflight flag and the installed resource ID are restored. A null ID leaves the
        // new bean without one.
        String id = inData.getInstalledResourceID();
        if(null != id)
        {
            setInstalledResourceID(new InstalledResourceID(id));
        }
    }

    /**
     * Return a persistable event which contains the state of this object.
     */
    public ROXEventFactory prepareForPersist()
    {
        // The path stored is the resource install path, not the component path. Null IDs from the
        // bean are passed through unchanged.
        ROXEventFactory ref = super.prepareForPersist();
        ref.setInstalledResourceID(getInstalledResourceID());
        ref.setPath(getResourceInstallPath());
        ref.setInstalledComponentID(getInstalledComponentID());
        // When preflight is not in use, the flag keeps whatever value super.prepareForPersist gave
        // it.
        if(preflightInUse()) ref.setIsPreflight(getIsPreflight());
        return ref;
    }
    
    /**
     * Events of this type report the resource subsystem's name.
     */
    protected String getClassSubsystemName()
    {
        return ResourceSubsystem.getClassSubsystemName();
    }
    /**
     * Delegates to the bean, so lookup acts on whatever state reconstitute or the setters left
     * there.
     */
    protected void doLookup(){
	    mResource.doLookup();
    }
    

}

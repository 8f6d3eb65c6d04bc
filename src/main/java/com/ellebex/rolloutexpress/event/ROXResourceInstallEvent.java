/*
 * Event for the installation of a resource, carrying a preflight flag. formatMessage builds a
 * localized message from the resource, component, target and plan. For each of these it prefers
 * the resolved name, then the ID marked with an asterisk, then a bare asterisk. All of these
 * values come from the installed-resource data held by ROXResourceEvent.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;

import java.util.Date;

/**
 * Indicates the installation of Resources.
 *
 *@see ROXInfoEvent
 *@see InstalledResource
 */
public class ROXResourceInstallEvent
    extends    ROXResourceEvent
    implements ROXEventFactoryInterface
{

    /**
     * Standard do-nothing non-args constructor.
     */
    public ROXResourceInstallEvent()
    {
        super();
    }

    /**
     * Constructor for initialized object.
     */
    public ROXResourceInstallEvent(Date               date,
                                   String             message,
                                   InstalledResource  inInstalledResource,
                                   boolean            isPreflight)
    {

        // ROXResourceEvent.install builds instances through this constructor, passing the current
        // date and a fixed message string.
        super(date,message,inInstalledResource, isPreflight);
    }

    public String describe()
    {
        return ROXMessageManager.messageAsString("event.RESOURCEINSTALL_DESCRIPTION");
    }
    
    /**
     * Return a message for this object.
     *
     * For fields whose object cannot be resolved, the id followed by "*" is
     * used instead of the name, or just "*" if there is no id either.
     */
    public String formatMessage()
    {
        // Two passes fill each name. The first replaces "*" with the ID plus "*" when the ID is
        // known; for example, resource ID 7 becomes "7*". The second replaces that with the real
        // name when the object resolves. Swapping the passes would let IDs overwrite the resolved
        // names.
        String resourceName  = "*";
        String componentName = "*";
        String targetName    = "*";
        String planName      = "*";
        if (null != getResourceID())
        {
            resourceName = getResourceID().toString()+"*";
        }
        if (null != getComponentID())
        {
            componentName = getComponentID().toString()+"*";
        }
        if (null != getTargetID())
        {
            targetName = getTargetID().toString()+"*";
        }
        if (null != getExecutionPlanID())
        {
            planName = getExecutionPlanID().toString()+"*";
        }

        if (null != getResourceInfo())
        {
            // The resource name is read from the spec inside RsrcInfo, not derived from the
            // resource ID.
            resourceName = this.getResourceInfo().getResourceSpec().getName();
        }
        if (null != getComponent())
        {
			componentName = this.getComponent().getName();
        }
        if (null != getTarget())
        {
            // A target is shown by the name of its current host.
            targetName = this.getTarget().getCurrentHost().getName();
        }
        if (null != getExecutionPlan())
        {
            planName = this.getExecutionPlan().getName();
        }
        // The preflight flag is passed as a Double, 1.0 when set and 0.0 otherwise. It is the
        // fifth argument, after the four names and before the date.
        return ROXMessageManager.messageAsString("event.RESOURCEINSTALL_MESSAGE",
                                                 new Object[]{
                                                     resourceName,
                                                     componentName,
                                                     targetName,
                                                     planName,
                                                     new Double(getIsPreflight()?1.0:0.0),
                                                     getDate()});
    }
}

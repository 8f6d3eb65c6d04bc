/*
 * Defines a closed set of fourteen object kinds that page links can sit on. Each constant is built
 * with a lowercase name through the private constructor, which hands the shared FACTORY to the
 * superclass constructor. The two toString methods turn a kind into display text by looking up a
 * "permission." message key in ApplicationResources.
 */
package com.ellebex.rolloutexpress.ui.web.util;

import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.util.enum_.EnumFactory;

public class LinkObject
    extends com.ellebex.util.enum_.Enum
{
    /**
     * Static fields initialise in source order, so FACTORY must stay above the constants; placed
     * after them, every super call would receive null.
     */
    public static final Factory FACTORY = new Factory();

    private LinkObject(String inName)
    {
        super(inName, FACTORY);
    }

    public static final LinkObject COMPARISON = new LinkObject("comparison");
    public static final LinkObject COMPONENT = new LinkObject("component");
    public static final LinkObject COMPONENT_TYPE = new LinkObject("componenttype");
    public static final LinkObject FOLDER = new LinkObject("folder");
    public static final LinkObject HOST = new LinkObject("host");
    public static final LinkObject HOST_SEARCH = new LinkObject("hostsearch");
    public static final LinkObject HOST_SET = new LinkObject("hostset");
    public static final LinkObject HOST_TYPE = new LinkObject("hosttype");
    public static final LinkObject NOTIFICATION_RULE = new LinkObject("notificationrule");
    public static final LinkObject PLAN = new LinkObject("plan");
    public static final LinkObject SYSTEM_SERVICE = new LinkObject("systemservice");
    public static final LinkObject TASK = new LinkObject("task");
    public static final LinkObject USER = new LinkObject("user");
    public static final LinkObject USER_GROUP = new LinkObject("usergroup");


    public static class Factory
        extends EnumFactory
    {
        private Factory()
        {
            // The 14 passed up equals the number of constants declared above.
            super(14);
        }
    }


    public String toStringSingular()
    {
        return ApplicationResources.getMessage("permission." + toString() + ".singular");
    }

    public String toStringPlural()
    {
        return ApplicationResources.getMessage("permission." + toString() + ".plural");
    }

}

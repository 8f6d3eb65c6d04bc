package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResourceID;

/**
 * This is an interface solely to be implemented by InstalledResourceBeans.
 * It is implemented by InstalledResourceBean.
 */
public interface InstalledResourceInterface
  extends InstalledComponentInterface
{
    /**
     * Adds resource getters to the component ones; in InstalledResourceBean these return null when
     * the installed resource cannot be found.
     */
    InstalledResourceID getInstalledResourceID();
    InstalledResource getInstalledResource();
    ResourceID getResourceID();
    RsrcInfo getResourceInfo();
    String getResourceInstallPath();
    /**
     * Install path converted for the target's physical host; null when it cannot be resolved.
     */
    String getResourceRAInstallPath();
}

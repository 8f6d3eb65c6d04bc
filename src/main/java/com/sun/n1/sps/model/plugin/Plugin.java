package com.sun.n1.sps.model.plugin;

import com.sun.n1.sps.model.VersionNumber;
import com.sun.n1.sps.model.component.ComponentIDSet;
import com.sun.n1.sps.model.component.ComponentTypeRefIDSet;
import com.sun.n1.sps.model.component.SystemServiceRefIDSet;
import com.sun.n1.sps.model.folder.FolderIDSet;
import com.sun.n1.sps.model.host.HostSearchIDSet;
import com.sun.n1.sps.model.host.HostSetIDSet;
import com.sun.n1.sps.model.host.HostTypeIDSet;
import com.sun.n1.sps.model.plan.ExecutionPlanIDSet;

import java.security.cert.Certificate;

/**
 * Plugin object is a grouping of objects to be as part of installing a plugin
 */
public interface Plugin
{
    /**
     * Returns the id of the <code>Plugin</code>
     *
     * @return the id of the <code>Plugin</code>
     */
    PluginID getID();

    /**
     * Returns the version of the <code>Plugin</code>, if one is available.
     *
     * @return The version of the <code>Plugin</code>, null if no version exists.
     */
    VersionNumber getVersionNumber();

    /**
     * Returns the name of the <code>Plugin</code>, if one is available.
     *
     * @return The name of the <code>Plugin</code>, null if no name exists.
     */
    String getName();

    /**
     * Returns the description of the <code>Plugin</code>, if one is available.
     *
     * @return The description of the <code>Plugin</code>, null if no description exists.
     */
    String getDescription();

    /**
     * Returns the menu order of the <code>Plugin</code>, if one is available.
     * This is normally of the format: 123 or 456/789.  This represents the
     * entry in the More menu that will contain the link to the custom UI for
     * this plugin.  If this value is empty then the UI cannot be accessed.
     *
     * @return The menu order of the <code>Plugin</code>, null if no menu order exists.
     */
    String getMenuOrder();

    /**
     * Returns the menu item contents of the <code>Plugin</code>, if one is available.
     * This is the name of the link that will be used to access the menu item for
     * this plugin.  If this value is empty then the UI cannot be accessed.
     *
     * @return The menu item contents of the <code>Plugin</code>, null if no menu item exists.
     */
    String getMenuItem();

    /**
     * Returns the vendor of the <code>Plugin</code>, if one is available.
     *
     * @return The vendor of the <code>Plugin</code>, null if no vendor exists.
     */
    String getVendor();

    /**
     * Returns the read me text of the <code>Plugin</code>, if one is available.
     *
     * @return The read me text of the <code>Plugin</code>, null if no read me text exists.
     */
    String getReadMeText();

    /**
     * Returns the certificate of the <code>Plugin</code>, if one is available.
     *
     * @return The certificate of the <code>Plugin</code>, null if no certificate exists.
     */
    Certificate getCertificate();

    /**
     * Returns the certificate text of the <code>Plugin</code>, if one is available.
     *
     * @return The certificate text of the <code>Plugin</code>, null if no certificate text exists.
     */
    String getCertificateText();

    /**
     * Returns the icon path of the <code>Plugin</code>, if one is available.
     *
     * @return The icon path of the <code>Plugin</code>, null if no icon path exists.
     */
    String getIconPath();

    /**
     * Returns the custom page path of the <code>Plugin</code>, if one is available.
     *
     * @return The custom page path of the <code>Plugin</code>, null if no custom page path exists.
     */
    String getCustomPagePath();

    /**
     * Returns the dependencies of the <code>Plugin</code>, if one is available.
     *
     * @return The dependencies of the <code>Plugin</code>, null if no dependencies exist.
     */
    PluginIDSet getDependencies();

    /**
     * Returns the source components of the <code>Plugin</code>, if one is available.
     *
     * @return The source components of the <code>Plugin</code>, null if no source components exist.
     */
    ComponentIDSet getComponents();

    /**
     * Returns the source plans of the <code>Plugin</code>, if one is available.
     *
     * @return The source plans of the <code>Plugin</code>, null if no source plans exist.
     */
    ExecutionPlanIDSet getPlans();

    /**
     * Returns the host type definitions of the <code>Plugin</code>, if one is available.
     *
     * @return The host type definitions of the <code>Plugin</code>, null if no host type definitions exist.
     */
    HostTypeIDSet getHostTypes();

    /**
     * Returns the host search definitions of the <code>Plugin</code>, if one is available.
     *
     * @return The host search definitions of the <code>Plugin</code>, null if no host search definitions exist.
     */
    HostSearchIDSet getHostSearches();

    /**
     * Returns the host set definitions of the <code>Plugin</code>, if one is available.
     *
     * @return The host set definitions of the <code>Plugin</code>, null if no host set definitions exist.
     */
    HostSetIDSet getHostSets();

    /**
     * Returns the source file folders of the <code>Plugin</code>, if one is available.
     *
     * @return The source file folders of the <code>Plugin</code>, null if no source file folders exist.
     */
    FolderIDSet getFolders();

    /**
     * Returns the component types of the <code>Plugin</code>, if one is available.
     *
     * @return The component types of the <code>Plugin</code>, null if no component types exist.
     */
    ComponentTypeRefIDSet getComponentTypes();

    /**
     * Returns the system services for the <code>Plugin</code>, if one is available.
     *
     * @return The system services for the <code>Plugin</code>, null if no system services exist.
     */
    SystemServiceRefIDSet getSystemServices();
    
}

/*
 * Holds one plan entry of a plugin descriptor, which points at a plan XML file inside the plugin
 * jar, and stores that plan as an ExecutionPlan. generateFromXML parses the jar entry. If a plan
 * with the same path and name is already stored, it loads that plan and applies the new XML to it,
 * then saves with a version context built from the stored plan's version number and ID. The plan's
 * ID is then added to the plugin.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery;

import java.io.InputStream;

import org.w3c.dom.Element;

public class PlanItem
extends PluginItem {


    
    // plugin XML element name
    static final String         ELEMENT_NAME = "plan";


    private static final String JAR_PATH_ATTR = "jarPath";
    private static final String MAJOR_VERSION_ATTR = "majorVersion";

    private String mJarPath;
    private boolean mMajorVersion;


    private PlanItem() {
    }

    PlanItem(Element element, PluginDescriptor descriptor)
    throws PluginException {
        // The descriptor must be set first, because setJarPath looks up the entry through it.
        setDescriptor(descriptor);
        setJarPath(XMLUtil.getAttribute(element, JAR_PATH_ATTR));

        // default to not create major version
        setMajorVersion(XMLUtil.getBooleanAttribute(element, MAJOR_VERSION_ATTR, false));
    }


    public InputStream getInputStream()
    throws PluginException {
        return mDescriptor.getEntryInputStream(getJarPath());
    }


    private String getJarPath() {
        return mJarPath;
    }

    private void setJarPath(String jarPath)
    throws PluginException {
        // The returned entry is not used; if the lookup throws PluginException, the constructor
        // fails and the path is never stored.
        mDescriptor.getJarEntry(jarPath);
        mJarPath = jarPath;
    }


    public boolean getMajorVersion() {
        return mMajorVersion;
    }

    private void setMajorVersion(boolean majorVersion) {
        mMajorVersion = majorVersion;
    }


    PluginMember generateFromXML(PluginImpl plugin)
            throws PersistenceManagerException,
                   RPCException {
        ExecutionPlan plan = new ExecutionPlan(plugin.getID());
        VersionedSaveContext context = new VersionedSaveContext();
        // majorVersion="true" in the XML asks the context to save as a new major version; when the
        // attribute is absent it is false.
        context.setSaveAsNewMajor(mMajorVersion);

        try {
            plan.readFromXML(mDescriptor.getEntryInputStream(mJarPath));
            // Writing the plan back to a string lets the same content be read into the stored plan
            // below, which takes the place of the freshly built one.
            String xml = plan.writeToXML();

            // try to get the plan from the database
            SingleExecutionPlanQuery query =
                SingleExecutionPlanQuery.byName(plan.getPath(),
                                                plan.getName(),
                                                null);

            ExecutionPlan latest = query.select();
            plan = latest;
            plan.readFromXML(xml);

            // set the version context
            context.setLatestVersion(plan.getVersionNumber());
            context.setHideObjectID(plan.getID());
        }
        catch (NoResultsFoundException e) {
            // don't worry if the plan is not in the database,
            // just save a new one
        }


        // The check is made against the plan that will be saved: the stored one when it was found,
        // otherwise the new plan owned by this plugin.
        validatePluginOwnership(
            plugin, plan.getPluginID(), ELEMENT_NAME, plan.getName());

        plan.save(context);

        plugin.addPlan(plan.getID());

        return plan;
    }


    String getObjectType() {
        return PersistenceManager.getObjectName(ExecutionPlanImplTable.DEFAULT.getJavaClass()).toString();
    }

    String getObjectIdentifier() {
        return getJarPath();
    }

}

package com.ellebex.rolloutexpress.plugins.system;

import com.sun.n1.sps.plugin.PluginMessage;
import com.sun.n1.sps.plugin.browse.BrowserContext;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.ComponentMonitor;
import com.sun.n1.sps.plugin.export.SimpleComponentMonitor;
import com.sun.n1.sps.plugin.export.SystemData;
import com.sun.n1.sps.resource.CheckInMode;
import com.sun.n1.sps.resource.ResourceType;
import com.sun.n1.util.vars.DisplayMode;
import com.sun.n1.util.vars.PromptParam;
import com.sun.n1.util.vars.PromptParamList;

/**
 * Exporter of the system plug-in's file and directory component types (variable exporterClassName
 * of /system/CR Simple Base), loaded from the plug-in's server jar. It offers one browser, whose
 * check-in options are the source info parameters the CLI and the web UI set, and checks in the
 * file or directory at the check-in location as the component's resource.
 */
public class SimpleResourceExporter implements ComponentExporter {

    static final String BROWSER_TYPE = "file system";
    static final String FORCE = "force";
    static final String INCLUDE_OWNER = "include owner";
    static final String INCLUDE_GROUP = "include group";
    static final String CONFIG_TEMPLATE = "configTemplate";
    static final String ADD_TO = "add to checkin";
    private static final String DIRECTORY_TYPE = "system#directory";

    /** The browser (browserClass of system#core services) lets directories be checked in for the directory type. */
    public BrowserContext getBrowserContext(SystemData sysData) throws ComponentExportException {
        BrowserContext context = new BrowserContext();
        context.setVarValue("directories", String.valueOf(sysData.compTypeIsInstanceOf(DIRECTORY_TYPE)));
        return context;
    }

    /**
     * The prompts come from the jar's resources/messages, which the loader has just set up for
     * this thread.
     */
    public BrowserInfo[] getAvailableBrowsers(SystemData sysData)
        throws ComponentExportException {
        PromptParamList options = new PromptParamList();
        addOption(options, INCLUDE_OWNER, "true", "INCLUDE_OWNER");
        addOption(options, INCLUDE_GROUP, "true", "INCLUDE_GROUP");
        if (sysData.compTypeIsInstanceOf(DIRECTORY_TYPE)) {
            addOption(options, ADD_TO, "false", "ADD_TO");
        } else {
            addOption(options, CONFIG_TEMPLATE, "false", "CONFIG_TEMPLATE");
        }
        addOption(options, FORCE, "false", "FORCE");
        return new BrowserInfo[] {
            new BrowserInfo(sysData.getComponentTypeName(), BROWSER_TYPE, "browserClass",
                            "system#core services", sysData.getCompTypePlatform(), null, options) };
    }

    /**
     * force turns the redundancy check off; add to checkin keeps the previous version's files.
     */
    public void constructComponent(ComponentMonitor monitor)
        throws ComponentExportException {
        SimpleComponentMonitor mon = (SimpleComponentMonitor) monitor;
        ResourceType type = mon.getSystemData().compTypeIsInstanceOf(DIRECTORY_TYPE)
            ? ResourceType.DIRECTORY : ResourceType.FILE;
        mon.setResource(type, mon.getLocation(), !isSet(mon, FORCE), isSet(mon, CONFIG_TEMPLATE),
                        false, isSet(mon, INCLUDE_OWNER), isSet(mon, INCLUDE_GROUP),
                        isSet(mon, ADD_TO) ? CheckInMode.ADD_TO : CheckInMode.REPLACE, null);
    }

    private static void addOption(PromptParamList options, String name, String value, String key) {
        options.addParam(new PromptParam(name, value, new PluginMessage(key).toString(),
                                         DisplayMode.BOOLEAN));
    }

    private static boolean isSet(ComponentMonitor mon, String name) {
        return Boolean.valueOf(mon.getSourceInfoParam(name)).booleanValue();
    }
}

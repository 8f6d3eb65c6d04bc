package com.ellebex.example;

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

/**
 * The exporter example, named by the component type example#file (its variable exporterClassName):
 * makes a component of one file, browsed with FilesBrowserFactory on a host that carries the
 * system service example#tools (whose variables browserClass and classPath name the browser).
 */
public class FilesExporter implements ComponentExporter {

    public BrowserContext getBrowserContext(SystemData data) {
        BrowserContext context = new BrowserContext();
        String root = data.getComponentTypeVars() == null ? null
            : data.getComponentTypeVars().getVarValue("browseRoot");
        context.setVarValue("root", root == null ? "/" : root);
        return context;
    }

    public BrowserInfo[] getAvailableBrowsers(SystemData data) {
        return new BrowserInfo[] {new BrowserInfo(data.getComponentTypeName(), "example files",
            "browserClass", "classPath", "example#tools", null, null, null)};
    }

    public void constructComponent(ComponentMonitor monitor) throws ComponentExportException {
        SimpleComponentMonitor m = (SimpleComponentMonitor) monitor;
        String source = m.getLocation();
        m.setComponentDescription(new PluginMessage("exported", new Object[] {source}).toString());
        m.addComponentVar("source", source, "The file this component was made from");
        m.setResource(ResourceType.FILE, source, false,
            "true".equals(m.getSourceInfoParam("configTemplate")), false, false, false,
            CheckInMode.REPLACE, null);
    }
}

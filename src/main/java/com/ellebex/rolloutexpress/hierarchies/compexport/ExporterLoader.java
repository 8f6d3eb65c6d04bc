package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.sps.plugin.export.ComponentExporter;
import com.sun.n1.sps.plugin.export.SystemData;

/**
 * plugin-facing interface for loading plugins.
 */
public interface ExporterLoader {

    /**
     * Given a componentTypeName, return the associated ComponentExporter
     * instance.
     * @param componentTypeName The name of the component type whose exporter
     * class is loaded.
     * @throws CompExportException if no ComponentExporter class could be
     * loaded.
     */
    ComponentExporter loadExporter(String componentTypeName)
            throws CompExportException;

    /**
     * Return a SystemData instance for the given BrowserInfo.
     * @param bi the BrowserInfo for which SystemData is needed
     * @param hostID dynamic SystemData may need a HostID to get the connection
     * @return an SystemData instance of the type requested in <code>bi</code>
     */
    SystemData getSystemData(BrowserInfo bi, HostID hostID)
        throws ConfigGenException,
               PersistenceManagerException,
               RPCException;
}

package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

/**
 * <p> API for checking components into Config Manager
 */
public interface ComponentExportServices extends RPCInterface {

    /**
     * Initialising the interface creates the manager, which also registers it as the exporter
     * loader.
     */
    public static final ComponentExportServices INSTANCE = 
        ComponentExportManager.getInstance();

    /**
     * <p> Get a list of all of the browsers that support the specified
     * component type
     *
     * @return Returns null if no browsers can be created
     */
    public BrowserInfo[] getAvailableBrowsers(String componentTypeName)
	throws RPCException, CompExportException;

    /**
     * <p> Box the specified data into a component and check
     * it into Config Manager as a version of an existing component or
     * a top level component.
     * 
     * <p> If a component exists at the specified location, then a new
     * version of the component will be created containing the newly exported
     * data; otherwise, a new component will be created in the specified folder
     *
     * @param componentTypeName specifies the type of component to construct
     *
     * @param browserName specifies the browser to use when creating the data
     * description.  This value may be empty in the case where there is a single
     * browser that can support the specified component type.  Otherwise,
	 * the correct browser must be specified or an exception is thrown.  
     *
     * @return returns the token to use for obtaining status information
     * about the progress of the check-in
     */

    public CompCheckInID checkIn(String             componentTypeName,
                                 String             browserName,
                                 FolderID           componentFolder,
                                 String             componentName,
                                 ExportContext      context)
                          throws RPCException, CompExportException;

    /**
     * Checks in a new version of compID from the source info stored on it, keeping the major
     * number; requires "checkin" permission on its folder.
     */
    public CompCheckInID checkInCurrent(ComponentID compID)
                                 throws RPCException, CompExportException;
}

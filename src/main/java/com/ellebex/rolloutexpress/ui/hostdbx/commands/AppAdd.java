/*
 * Adds a new application instance of a chosen type to an existing host and stores it in the
 * database. The caller sets the host ID, the type and any of the inherited address, connection,
 * parent and parameter fields before calling execute. execute builds the instance, applies those
 * fields through AppEditBase.setAppInstance, attaches it to the host loaded by ID and saves the
 * host. If the save hits a transport configuration failure, the command still finishes, and the
 * result pairs the stored instance with a warning.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfigUpdateFailure;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate;

import java.util.Vector;

/**
 * ui Command associated with adding an AppInstance.
 */
public class AppAdd extends AppEditBase {
    /**
     * Host that receives the new instance; it must be set before execute, which dereferences it to
     * load the host.
     */
    private HostID mHostID;
    private AppType mType;
    private UIAppInstanceUpdate mResult;
    private static CommandHelp sHelp;

    public AppAdd() {
    }

    public void setHostID(HostID hostID) {
        mHostID = hostID;
    }

    public HostID getHostID() {
        return mHostID;
    }

    /**
     * An MS type is not stored: that case goes to PackageInfo.throwMSTagIllegalForApps, and mType
     * keeps whatever value it held before.
     */
    public void setType(AppType type) throws EllebexException {
        //not allowed to add a MS
        if(AppType.MS.equals(type)) {
            PackageInfo.throwMSTagIllegalForApps();
        } else {
            mType = type;
        }
    }

    public AppType getType() {
        return mType;
    }

    protected void setResult(UIAppInstanceUpdate result) {
        mResult = result;
    }

    public UIAppInstanceUpdate getResult() {
        return mResult;
    }

    /**
     * Returns information about the usage of the command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Needs the host ID and type set first; the instance is created from getType, so the type
     * check in setType decides which types can reach the host.
     */
    public void execute() throws Exception {
        //create the AppInstance
        AppInstance app = new AppInstance(getType());
        // Copies the optional edit fields onto the fresh instance before it joins the host, so the
        // save writes the address, connection type, parent and parameters in one step.
        setAppInstance(app);

        //get the host
        Host host = getHostID().getByIDQuery().select();
        host.addAppInstance(app);

        //save to the database, but this could get a TransportConfigUpdateFailure
        String warning = null;
        // Only TransportConfigUpdateFailure is caught here and its message becomes the warning;
        // any other failure from save propagates out of execute and no result is set.
        try {
            host.save();
        } catch(TransportConfigUpdateFailure tcuf) {
            warning = tcuf.getMessage(); //could result in a warning in the ui
        }

        // Reads the instance back from the host by its type instead of reusing the local object,
        // so the result shows what the host holds after the save.
        AppInstance added = host.getAppInstance(app.getType());
        setResult(new UIAppInstanceUpdate(added,warning));
    }

    //command help class
    protected static class AppAddHelp extends SessionBaseHelp {
        /**
         * Every message key below shares this prefix and differs only in its suffix.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.add";
        private static final String
            MSG_HOSTID_DESC       = COMMAND_PREFIX + ".HOSTID_DESC",
            MSG_TYPE_DESC         = COMMAND_PREFIX + ".TYPE_DESC",
            MSG_PARENTID_DESC        = COMMAND_PREFIX + ".PARENTID_DESC",
            MSG_IPADDRESS_DESC     = COMMAND_PREFIX + ".IPADDRESS_DESC",
            MSG_PORT_DESC         = COMMAND_PREFIX + ".PORT_DESC",
            MSG_CONNECTIONTYPE_DESC = COMMAND_PREFIX + ".CONNECTIONTYPE_DESC",
            MSG_PARAMETERS_DESC   = COMMAND_PREFIX + ".PARAMETERS_DESC",
            MSG_RESULT_DESC       = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC      = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Adds this command's arguments to the inherited list: hostID, type, parentID, ipAddress
         * and connectionType are required, while port and parameters are optional.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            args.addElement(new RequiredArgInfo("hostID", MSG_HOSTID_DESC, "hID"));
            args.addElement(new RequiredArgInfo("type", MSG_TYPE_DESC));
            args.addElement(new RequiredArgInfo("parentID", MSG_PARENTID_DESC, "pID"));
            args.addElement(new RequiredArgInfo("ipAddress", MSG_IPADDRESS_DESC, "ip"));
            args.addElement(new OptionalArgInfo("port", MSG_PORT_DESC));
            args.addElement(new RequiredArgInfo("connectionType", MSG_CONNECTIONTYPE_DESC, "conn"));
            args.addElement(new OptionalArgInfo("parameters", MSG_PARAMETERS_DESC, "param"));
            return args;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        AppAddHelp() {
            super(com.ellebex.rolloutexpress.ui.hostdbx.commands.AppAdd.class, MSG_COMMAND_DESC);
        }
    }

    static {
        // Built once when the class loads and shared by every AppAdd instance through getHelp.
        sHelp = new AppAddHelp();
    }
}

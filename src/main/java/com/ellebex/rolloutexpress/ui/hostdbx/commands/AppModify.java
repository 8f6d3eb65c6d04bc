/*
 * Edits an existing application instance and stores the change through its host. The caller sets
 * the instance ID plus any of the inherited fields to change; fields left null keep their current
 * values. execute loads the instance, applies the edits through AppEditBase.setAppInstance, puts
 * the instance back on its host and saves the host. As in AppAdd, a transport configuration
 * failure during the save becomes a warning in the result instead of stopping the command.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.net.transport.config.TransportConfigUpdateFailure;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.UIAppInstanceUpdate;

import java.util.Vector;

/**
 * ui Command associated with the modification of an AppInstance's data.
 */
public class AppModify extends AppEditBase {

    /**
     * Instance to modify; it must be set before execute, which loads it first.
     */
    private AppInstanceID mID;
    private UIAppInstanceUpdate mResult;
    private static CommandHelp sHelp;

    public AppModify() {
    }

    public void setID(AppInstanceID ID) {
        mID = ID;
    }

    public AppInstanceID getID() {
        return mID;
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
     * Unlike AppAdd, the type cannot be changed here; the instance keeps its stored type, and that
     * type is the key used to read it back from the host.
     */
    public void execute() throws Exception {
        //get AppInstance
        AppInstance app = getID().getByIDQuery().select();

        // Edits are applied to the loaded copy before it is handed to the host, so the host stores
        // the changed values when it saves.
        setAppInstance(app);

        //get the host
        Host host = app.getHostID().getByIDQuery().select();
        host.addAppInstance(app);

        //save to the database, but this could get a TransportConfigUpdateFailure
        String warning = null;
        // Only TransportConfigUpdateFailure is turned into a warning; any other exception from
        // save leaves the result unset and propagates.
        try {
            host.save();
        } catch(TransportConfigUpdateFailure tcuf) {
            warning = tcuf.getMessage();
        }

        // Reads the instance back from the host by type, so the result shows the host's copy after
        // the save and not just the local object.
        AppInstance added = host.getAppInstance(app.getType());
        setResult(new UIAppInstanceUpdate(added,warning));
    }

    //command help class
    protected static class AppModifyHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.mod";
        private static final String
            MSG_ID_DESC           = COMMAND_PREFIX + ".ID_DESC",
            MSG_PARENTID_DESC        = COMMAND_PREFIX + ".PARENTID_DESC",
            MSG_IPADDRESS_DESC     = COMMAND_PREFIX + ".IPADDRESS_DESC",
            MSG_PORT_DESC         = COMMAND_PREFIX + ".PORT_DESC",
            MSG_CONNECTIONTYPE_DESC = COMMAND_PREFIX + ".CONNECTIONTYPE_DESC",
            MSG_PARAMETERS_DESC   = COMMAND_PREFIX + ".PARAMETERS_DESC",
            MSG_RESULT_DESC       = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC      = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Only ID is required; every edit field is optional, whereas AppAdd requires parentID,
         * ipAddress and connectionType.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            args.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            args.addElement(new OptionalArgInfo("parentID", MSG_PARENTID_DESC, "pID"));
            args.addElement(new OptionalArgInfo("ipAddress", MSG_IPADDRESS_DESC, "ip"));
            args.addElement(new OptionalArgInfo("port", MSG_PORT_DESC));
            args.addElement(new OptionalArgInfo("connectionType", MSG_CONNECTIONTYPE_DESC, "conn"));
            args.addElement(new OptionalArgInfo("parameters", MSG_PARAMETERS_DESC, "param"));
            return args;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        AppModifyHelp() {
            super(com.ellebex.rolloutexpress.ui.hostdbx.commands.AppModify.class, MSG_COMMAND_DESC);
        }
    }

    static {
        // Created once at class load and shared by all AppModify instances.
        sHelp = new AppModifyHelp();
    }
}

/*
 * Command that looks up the transport configuration for one application instance and writes it to
 * an output stream. The caller sets the instance ID, and optionally a stream, before calling
 * execute. execute asks the context's transport services for the config and saves it to the
 * stream, falling back to standard output. The nested help class adds the command's one required
 * argument to the ones inherited from the session base.
 */
package com.ellebex.rolloutexpress.ui.net.commands;

import com.ellebex.rolloutexpress.net.transport.config.TransportConfig;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.util.Vector;

public class GenerateTransportConfig extends SessionBase
                                     implements OutputCommand {


    /**
     * Passed unchanged to the transport services lookup in execute; nothing here checks it for
     * null.
     */
    private AppInstanceID          mAppInstanceID;
    // This is optional, so can be null.
    private OutputStream           mOutput;

    private static final GenTConfigHelp sHelp = new GenTConfigHelp();

    public void setAppInstanceID(AppInstanceID inAppInstanceID) {
        mAppInstanceID = inAppInstanceID;
    }

    public AppInstanceID getAppInstanceID() {
        return mAppInstanceID;
    }


    public void execute() throws Exception {
        TransportConfig tConfig = Context.getTransportServices().getTransportConfig(mAppInstanceID);

        // The default is stored in the field, so later runs of the same command object also write
        // to standard output.
        if ( mOutput == null ) {
            setOutputStream(System.out);
        }
        tConfig.saveNoClose(mOutput);
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void setOutputStream(OutputStream stream) {
        mOutput = stream;
    }


    protected static class GenTConfigHelp extends SessionBase.SessionBaseHelp {
        GenTConfigHelp() {
            super(GenerateTransportConfig.class,
                  UINetMessage.GEN_TRANSCONFIG_DESC.getPrefixedKey());
        }

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            v.addElement(new CommandHelpBase.RequiredArgInfo("appInstanceID",
                                             UINetMessage.GEN_TRANSCONFIG_APPID_DESC.getPrefixedKey(),
                                             "appID"));
            return v;
        }
    }
}

/*
 * Command that traces the route to a transport address and keeps the outcome as a UITraceResult.
 * The destination must be set before execute. execute prints a localized start header to the
 * output stream, or to standard output if none was set, then runs the traceroute through the
 * context's transport services. A TraceFailed is turned into a result holding the failure and its
 * partial route, so a failed trace still sets the result; other exceptions propagate. The help
 * class declares the destination argument and the result.
 */
package com.ellebex.rolloutexpress.ui.net.commands;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TraceFailed;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.net.converters.UITraceResult;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

public class TraceRoute extends SessionBase
                        implements OutputCommand {

    private RoxAddress      mDestination;
    /**
     * Set by execute from either a completed trace or a TraceFailed; stays null if execute throws
     * anything else or was never run.
     */
    private UITraceResult   mResult;
    // This is optional, so can be null.
    private OutputStream  mOutputStream;

    private static final TraceRouteHelp sHelp = new TraceRouteHelp();

    private static final String   HEADER_PREFIX = "ui.net.traceroute";
    private static final String   MSG_START_HEADER = HEADER_PREFIX + ".result.start";

    public void setDestination(RoxAddress addr) {
        mDestination = addr;
    }

    public RoxAddress getDestination() {
        return mDestination;
    }

    public UITraceResult getResult() {
        return mResult;
    }

    public void setResult(UITraceResult inResult) {
        mResult = inResult;
    }

    public void setOutputStream(OutputStream stream) {
        mOutputStream = stream;
    }

    public void execute()
        throws Exception {
        if ( mOutputStream == null )
            setOutputStream(System.out);

        // Flushed, not closed, so the header reaches the caller's stream before the trace starts
        // and the stream stays open.
        PrintWriter p = new PrintWriter(mOutputStream);
        p.println(Context.getMessageText(MSG_START_HEADER));
        p.flush();

        try {
            setResult(new UITraceResult((Context.getTransportServices().traceroute(mDestination))));
        } catch (TraceFailed tf) {
            setResult(new UITraceResult(tf));
        }
    }


    public CommandHelp getHelp() {
        return sHelp;
    }

    protected static class TraceRouteHelp extends SessionBase.SessionBaseHelp {
        TraceRouteHelp() {
            super(TraceRoute.class, 
                  UINetMessage.TRACEROUTE_DESC.getPrefixedKey());
        }

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            v.addElement(new CommandHelpBase.RequiredArgInfo("destination",
                                             UINetMessage.TRACEROUTE_DESTINATION_DESC.getPrefixedKey(),
                                             "d"));
            return v;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", 
                                  UINetMessage.TRACEROUTE_RESULT_DESC.getPrefixedKey());
        }
    }
}

/*
 * Command that pings a transport address and keeps the outcome for the caller. The destination
 * must be set before execute. execute prints a localized start header to the output stream, or to
 * standard output if none was set, then asks the context's transport services to ping and stores
 * the returned result, which getResult exposes. The nested help class declares the required
 * destination argument and the result value.
 */
package com.ellebex.rolloutexpress.ui.net.commands;

import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.net.UINetMessage;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

public class Ping extends SessionBase implements OutputCommand {

    private RoxAddress    mDestination;
    private PingResult    mResult;
    // This is optional, so can be null.
    private OutputStream  mOutputStream;

    private static final PingHelp sHelp = new PingHelp();

    /**
     * Message catalogue key, resolved through Context.getMessageText, for the line printed before
     * the ping starts.
     */
    private static final String   HEADER_PREFIX = "ui.net.ping";
    private static final String   MSG_START_HEADER = HEADER_PREFIX + ".result.start";

    public void setDestination(RoxAddress addr) {
        mDestination = addr;
    }

    public RoxAddress getDestination() {
        return mDestination;
    }

    public PingResult getResult() {
        return mResult;
    }

    public void setResult(PingResult inResult) {
        mResult = inResult;
    }

    public void setOutputStream(OutputStream stream) {
        mOutputStream = stream;
    }

    public void execute() 
        throws Exception {
        if ( mOutputStream == null )
            setOutputStream(System.out);
        
        // The writer is flushed but never closed, so the caller's stream stays open; the flush
        // puts the header on the stream before the ping call runs.
        PrintWriter pw = new PrintWriter(mOutputStream);
        pw.println(Context.getMessageText(MSG_START_HEADER));
        pw.flush();
        
        setResult(Context.getTransportServices().ping(mDestination));
    }
    

    public CommandHelp getHelp() {
        return sHelp;
    }

    protected static class PingHelp extends SessionBase.SessionBaseHelp {
        PingHelp() {
            super(Ping.class, 
                  UINetMessage.PING_DESC.getPrefixedKey());
        }

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            v.addElement(new CommandHelpBase.RequiredArgInfo("destination",
                                             UINetMessage.PING_DESTINATION_DESC.getPrefixedKey(),
                                             "d"));
            return v;
        }

        /**
         * Names the result property that execute fills through setResult.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", 
                                  UINetMessage.PING_RESULT_DESC.getPrefixedKey());
        }
    }
}

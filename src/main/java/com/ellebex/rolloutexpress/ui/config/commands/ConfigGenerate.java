/*
 * Runs the config-generate command: it reads a source stream and writes the generated config for
 * one component on one host to an output stream. The host, component and input stream are set
 * first, and the variable settings and output stream are optional. execute builds a
 * RemoteConfigGenManager and narrows its generator through session, target, component and caller
 * scopes. It then streams the generated text through a Unicode-aware PrintWriter. cleanup must run
 * afterwards to close every input stream that was registered through setInputStream.
 */
package com.ellebex.rolloutexpress.ui.config.commands;

import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.RemoteConfigGenManager;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.OutputCommand;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.ReaderWrapper;
import com.ellebex.util.unicode.UnicodeOutputStreamWriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 * Generates a config from a source stream for a component on a host.
 */
public class ConfigGenerate extends SessionBase implements OutputCommand {

    // constants
    private static CommandHelp sHelp = new ConfigGenerateHelp();

    /**
     * Shared between setInputStream, which registers each ReaderWrapper it is given, and cleanup,
     * which closes all of them; setting the input twice registers both wrappers.
     */
    private Closer mCloser = new Closer();

    // required
    private Host mHost;
    private Component mComponent;
    private ReaderWrapper mSrcStream;

    // optional
    private ComponentVariableSettings mVarSettings;
    /**
     * When this is still null at execute time, execute falls back to System.out, and that stream
     * is never closed here.
     */
    private OutputStream mOutputStream;

    public ConfigGenerate() {
        super();
    }

    public void setOutputStream(OutputStream stream) {
        mOutputStream = stream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public void setHost(Host host) {
        mHost = host;
    }

    public Host getHost() {
        return mHost;
    }

    public void setComponent(Component comp) {
        mComponent = comp;
    }

    public Component getComponent() {
        return mComponent;
    }

    public void setVarSettings(ComponentVariableSettings varsettings) {
        mVarSettings = varsettings;
    }

    public ComponentVariableSettings getVarSettings() {
        return mVarSettings;
    }

    /**
     * Must be called before execute, which reads the reader from this wrapper; registering it with
     * mCloser is what lets cleanup close it later.
     */
    public void setInputStream(ReaderWrapper src) {
        mSrcStream = src;
        mCloser.register(mSrcStream);
    }

    public ReaderWrapper getInputStream() {
        return mSrcStream;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute()
        throws Exception
    {
        // Defaults the destination so that the UnicodeOutputStreamWriter below is never built on a
        // null stream.
        if (getOutputStream() == null) {
            setOutputStream(System.out);
        }

        ConfigGenManager cgm = new RemoteConfigGenManager(
            Context.getVariableSettingsManager());
        SessionManager sm = Context.getSessionManager();
        // This reader is only handed to UnicodeOutputStreamWriter so the writer can be set up from
        // the input reader; generate gets its own getReader call below.
        Reader reader = getInputStream().getReader();

        // create a UnicodeOutputStreamWriter on the current output stream,
        // based on the input reader
        Writer uniWriter = new UnicodeOutputStreamWriter(getOutputStream(),
            reader);

        // create a PrintWriter to avoid having to check for IOExceptions
        // on every print call
        PrintWriter writer = new PrintWriter(uniWriter);

        // Each call in the chain returns the scoped generator that the next call is made on, so
        // the order is session, then target (host plus a persistent install DB context), then
        // component with its variable settings (which may be null), then a Caller built with null
        // and the component.
        ConfigGenerator generator 
            = cgm.getConfigGenerator()
                .newSessionScope(sm, false)
                .newTargetScope(new TargetedConfigContext(getHost()), 
                                new PersistentInstallDBContext())
                .newComponentManager(getComponent(), getVarSettings())
                .newCallerScope(new Caller(null, getComponent()));

        generator.generate(getInputStream().getReader(), writer);
        // Pushes the PrintWriter's text through the Unicode writer to the output stream, which is
        // left open so that a caller-supplied stream or System.out stays usable.
        writer.flush();
    }

    /**
     * Runs the SessionBase cleanup before closing the registered input streams.
     */
    public void cleanup(){
        super.cleanup();
        mCloser.closeAll();
    }

    //-------------------------------------------------------------------------
    // Helper Classes
    //-------------------------------------------------------------------------

    protected static class ConfigGenerateHelp
        extends SessionBase.SessionBaseHelp
    {
        /**
         * Appends this command's arguments after those from SessionBaseHelp: inputStream, host and
         * component are required, and varSettings is optional.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "inputStream", MSG_SRC_DESC, "path"));
            map.addElement(
                new CommandHelpBase.RequiredArgInfo("host", MSG_HOST_DESC));
            map.addElement(
                new CommandHelpBase.RequiredArgInfo("component", MSG_COMP_DESC, "comp"));
            map.addElement(
                new CommandHelpBase.OptionalArgInfo("varSettings", MSG_VARSETTINGS_DESC, "vs"));
            return map;
        }

        //==== CONSTANTS ====
        private static final String COMMAND_PREFIX = "KEY:ui.cfg.gen.";
        /**
         * Every key is the prefix plus a suffix, for example MSG_HOST_DESC becomes
         * "KEY:ui.cfg.gen.HOST_DESC".
         */
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";
        private static final String MSG_SRC_DESC =
            COMMAND_PREFIX + "SOURCE_DESC";
        private static final String MSG_HOST_DESC =
            COMMAND_PREFIX + "HOST_DESC";
        private static final String MSG_COMP_DESC =
            COMMAND_PREFIX + "COMP_DESC";
        private static final String MSG_VARSETTINGS_DESC =
            COMMAND_PREFIX + "VARSETTINGS_DESC";

        /**
         * Passes this command's class and its description key up to SessionBaseHelp.
         */
        ConfigGenerateHelp() {
            super(ConfigGenerate.class, MSG_COMMAND_DESC);
        }
    }
}

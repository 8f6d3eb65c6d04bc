/*
 * Checks component XML in as a new version. The caller sets the stream and flags; execute copies
 * three flags into a ComponentSaveContext and passes the stream, that context and the parents flag
 * to Context.getComponentIO().createNewVersionFrom, storing the returned Component as the result.
 * Each stream given to setCompXMLStream is registered with a Closer. execute leaves it open, and
 * cleanup closes it after the superclass cleanup. The nested help class declares the arguments and
 * result under message keys built from one prefix.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;

import java.io.InputStream;
import java.util.Vector;

public class ComponentCheckin
        extends    SessionBase
{
    /**
     * One help object per class, shared by every instance through getHelp.
     */
    private static CommandHelp sHelp          = new ComponentCheckinHelp();

    private InputStreamWrapper mCompXMLStream;
    /**
     * Holds every stream passed to setCompXMLStream until cleanup; replacing the stream does not
     * unregister the earlier one, so both are closed.
     */
    private Closer             mCloser = new Closer();
    /**
     * Defaults: not saved as a new major version, variable settings imported, latest version
     * hidden; execute copies each into the save context.
     */
    private boolean            mIsMajor = false;
    private boolean            mImportVarSettings = true;
    private boolean            mHidePrevious = true;
    private Component          mResult;

    /**
     * Not stored in the save context; execute passes it directly as the third argument of
     * createNewVersionFrom.
     */
    private boolean            mParents = false;

    public InputStreamWrapper getCompXMLStream()
    {
        return mCompXMLStream;
    }

    public void setCompXMLStream(InputStreamWrapper compXMLStream)
    {
        mCompXMLStream = compXMLStream;
        // Registration happens on every call, so a stream set here is closed by cleanup even if
        // execute never runs.
        mCloser.register(mCompXMLStream);
    }

    public boolean getCheckinAsMajorVersion()
    {
        return mIsMajor;
    }

    public void setCheckinAsMajorVersion(boolean isMajor)
    {
        mIsMajor = isMajor;
    }

    public boolean getImportVarSettings()
    {
        return mImportVarSettings;
    }

    public void setImportVarSettings(boolean importVarSettings)
    {
        mImportVarSettings = importVarSettings;
    }

    public boolean getHidePrevious()
    {
        return mHidePrevious;
    }

    public void setHidePrevious(boolean hidePrevious)
    {
        mHidePrevious = hidePrevious;
    }

    public Component getResult()
    {
        return mResult;
    }

    protected void setResult(Component result)
    {
        mResult = result;
    }

    /**
     *  Return the help for this command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     *  Reads the component XML and saves it as a new version.
     */
    public void execute()
            throws Exception
    {
        // The stream wrapper must be set before execute; if it is null, this line throws before
        // any save context is built.
        InputStream in = getCompXMLStream().getStream();
        ComponentSaveContext ctx = new ComponentSaveContext();
        ctx.setSaveAsNewMajor(getCheckinAsMajorVersion());
        ctx.setImportSettings(getImportVarSettings());
        ctx.setHideLatest(getHidePrevious());
        setResult(Context.getComponentIO()
                  .createNewVersionFrom(in, ctx, mParents));
    }

    public void cleanup() {
        super.cleanup();
        // Runs after the superclass cleanup, so streams are closed even when the command's result
        // is no longer needed.
        mCloser.closeAll();
    }


    public boolean getParents() {
        return mParents;
    }
    
    public void setParents(boolean parents) {
        mParents = parents;
    }

    /**
     * Class descibing the help for this command.
     */

    protected static class ComponentCheckinHelp extends    SessionBaseHelp
    {
        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();

            // The argument names match this command's property names, such as compXMLStream and
            // checkinAsMajorVersion; only the stream is required.
            map.addElement(new RequiredArgInfo( "compXMLStream",
                                                             MSG_PATH_DESC,
                                                             "path"));

            map.addElement(new OptionalArgInfo( "checkinAsMajorVersion",
                                                             MSG_CHECKINASMAJOR_DESC,
                                                             "major"));

            map.addElement(new OptionalArgInfo( "importVarSettings",
                                                             MSG_IMPORTVARS_DESC,
                                                             "import"));

            map.addElement(new OptionalArgInfo( "hidePrevious",
                                                             MSG_HIDEPREV_DESC,
                                                             "hidePrev"));

            map.addElement(new OptionalArgInfo( "parents",
                                                             MSG_PARENTS_DESC,
                                                             "parents") );

            return map;
        }

        protected ResultInfo getResultMap()
        {
            // Named "result" to match getResult, which holds the Component created by execute.
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        ComponentCheckinHelp() //  constructor
        {
            super(ComponentCheckin.class, MSG_COMMAND_DESC);
        }

        /**
         * Shared prefix for the message keys below; MSG_PATH_DESC, for example, becomes
         * "KEY:ui.cdb.c.ci.PATH_DESC".
         */
        private static final String COMMAND_PREFIX
                = "KEY:ui.cdb.c.ci.";

        private static final String MSG_PATH_DESC
                = COMMAND_PREFIX + "PATH_DESC";

        private static final String MSG_CHECKINASMAJOR_DESC
                = COMMAND_PREFIX + "CHECKINASMAJOR_DESC";

        private static final String MSG_IMPORTVARS_DESC
                = COMMAND_PREFIX + "IMPORTVARS_DESC";

        private static final String MSG_HIDEPREV_DESC
                = COMMAND_PREFIX + "HIDEPREV_DESC";

        private static final String MSG_RESULT_DESC
                = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC
                = COMMAND_PREFIX + "COMMAND_DESC";

        private static final String MSG_PARENTS_DESC
                = COMMAND_PREFIX + "PARENTS_DESC";
    }
}

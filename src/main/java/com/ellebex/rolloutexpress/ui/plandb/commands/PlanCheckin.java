package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;

import java.io.InputStream;
import java.util.Vector;

/**
 * Command for checking in a new version of a plan read from a plan definition stream.
 */
public class PlanCheckin
    extends SessionBase {

    private static CommandHelp sHelp = new PlanCheckinHelp();

    /**
     * Collects the streams passed to setPlanXMLStream so that cleanup can close them.
     */
    private Closer mCloser = new Closer();

    private InputStreamWrapper mPlanXMLStream;

    private ExecutionPlan mResult;

    private boolean mIsMajor;
    
    /**
     * By default the previous version is hidden, parents is false and the checkin is a minor
     * version.
     */
    private boolean mHidePrevious = true;

    private boolean mParents = false;

    public PlanCheckin() {
    }

    /**
     * Get the stream to read the Plan definition to be imported.
     * @return the stream wrapper to read the plan definition to be imported.
     */
    public InputStreamWrapper getPlanXMLStream() {
        return mPlanXMLStream;
    }

    /**
     * Set the stream to read the plan definition to be imported.
     * The stream is closed on {@link #cleanup}.
     * @param planXMLStream the stream wrapper to read the plan definition to be imported.
     */
    public void setPlanXMLStream(InputStreamWrapper planXMLStream) {
        mPlanXMLStream = planXMLStream;
        // Each call registers its stream. A stream replaced by a later call stays registered with
        // mCloser.
        mCloser.register(mPlanXMLStream);
    }

    /**
     * Get the boolean indicating whether ExecutionPlan-s being checked in 
     * will be major version control checks. Default is false.
     * @return the boolean indicating whether ExecutionPlan-s being checked 
     * in will be major version control checks.
     */
    public boolean getCheckinAsMajorVersion() {
        return mIsMajor;
    }

    /**
     * Set the boolean indicating whether ExecutionPlan-s being checked in 
     * will be major version control checks. Default is false.
     * @param isMajor the boolean indicating whether ExecutionPlan-s being checked 
     * in will be major version control checks. 
     */
    public void setCheckinAsMajorVersion(boolean isMajor) {
        mIsMajor = isMajor;
    }
    
    /**
     * Get the boolean indicating whether previous version 
     * will be hidden when checking in a new version for an ExecutionPlan
     * @return the boolean indicating whether previous version
     * will be hidden when checking in a new version for an ExecutionPlan.
     */
    public boolean getHidePrevious() {
        return mHidePrevious;
    }

    /**
     * Set the boolean indicating whether previous version 
     * will be hidden when checking in a new version for an ExecutionPlan.
     * default is true
     * @param hidePrevious the boolean indicating whether previous version
     * will be hidden when checking in a new version for an ExecutionPlan. 
     */
    public void setHidePrevious(boolean hidePrevious) {
    	mHidePrevious = hidePrevious;
    }

    /**
     * This is set by {@link #setResult} when {@link #execute} is run.
     * @return the newly created plan based on the supplied plan definition.
     */
    public ExecutionPlan getResult() {
        return mResult;
    }

    protected void setResult(ExecutionPlan result) {
        mResult = result;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        // The plan stream must be set before execute, or this line throws NullPointerException.
        InputStream in = getPlanXMLStream().getStream();
        VersionedSaveContext ctx = new VersionedSaveContext();
        ctx.setSaveAsNewMajor(getCheckinAsMajorVersion());
        // The hidePrevious option is passed on as the context's hide-latest flag.
        ctx.setHideLatest(getHidePrevious());
        // The result is set only when createNewVersionFrom returns. If it throws, mResult keeps
        // its earlier value, which is null by default.
        setResult(Context.getPlanIO().createNewVersionFrom(in, ctx, mParents));
    }
 

    public void cleanup() {
        // The superclass cleanup runs first, then the registered streams are closed.
        super.cleanup();
        mCloser.closeAll();
    }

    public boolean getParents() {
        return mParents;
    }


    public void setParents(boolean parents) {
        mParents = parents;
    }


    protected static class PlanCheckinHelp
        extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.ci.";

        private static final String MSG_PATH_DESC = COMMAND_PREFIX + "PATH_DESC";

        private static final String MSG_CHECKINASMAJOR_DESC = COMMAND_PREFIX + "CHECKINASMAJOR_DESC";
        
        private static final String MSG_HIDEPREV_DESC = COMMAND_PREFIX + "HIDEPREV_DESC";

        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";
        private static final String MSG_PARENTS_DESC = COMMAND_PREFIX + "PARENTS_DESC";

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            // These names match this class's properties: planXMLStream, checkinAsMajorVersion,
            // hidePrevious and parents.
            v.addElement(new CommandHelpBase.RequiredArgInfo("planXMLStream", MSG_PATH_DESC, "path"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("checkinAsMajorVersion", MSG_CHECKINASMAJOR_DESC, "major"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("hidePrevious", MSG_HIDEPREV_DESC, "hidePrev"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("parents", MSG_PARENTS_DESC, "parents"));
            return v;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            // "result" matches getResult, which execute fills.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        PlanCheckinHelp() {
            super(PlanCheckin.class, MSG_COMMAND_DESC);
        }

    }

}

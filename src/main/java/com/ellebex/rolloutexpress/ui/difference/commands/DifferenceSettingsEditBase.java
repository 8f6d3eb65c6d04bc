/*
 * Collects the arguments of a command that adds or edits a difference settings record and copies
 * them onto a DifferenceSettings object, checking each one against the record's diff style and
 * scope. Each setter only stores its value, except the four step-text setters, which also register
 * their reader with a Closer. Subclasses set the arguments, then call setDifferenceSettings with
 * MODE_ADD or MODE_MODIFY. That method applies style and scope first, because the later checks
 * read them back from the record. cleanup closes the registered readers after the base cleanup.
 */
package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.converters.TimeInterval;
import com.ellebex.rolloutexpress.ui.difference.converters.Level;
import com.ellebex.rolloutexpress.ui.difference.converters.Scope;
import com.ellebex.rolloutexpress.ui.difference.converters.Style;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.TimeUtil;
import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.ReaderWrapper;

/**
 * Command base for commands that edit difference settings.
 */
public abstract class DifferenceSettingsEditBase extends SessionBase
{
    //
    //  Members
    //
    
    private Closer mCloser = new Closer();

    /**
     * Every argument field stays null until its setter is called. Null means the argument was not
     * given, so setDifferenceSettings leaves the matching setting on the record as it is.
     */
    private String   mName;
    private String   mDescription;
    private Style    mStyle;
    private Level    mLevel;
    private Scope    mScope;
    private HostID   mSrcHostID;
    private HostID   mDstHostID;
    private HostSetID mDstHostSetID;
    private String   mSrcDir;
    private String   mDstDir;
    private String[] mIgnorePaths;

    /**
     * Resolved to a single installed component ID on the record's destination host, not stored as
     * given.
     */
    private InstalledComponentRef mInstalledComponentRef;
    /**
     * Stored on the record either as the indefinite constant or as a whole number of seconds.
     */
    private TimeInterval          mTimeoutSecs;
    private Boolean mIncludeSubdirectories;

    private Boolean mFollowSymbolicLinks;

    /**
     * The mini-plan fields are read only when the record's style is install-install.
     */
    private Boolean mUseMiniPlans = null;
    private Boolean mUseSamePrepareSteps = null;
    /**
     * Readers holding step text; each setter registers its reader with mCloser so cleanup closes
     * it whether or not it was read.
     */
    private ReaderWrapper mSrcPrepareSteps = null;
    private ReaderWrapper mDstPrepareSteps = null;
    private Boolean mUseSameCleanupSteps = null;
    private ReaderWrapper mSrcCleanupSteps = null;
    private ReaderWrapper mDstCleanupSteps = null;

    
    //
    //  Constants
    //
    
    protected static final int MODE_ADD = 0;
    /**
     * In MODE_MODIFY the mini-plan settings are left untouched unless useMiniPlans is given;
     * MODE_ADD always writes them.
     */
    protected static final int MODE_MODIFY = 1;
        
    // reads the whole text of the wrapper; a missing wrapper is a missing argument
    private String readerWrapper2String(ReaderWrapper inReaderWrapper, String inMissingArgument) throws Exception
    {
        String data = null;
        if (inReaderWrapper == null) {
            throw PackageInfo.createMissingArgument(inMissingArgument);
        } else {
            // Reads the reader to its end. Empty text comes back as "" and is not rejected here;
            // each caller checks for it and throws its own missing-argument error.
            data = new String(CopyUtil.readText(inReaderWrapper.getReader()));
        }
        return data;
    }
    
    //
    //  Public methods
    //
    
    // --------
    // Get/Set
    // --------
    
    public void setName(String name) {
        mName = name;
    }
    public String getName() {
        return mName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
    public String getDescription() {
        return mDescription;
    }

    public void setStyle(Style style) {
        mStyle = style;
    }
    public Style getStyle() {
        return mStyle;
    }
   
    public void setLevel(Level level) {
        mLevel = level;
    }
    public Level getLevel() {
        return mLevel;
    }

    public void setScope(Scope scope) {
        mScope = scope;
    }
    public Scope getScope() {
        return mScope;
    }

    public void setSrcHostID(HostID srcHostID) {
        mSrcHostID = srcHostID;
    }
    public HostID getSrcHostID() {
        return mSrcHostID;
    }

    public void setDstHostID(HostID dstHostID) {
        mDstHostID = dstHostID;
    }
    public HostID getDstHostID() {
        return mDstHostID;
    }
    
    public void setDstHostSetID(HostSetID dstHostSetID) {
        mDstHostSetID = dstHostSetID;
    }
    public HostSetID getDstHostSetID() {
        return mDstHostSetID;
    }

    public void setSrcDir(String srcDir) {
        mSrcDir = srcDir;
    }
    public String getSrcDir() {
        return mSrcDir;
    }

    public void setDstDir(String dstDir) {
        mDstDir = dstDir;
    }
    public String getDstDir() {
        return mDstDir;
    }

    public void setIgnorePaths(String[] ignorePaths) {
        mIgnorePaths = ignorePaths;
    }
    public String[] getIgnorePaths() {
        return mIgnorePaths;
    }

    public void setInstalledComponentRef(InstalledComponentRef installedComponentRef) {
        mInstalledComponentRef = installedComponentRef;
    }
    public InstalledComponentRef getInstalledComponentRef() {
        return mInstalledComponentRef;
    }

    public void setTimeoutSecs(TimeInterval timeoutSecs) {
        mTimeoutSecs = timeoutSecs;
    }
    public TimeInterval getTimeoutSecs() {
        return mTimeoutSecs;
    }

    public void setIncludeSubdirectories(Boolean includeSubdirectories) {
        mIncludeSubdirectories = includeSubdirectories;
    }
    public Boolean getIncludeSubdirectories() {
        return mIncludeSubdirectories;
    }

    public Boolean getFollowSymbolicLinks() {
        return mFollowSymbolicLinks;
    }

    public void setFollowSymbolicLinks(Boolean inValue) {
        mFollowSymbolicLinks = inValue;
    }

    public Boolean getUseMiniPlans() {
        return mUseMiniPlans;
    }

    public void setUseMiniPlans(Boolean inUseMiniPlans) {
        mUseMiniPlans = inUseMiniPlans;
    }

    public Boolean getUseSamePrepareSteps() {
        return mUseSamePrepareSteps;
    }

    public void setUseSamePrepareSteps(Boolean inUseSamePrepareSteps) {
        mUseSamePrepareSteps = inUseSamePrepareSteps;
    }

    public ReaderWrapper getSrcPrepareSteps() {
        return mSrcPrepareSteps;
    }

    public void setSrcPrepareSteps(ReaderWrapper inSrcPrepareSteps) {
        mSrcPrepareSteps = inSrcPrepareSteps;
        // Calling the setter twice registers both readers, so both are closed by cleanup.
        mCloser.register(mSrcPrepareSteps);
    }

    public ReaderWrapper getDstPrepareSteps() {
        return mDstPrepareSteps;
    }

    public void setDstPrepareSteps(ReaderWrapper inDstPrepareSteps) {
        mDstPrepareSteps = inDstPrepareSteps;
        mCloser.register(mDstPrepareSteps);
    }

    public Boolean getUseSameCleanupSteps() {
        return mUseSameCleanupSteps;
    }

    public void setUseSameCleanupSteps(Boolean inUseSameCleanupSteps) {
        mUseSameCleanupSteps = inUseSameCleanupSteps;
    }

    public ReaderWrapper getSrcCleanupSteps() {
        return mSrcCleanupSteps;
    }

    public void setSrcCleanupSteps(ReaderWrapper inSrcCleanupSteps) {
        mSrcCleanupSteps = inSrcCleanupSteps;
        mCloser.register(mSrcCleanupSteps);
    }

    public ReaderWrapper getDstCleanupSteps() {
        return mDstCleanupSteps;
    }

    public void setDstCleanupSteps(ReaderWrapper inDstCleanupSteps) {
        mDstCleanupSteps = inDstCleanupSteps;
        mCloser.register(mDstCleanupSteps);
    }

    
    //
    //  Protected methods
    //

    /**
     * Validates the command arguments and applies them to the given settings.
     */
    protected void setDifferenceSettings(DifferenceSettings s, final int inMode) 
        throws Exception {

        // This and every later null check leave the record's current value in place, which is how
        // a modify changes only the arguments that were given.
        if (this.getName() != null) {
            s.setName(this.getName());
        }

        if (this.getDescription() != null) {
            s.setDescription(this.getDescription());
        }

        if (this.getStyle() != null) {
            s.setDiffStyle(this.getStyle().getValue());
            //  Reset all fields that may have a style component
            s.setSrcHostID(null);
            s.setDstHostID(null);
            s.setDstHostSetID(null);
            s.setSrcDir(null);
            s.setDstDir(null);
            s.setInstalledComponentID(null);
        }

        if (this.getLevel() != null) {
            s.setDiffLevel(this.getLevel().getValue());
        }

        if (this.getScope() != null) {
            s.setDiffScope(this.getScope().getValue());
            // Reset all fields that may have a scope component
            s.setDstHostID(null);
            s.setDstHostSetID(null);
            s.setInstalledComponentID(null);
        }

        if (this.getSrcHostID() != null) {
            // Host and host set IDs are stored on the record in string form.
            s.setSrcHostID(this.getSrcHostID().toString());
        }

        if (this.getDstHostID() != null) {
            s.setDstHostID(this.getDstHostID().toString());
        }
        
        if (this.getDstHostSetID() != null) {
            s.setDstHostSetID(this.getDstHostSetID().toString());
        }

        // The srcDir and dstDir are only valid for diff style 2

        if (this.getSrcDir() != null) {
            // The check reads the style from the record, so it sees either this command's new
            // style or the stored one. A modify can therefore give srcDir alone on an
            // install-install record without repeating the style.
            if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
                throw PackageInfo.createInvalidArgument();
            }
            s.setSrcDir(this.getSrcDir());
        }

        if (this.getDstDir() != null) {
            if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
                throw PackageInfo.createInvalidArgument();
            }
            s.setDstDir(this.getDstDir());
        }

        if (this.getIgnorePaths() != null) {
            // Ignore paths are accepted for every style except model-model.
            if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_MODEL_MODEL) {
                throw PackageInfo.createInvalidArgument();
            }
            s.setIgnorePaths(this.getIgnorePaths());
        }

        // the installedComponent is only valid
        // for diff style 1 with scope 0
        if (this.getInstalledComponentRef() != null) {
            // The component argument needs model-install style and component scope, both as they
            // stand on the record after the steps above.
            if ((s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_MODEL_INSTALL) ||
                    (s.getDiffScope() != DifferenceSettings.DIFF_SCOPE_COMPONENT)) {
                throw PackageInfo.createInvalidArgument();
            }

            // The destination host must already be on the record. If this command also changed
            // style or scope, that field was just cleared, so dstHostID must be given in the same
            // command.
            if (s.getDstHostID() == null) {
                throw PackageInfo.createInvalidArgument();
            }

            // get the component, verify the ref
            InstalledComponent[] result =
                MultiInstalledComponentQuery.byCompRef(
                        new HostID(s.getDstHostID()),
                        TargetType.CURRENT,
                        this.getInstalledComponentRef(),
                        null).selectICView();

            // The reference must match exactly one installed component on the destination host.
            // Zero matches and several matches raise different errors, and only a single match
            // sets the ID.
            if (result.length == 0) {
                throw PackageInfo.createComponentNone();
            } else if (result.length > 1) {
                throw PackageInfo.createComponentMany();
            } else {
                s.setInstalledComponentID(result[0].getID());
            }

        } 

        if (this.getTimeoutSecs() != null) {
            if (this.getTimeoutSecs().isIndefinite()) {
                // An indefinite interval maps to the record's own indefinite constant rather than
                // to a number of seconds.
                s.setTimeoutSecs(DifferenceSettings.INDEFINITE_TIMEOUT);
            } else {
                // The interval is converted with convertRound into TimeUtil.SEC units and then
                // narrowed to int.
                s.setTimeoutSecs((int) this.getTimeoutSecs().convertRound(TimeUtil.SEC));
            }
        }

        if (this.getIncludeSubdirectories() != null) {
            // Subdirectory inclusion and symbolic link following are accepted only for
            // install-install style.
            if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
                throw PackageInfo.createInvalidArgument();
            }
            s.setIncludeSubdirectories(this.getIncludeSubdirectories());
        }

        if (this.getFollowSymbolicLinks() != null) {
            if (s.getDiffStyle() != DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
                throw PackageInfo.createInvalidArgument();
            }
            s.setFollowSymlinks(this.getFollowSymbolicLinks());
        }
        
        // some styles fix the scope and level
        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
            // Runs after every argument is applied, so it overrides any Scope argument.
            // Install-install is forced to host scope; model-model below is forced to host level
            // and host scope.
            s.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST);
        }

        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_MODEL_MODEL) {
            s.setDiffLevel(DifferenceSettings.DIFF_LEVEL_HOST);
            s.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST);
        }
        
        if (s.getDiffStyle() == DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL) {
            // In add mode the block always runs. In modify mode it runs only when useMiniPlans was
            // given, so a modify that omits it keeps the stored steps.
            if (inMode != MODE_MODIFY || this.getUseMiniPlans() != null) {
                // A true value needs non-empty source prepare and cleanup text. A null value falls
                // through to the else branch, so an add without useMiniPlans writes a record with
                // mini plans off.
                if (this.getUseMiniPlans() != null && this.getUseMiniPlans().booleanValue() == true) {
                    s.setUseMiniPlans(true);
                    String ts = null;
                    // A missing reader throws a missing-argument error for "srcP" inside
                    // readerWrapper2String, and empty text throws the same error here.
                    ts = readerWrapper2String(this.getSrcPrepareSteps(), "srcP");
                    if (ts.equals("")) {
                        throw PackageInfo.createMissingArgument("srcP");
                    }
                    s.setSrcPrepare(ts);
                    // A null useSamePrepareSteps counts as true, so the destination copies the
                    // source text and the destination reader is never read.
                    if (this.getUseSamePrepareSteps() == null || this.getUseSamePrepareSteps().booleanValue() == true) {
                        s.setDstUseSrcP(true);
                        s.setDstPrepare(ts);
                    } else {
                        s.setDstUseSrcP(false);
                        ts = readerWrapper2String(this.getDstPrepareSteps(), "dstP");
                        if (ts.equals("")) {
                            throw PackageInfo.createMissingArgument("dstP");
                        }
                        s.setDstPrepare(ts);
                    }
                    ts = readerWrapper2String(this.getSrcCleanupSteps(), "srcC");
                    if (ts.equals("")) {
                        throw PackageInfo.createMissingArgument("srcC");
                    }
                    s.setSrcCleanup(ts);
                    // The same rule as for prepare: null or true copies the source cleanup text to
                    // the destination.
                    if (this.getUseSameCleanupSteps() == null || this.getUseSameCleanupSteps().booleanValue() == true) {
                        s.setDstUseSrcC(true);
                        s.setDstCleanup(ts);
                    } else {
                        s.setDstUseSrcC(false);
                        ts = readerWrapper2String(this.getDstCleanupSteps(), "dstC");
                        if (ts.equals("")) {
                            throw PackageInfo.createMissingArgument("dstC");
                        }
                        s.setDstCleanup(ts);
                    }
                } else {
                    // Turning mini plans off resets all four step texts to "" and sets both
                    // use-source flags to true.
                    s.setUseMiniPlans(false);
                    s.setDstUseSrcP(true);
                    s.setSrcPrepare("");
                    s.setDstPrepare("");
                    s.setDstUseSrcC(true);
                    s.setSrcCleanup("");
                    s.setDstCleanup("");
                }
            }
        }
    }

    /**
     * Cleanup method to close all streams.
     */
    public void cleanup()
    {
        // The base cleanup runs first, then closeAll closes every reader registered by the step
        // setters.
        super.cleanup();
        mCloser.closeAll();
    }
}

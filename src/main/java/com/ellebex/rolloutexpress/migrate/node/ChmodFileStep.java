/*
 * Upgrade step that resolves a relative file name against a resolver, which defaults to the
 * application home, and applies a numeric mode to it, optionally recursing into directories,
 * through RecursiveChmod. It logs start and end messages with the absolute path, the mode in octal
 * and the recursive flag, and reports an IllegalArgumentException from the chmod as a step
 * failure.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.file.RecursiveChmod;

import java.io.File;

/**
 * Recursively run chmod on an individual file or directory
 */
public class ChmodFileStep extends NodeUpgradeStep {

    public void executeStep(NodeUpgradeContext ctx)
	throws NodeUpgradeStepFailureException
    {
        File chmodFile = getChmodFile(ctx);
        String absolutePath = chmodFile.getAbsolutePath();
        ctx.logMessage(new ROXMessage("node.upgrade.app.CHMOD_FILE_START",
                                      getDisplayArgs(absolutePath)));
        try {
            // Only IllegalArgumentException is turned into a step failure; any other runtime
            // exception propagates unchanged, and the END message is logged only when the chmod
            // returns normally.
            RecursiveChmod.change(absolutePath, mMode, mRecursive, true);
        } catch (IllegalArgumentException e) {
            throw new NodeUpgradeStepFailureException(
                                                      new ROXMessage("node.upgrade.app.CHMOD_FILE_FAIL", getDisplayArgs(absolutePath)),
                                                      e);
        }

        ctx.logMessage(new ROXMessage("node.upgrade.app.CHMOD_FILE_END",
                                      getDisplayArgs(absolutePath)));
    }

    /** Resolve the path name to the corresponding file to be chmodded */
    protected File getChmodFile(NodeUpgradeContext ctx) {
        return mFileResolver.resolveFile(ctx, mFileName);
    }

    /**
     * Uses DEFAULT_CONSTRAINT, so steps built this way run only on Unix, and a null resolver,
     * which the main constructor replaces with the application home.
     */
    public ChmodFileStep(String inFileName, long inMode, boolean inRecursive) {
        this(DEFAULT_CONSTRAINT, inFileName, inMode, inRecursive,
	     null);
    }

    public ChmodFileStep(StepConstraint inConstraint, String inFileName,
                         long inMode, boolean inRecursive,
                         UpgradeTransformStep.FileResolver inFileResolver) {
        super(inConstraint);
        mFileName = inFileName;
        mMode = inMode;
        mRecursive = inRecursive;
        // A null resolver falls back to the application home, so a file name like "bin/execbkg" is
        // resolved under that directory.
        mFileResolver = (inFileResolver == null) ? UpgradeTransformStep.FileResolver.ApplicationHome
            : inFileResolver;
    }

    public ROXMessage getStepDescription() {
        // Unlike the execution messages, the description shows the unresolved relative name.
        return new ROXMessage("node.upgrade.app.CHMOD_FILE_STEP",
                              getDisplayArgs(mFileName));
    }

    private Object[] getDisplayArgs(String inName) {
        // The mode is shown in octal: the 0755 mode built in the 5.1 to 5.2 upgrade prints as
        // "755".
        return new Object[] {
            inName,
            Long.toOctalString(mMode),
            new Boolean(mRecursive)
        };
    }

   /* the default constraint which is applied if the step does not
    * provide one.
    */
    private static final StepConstraint DEFAULT_CONSTRAINT =
        new IncludePlatformStepConstraint().addUnix();

    private String mFileName;
    private long mMode;
    private boolean mRecursive;

    /* resolves the path of the file to be chmodded. */
    private UpgradeTransformStep.FileResolver mFileResolver;
}

package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.File;

/**
 * Represents the upgrade step where we need to create a directory.
 */
public class MkdirStep extends NodeUpgradeStep {
    /**
     * This is the unresolved name. It becomes a File only at execution time, through mFileResolver
     * and the context.
     */
    private String                  mDirName;
    private UpgradeTransformStep.FileResolver
                                    mFileResolver;

    /**
     * {@inheritDoc}
     */
    public void executeStep(NodeUpgradeContext inContext)
        throws NodeUpgradeStepFailureException
    {
        File targetDir = getTargetDir(inContext);
        String targetDirStr = targetDir.getAbsolutePath();
        inContext.logMessage(new ROXMessage(Messages.MSG_UPGRADE_MKDIR_START, 
            targetDirStr
        ));
        // mkdirs also returns false when the directory already exists, so the isDirectory check
        // keeps an existing directory from counting as a failure. The step fails only if the path
        // is still not a directory afterwards, for example when a regular file is in the way.
        if (!targetDir.mkdirs() && !targetDir.isDirectory()) {
            throw new NodeUpgradeStepFailureException(new ROXMessage(
                Messages.MSG_UPGRADE_MKDIR_FAIL, 
                targetDirStr
            ));
        }
        inContext.logMessage(new ROXMessage(Messages.MSG_UPGRADE_MKDIR_END, 
            targetDirStr
        ));
    }
    
    /**
     * The name is resolved on every call against the given context, so the path follows that
     * context.
     */
    protected File getTargetDir(NodeUpgradeContext inContext) {
        return mFileResolver.resolveFile(inContext, mDirName);
    }
    
    /**
     * Initialize the upgrade step.
     * <p>
     * <b>See</b> {@link #MkdirStep(StepConstraint, String, com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep.FileResolver)}
     */
    public MkdirStep(StepConstraint inConstraint, String inDirName) {
        this(inConstraint, inDirName, null);
    }

    /**
     * Initialize the upgrade step.
     * <p>
     * @param   inConstraint       The constraint that needs to be satisified
     *      for this upgrade step to run.
     * @param   inDirName          The name of the directory to create.
     * @param   inFileResolver     Provides the logic on how to resolve the file
     *      name.
     *      <p>
     *      If the method is <code>null</code>, the method {@link UpgradeTransformStep.FileResolver#ApplicationHome}
     *      is used.
     */
    public MkdirStep(
        StepConstraint              inConstraint,
        String                      inDirName,
        UpgradeTransformStep.FileResolver       
                                    inFileResolver
    ) {
        super(inConstraint);
        mDirName = inDirName;
        // A null resolver falls back to ApplicationHome, so mFileResolver is never null.
        mFileResolver = (inFileResolver == null)
            ? UpgradeTransformStep.FileResolver.ApplicationHome
            : inFileResolver;
    }

    /** {@inheritDoc} */
    public ROXMessage getStepDescription() {
        // This uses the unresolved name because no context is available here, and the description
        // is requested before executeStep.
        return new ROXMessage(Messages.MSG_UPGRADE_MKDIR_STEP, mDirName);
    }
}

package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.File;

/**
 * Represents the upgrade step where we need to move a file.
 */
public class MoveFileStep extends UpgradeTransformStep {

    /** 
     * Create the instance of the upgrade step
     * <p>
     * <b>See</b> {@link #MoveFileStep(StepConstraint, String, String, com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep.FileResolver, com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep.FileResolver)}
     */
    public MoveFileStep(
        StepConstraint                  inConstraint,
        String                          inSourceFileName,
        String                          inDestinationFileName
    ) {
        // No resolvers are passed; the choice of resolvers is left to UpgradeTransformStep's
        // three-argument constructor.
        super(inConstraint, inSourceFileName, inDestinationFileName);
    }

    /** 
     * Create the instance of the upgrade step
     * @param   inConstraint                The constraint that needs to be 
     *      satisfied for this upgrade step to run.
     * @param   inSourceFileName            The source of the file to move
     * @param   inDestinationFileName       The destination of the file to move
     * @param   inSourceFileResolver        Provides the logic on how to resolve 
     *      the source file name.
     * @param   inDestinationFileResolver   Provides the logic on how to resolve 
     *      the destination file name.
     */
    public MoveFileStep(
        StepConstraint                  inConstraint,
        String                          inSourceFileName,
        String                          inDestinationFileName,
        UpgradeTransformStep.FileResolver                  
                                        inSourceFileResolver,
        UpgradeTransformStep.FileResolver                  
                                        inDestinationFileResolver
    ) {
        super(
            inConstraint,
            inSourceFileName,
            inDestinationFileName,
            inSourceFileResolver,
            inDestinationFileResolver
        );
    }

    /**
     * {@inheritDoc}
     */
    public void executeStep(NodeUpgradeContext inContext)
        throws NodeUpgradeStepFailureException
    {
        // Both paths are resolved once, so the start, end and failure messages all report the same
        // absolute paths.
        File tempSourceFile = getSourceFile(inContext);
        File tempDestinationFile = getDestinationFile(inContext);
        
        String sourceFile = tempSourceFile.getAbsolutePath();
        String destinationFile = tempDestinationFile.getAbsolutePath();
        
        inContext.logMessage(new ROXMessage(Messages.MSG_UPGRADE_MOVE_FILE_START,
            sourceFile, destinationFile
        ));
        // File.renameTo reports failure by returning false rather than throwing. Its behaviour
        // depends on the platform: it may not move a file across file systems, or onto an existing
        // destination. Any false result becomes a step failure.
        if (tempSourceFile.renameTo(tempDestinationFile)) {
            inContext.logMessage(new ROXMessage(
                Messages.MSG_UPGRADE_MOVE_FILE_END, sourceFile, destinationFile
            ));
        } else {
            throw new NodeUpgradeStepFailureException(new ROXMessage(
                Messages.MSG_UPGRADE_MOVE_FILE_FAIL,
                sourceFile, destinationFile
            ));
        }
    }

    /**
     * {@inheritDoc}
     */
    public ROXMessage getStepDescription()
    {
        // This uses the unresolved names because the description is built before executeStep and
        // has no context.
        return new ROXMessage(
            Messages.MSG_UPGRADE_MOVE_FILE_STEP,
            getSourceFileName(),
            getDestinationFileName()
        );
    }

}

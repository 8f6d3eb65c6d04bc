/*
 * Upgrade step that copies one file byte for byte from a source path to a destination path, each
 * resolved by its own FileResolver, and can first create the destination's parent directories. The
 * resolvers and name accessors come from UpgradeTransformStep; this class adds the optional
 * directory creation, start/end logging with absolute paths, and the conversion of an IOException
 * into a step failure.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.file.CopyUtil;

import java.io.File;
import java.io.IOException;

/**
 * Copy the contents of a given file to a new file, creating
 * file if it does not already exist.
 */
public class CopyFileStep extends UpgradeTransformStep {
    public CopyFileStep(StepConstraint inConstraint,
                        String inSourceFileName,
                        String inDestinationFileName,
                        boolean inCreateDestinationDir) {
        // This form passes no resolvers, leaving the choice of base directories to
        // UpgradeTransformStep.
        super(inConstraint, inSourceFileName, inDestinationFileName);
        mCreateDestinationDir = inCreateDestinationDir;
    }

    public CopyFileStep(StepConstraint inConstraint,
                        String inSourceFileName,
                        String inDestinationFileName) {

        // Parent directories are not created unless requested.
        this(inConstraint, inSourceFileName, inDestinationFileName, false);
    }

    public CopyFileStep(StepConstraint inConstraint,
	                String inSourceFileName,
                        String inDestinationFileName,
                        FileResolver inSourceFileResolver,
                        FileResolver inDestinationFileResolver) {
    // Same default as the constructor without resolvers: no directory creation.
    this(inConstraint, inSourceFileName, inDestinationFileName,
			inSourceFileResolver, inDestinationFileResolver, false);
    }

    public CopyFileStep(StepConstraint inConstraint,
            String         inSourceFileName,
            String         inDestinationFileName,
            FileResolver   inSourceFileResolver,
            FileResolver   inDestinationFileResolver,
            boolean        inCreateDestinationDir ) {
        super(inConstraint, inSourceFileName, inDestinationFileName,
    inSourceFileResolver, inDestinationFileResolver);
        // When true, executeStep makes the parent directories of the resolved destination before
        // copying.
        mCreateDestinationDir = inCreateDestinationDir;
    }
    public void executeStep(NodeUpgradeContext ctx)
        throws NodeUpgradeStepFailureException {

        // The source is resolved only to an absolute path here; whether it exists is not checked
        // before the copy.
        String sourceFileName = getSourceFile(ctx).getAbsolutePath();
        File   destinationFile = getDestinationFile(ctx);

        // This must run before the copy, so a destination under a fresh backup base (e.g.
        // backup/bin/restart.cmd) has its bin directory.
        if ( mCreateDestinationDir ){
            destinationFile.getParentFile().mkdirs();
        }

        String destinationFileName = destinationFile.getAbsolutePath();

        ctx.logMessage(new ROXMessage("node.upgrade.app.COPY_FILE_START",
                                      sourceFileName, destinationFileName));

        try {
            // A binary copy leaves line endings and encoding untouched; the END message is logged
            // only if the copy returns without an IOException.
            CopyUtil.copyBinary(sourceFileName, destinationFileName);
            ctx.logMessage(new ROXMessage("node.upgrade.app.COPY_FILE_END",
                                          sourceFileName, destinationFileName));
        }
        catch (IOException e) {
            // The failure message names both absolute paths and keeps the IOException as its
            // cause.
            throw new NodeUpgradeStepFailureException(
                new ROXMessage("node.upgrade.app.COPY_FILE_FAIL",
                               sourceFileName,
                               destinationFileName),
                e);
        }
    }

    public ROXMessage getStepDescription() {
        // Uses the unresolved file names, since no context is available here.
        return new ROXMessage("node.upgrade.app.COPY_FILE_STEP",
                              getSourceFileName(), getDestinationFileName());
    }

    private boolean mCreateDestinationDir = false;
}

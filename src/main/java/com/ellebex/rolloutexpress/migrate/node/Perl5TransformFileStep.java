package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.file.Perl5Transform;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Represents the upgrade step where we need to transform a file using perl5 expressions.
 */
public class Perl5TransformFileStep extends UpgradeTransformStep {
    /**
     * The array is kept as given. A null array makes executeStep throw NullPointerException at the
     * length check.
     */
    private Perl5Transform.Sub[]             mSubstitutions;
    
    /**
     * Create the instance of the upgrade step.
     * <p>
     * <b>See</b> {@link #Perl5TransformFileStep(StepConstraint, com.ellebex.util.file.Perl5Transform.Sub[], String, String, com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep.FileResolver, com.ellebex.rolloutexpress.migrate.node.UpgradeTransformStep.FileResolver)}
     */
    public Perl5TransformFileStep(
        StepConstraint                  inConstraint,
        Perl5Transform.Sub[]            inSubs,
        String                          inSourceFileName,
        String                          inDestinationFileName
    ) {
        super(inConstraint, inSourceFileName, inDestinationFileName);
        
        mSubstitutions = inSubs;
    }

    /**
     * Create the instance of the upgrade step.
     * <p>
     * @param   inConstraint                The constraint that needs to be 
     *      satisfied for this upgrade step to run.
     * @param   inSubs                      The array of substitutions that needs to be
     *      performed on the contents of the file specified by <i>inSourceFileName</i>.
     *      They are passed to
     *      {@link Perl5Transform#addSub(com.ellebex.util.file.Perl5Transform.Sub) Perl5Transform.addSub(Perl5Transform.Sub)} 
     *      in order of the array index.
     * @param   inSourceFileName            The source of the file to apply the 
     *      transform
     * @param   inDestinationFileName       The destination of the file 
     *      containing the entire transformed contents of <i>inSourceFileName</i>.
     * @param   inSourceFileResolver        Provides the logic on how to resolve 
     *      the source file name.
     * @param   inDestinationFileResolver   Provides the logic on how to resolve 
     *      the destination file name.
     */
    public Perl5TransformFileStep(
        StepConstraint                  inConstraint,
        Perl5Transform.Sub[]            inSubs,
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
        
        mSubstitutions = inSubs;
    }

    /**
     * {@inheritDoc}
     */
    public void executeStep(NodeUpgradeContext inContext)
        throws NodeUpgradeStepFailureException
    {
        // Add substitutions to a single object
        Perl5Transform transform = new Perl5Transform();
        // Substitutions are added in array index order, as the constructor documentation promises.
        for (int c = 0; c < mSubstitutions.length; c++) {
            transform.addSub(mSubstitutions[c]);
        }
        
        String sourceFile = getSourceFile(inContext).getAbsolutePath();
        String destinationFile = getDestinationFile(inContext).getAbsolutePath();
        
        inContext.logMessage(new ROXMessage(Messages
            .MSG_UPGRADE_PERL5_TRANSFORM_START, sourceFile, destinationFile
        ));
        
        Reader input = null;
        Writer output = null;
        
        try {
            // The source is opened first. If opening it fails, the destination is never opened, so
            // it is not created or truncated.
            input = new FileReader(sourceFile);
            // FileWriter creates or truncates the destination immediately and uses the platform
            // default encoding. Source and destination must be different files, because otherwise
            // the source is emptied before it is read.
            output = new FileWriter(destinationFile);
            
            transform.apply(input, output);
            
            inContext.logMessage(new ROXMessage(
                Messages.MSG_UPGRADE_PERL5_TRANSFORM_END,
                sourceFile, destinationFile
            ));
        } catch (IOException inException) {
            // The IOException is kept as the cause, next to the step's failure message.
            throw new NodeUpgradeStepFailureException(new ROXMessage(
                Messages.MSG_UPGRADE_PERL5_TRANSFORM_FAIL,
                sourceFile, destinationFile
            ), inException);
        } finally {
            // Errors on closing the input are ignored, because all reading has already happened.
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignore) { }
            
            // Closing the output flushes buffered text, so a close failure can leave the
            // destination incomplete and is reported as a step failure. An exception thrown here
            // replaces any exception already propagating from the try block.
            try {
                if (output != null)
                    output.close();
            } catch (IOException inException) {
                throw new NodeUpgradeStepFailureException(new ROXMessage(
                    Messages.MSG_UPGRADE_PERL5_TRANSFORM_FAIL,
                    sourceFile, destinationFile
                ), inException);
            }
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
	    Messages.MSG_UPGRADE_PERL5_TRANSFORM_STEP,
            getSourceFileName(),
            getDestinationFileName()
        );
    }

}

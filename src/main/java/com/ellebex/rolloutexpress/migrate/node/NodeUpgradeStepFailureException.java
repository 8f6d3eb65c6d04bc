package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * A {@link EllebexException} thrown by node upgrade steps when they fail.
 */
public class NodeUpgradeStepFailureException
    extends EllebexException
{
    /**
     * Create an {@link NodeUpgradeStepFailureException} that contains the supplied 
     * message as the cause.
     * 
     * @param   inMessage
     *      The message describing the cause of this exception
     */
    public NodeUpgradeStepFailureException(ROXMessage inMessage)
    {
        // Used where a failure is known only from a status result, such as mkdirs or renameTo
        // returning false, with no underlying exception.
        super(inMessage);
    }

    /**
     * Create an {@link NodeUpgradeStepFailureException} that contains the supplied 
     * throwable object as the cause of the exception.
     * 
     * @param   inNestedException
     *      An exception that prompted the need to wrap this one.
     */
    public NodeUpgradeStepFailureException(Throwable inNestedException)
    {
        // This carries a cause and no message of its own.
        super(inNestedException);
    }
    
    
    /**
     * Create an {@link NodeUpgradeStepFailureException} with a message
     * and a nested exception.
     *
     * @param   inMessage
     *      The new message that describes the cause of the inner exception.
     * @param   inNestedException
     *      The inner exception description.
     */
    public NodeUpgradeStepFailureException(
        ROXMessage              inMessage,
        Throwable               inNestedException)
    {
        // Keeps both the failure message of the step and the original exception, such as the
        // IOException in Perl5TransformFileStep.
        super(inMessage, inNestedException);
    }
    
    /**
     * Create an {@link NodeUpgradeStepFailureException} with a message,
     * a nested exception and a wrapping mode.
     * 
     * @param   inMessage
     *      The new message that describes the cause of the inner exception.
     * @param   inNestedException
     *      The inner exception description.
     * @param   inWrappingMode
     *      The wrapping mode passed on to {@link EllebexException}.
     */
    public NodeUpgradeStepFailureException(
        ROXMessage                      inMessage,
        Throwable                       inNestedException,
        int                             inWrappingMode)
    {
        // The wrapping mode is passed through unchanged; its meaning is defined by
        // EllebexException.
        super(inMessage, inNestedException, inWrappingMode);  
    }
    
    /**
     * Create an {@link NodeUpgradeStepFailureException} without a cause.
     */
    public NodeUpgradeStepFailureException()
    {
        // This has neither a message nor a cause.
        super();
    }    
    
}

package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * This class represents the base upgrade service exeception.
 */
public class UpgradeServiceException extends CommandException
{

    /**
     * Create an exception with the given message.
     */
    public UpgradeServiceException(ROXMessage detail)
    {
        super(detail);
    }

    /**
     * Use this form to keep the underlying failure as the nested cause when wrapping another
     * exception.
     */
    public UpgradeServiceException(ROXMessage detail, Throwable nested)
    {
        super(detail, nested);
    }

    /**
     * For externalization only.
     */
    protected UpgradeServiceException() {}

    /** serialVersionUID */
    private static final long serialVersionUID = 7517379701893366816L;
}

package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;

/**
 * Thrown when a logical host is mapped to a physical host that doesn't have an
 * RA attached.
 *
 */
public class NoRAOnHostException
    extends PlanExecutionException {

    private Host mHost;


    /**
     * The argument order matters to the message text: physical host name first, then logical host
     * name.
     */
    public NoRAOnHostException(Host inPhysicalHost, String inLogicalHostName) {
        super(
            new ROXMessage(
                Messages.MSG_NO_RA_ON_PHYSICAL,
                new String[] {
                    inPhysicalHost.getName(),
                    inLogicalHostName
                },  ROXMessage.VALIDATION_ERROR));
        mHost = inPhysicalHost;
    }


    /**
     * Returns the instance given to the constructor, not a clone.
     */
    public Host getPhysicalHost() {
        return mHost;
    }

}

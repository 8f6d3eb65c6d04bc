/*
 * Signals that some hosts are unprepared, using the pe.HOSTS_UNPREPARED message;
 * getUnpreppedHostSet returns the set given at construction.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;

/**
 * raised if hosts aren't prepared yet
 */
public class HostsUnpreparedException extends PlanExecutionException {

    private HostIDSet mHostSet;

    public HostsUnpreparedException(HostIDSet inHosts) {
        super(new ROXMessage("pe.HOSTS_UNPREPARED"));
        mHostSet = inHosts;
    }

    public HostIDSet getUnpreppedHostSet() {
        return mHostSet;
    }
}

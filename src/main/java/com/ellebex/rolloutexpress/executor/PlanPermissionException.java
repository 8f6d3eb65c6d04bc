/*
 * Permission failure during plan execution. Each public constructor chooses a message key and its
 * arguments for the parent class. The two host-based constructors also remember the denied host,
 * and getDeniedHost returns it.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission;

public class PlanPermissionException extends PlanExecutionException {

    /**
     * Set only by the HostID constructors; stays null for the permission and component forms.
     */
    private HostID mHost;

    public PlanPermissionException( ROXPermission inROXPermission )
    {
        // Uses the permission's own message as the single argument for the step-permission key.
        super("pe.EX_PLAN_STEP_PERMISSION", new Object[] { inROXPermission.getMessage() });
    }


    private PlanPermissionException() {
    }

    public PlanPermissionException(HostID inHost, String inHostName, String inPlanName) {
        super("pe.EX_PLAN_HOST_ACCESS", new String[] { inHostName, inPlanName });
        mHost = inHost;
    }

    public PlanPermissionException(SummaryComponent inComponent, String inProcedure) {
        super("pe.EX_AUTOGENPLAN_ACCESS",
                new String[] { inComponent.getName(), inProcedure });
    }

    public PlanPermissionException(HostID inHostID, String inHostName) {
        super("pe.ERR_ACCESS_FOR_HOST", new String[] { inHostName });
        mHost = inHostID;
    }

    public HostID getDeniedHost() {
        return mHost;
    }

}

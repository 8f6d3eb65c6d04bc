/*
 * Prompt data for one subplan run: its name and ID, target hosts, an optional host set limit and
 * component selectors.
 */
package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.component.ComponentSelector;
import com.sun.n1.sps.model.host.HostID;
import com.sun.n1.sps.model.plan.ExecutionPlanID;

/**
 * <p>Subplan Prompt.</p>.
 *
 */
public interface SubPlanPrompt {
    String getSubplanName();
    ExecutionPlanID getSubplanID();
    HostID[] getTargets();
    String getLimitToHostSet();
    /**
     * Selectors are exposed as a count plus a per-index getter rather than as an array.
     */
    int getNumComponentSelectors();
    ComponentSelector getComponentSelector(int n);
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;

/**
 * A call scope block represents one of several things:
 * <ol>
 * <li>The scope of local or remote calls from a request to a component for a
 * the named ancestor component of the component</li>
 * <li>The definition of the local variables used by that scope</li>
 * </ol>
 *
 * A component can define zero or more CallScopeBlocks.
*/
public
interface CallScopeBlock extends ComponentMember {
    /**
     * Parameters this scope block prompts for.
     */
    public PromptParamList getParams();
    /**
     * Source of the local variables defined by this scope block.
     */
    public VariableSettingsSource getLocalVars();
    public String getName();
}

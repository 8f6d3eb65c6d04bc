package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.sun.n1.sps.plugin.execjava.PreflightExecJavaContext;

/**
 * Context class given to all authors of ExecJava plugin preflight commands.
 */
public class PreflightAgentContext extends AgentContext implements PreflightExecJavaContext {

    /**
     * Only code in this package creates it. The argument source goes to the superclass.
     */
    PreflightAgentContext(VariableSettingsSource inArguments) {
        super(inArguments);
    }
}

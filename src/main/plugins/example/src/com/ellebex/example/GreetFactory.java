package com.ellebex.example;

import com.sun.n1.sps.plugin.AgentContext;
import com.sun.n1.sps.plugin.PluginMessage;
import com.sun.n1.sps.plugin.execjava.ActualExecJavaContext;
import com.sun.n1.sps.plugin.execjava.ExecutionException;
import com.sun.n1.sps.plugin.execjava.Executor;
import com.sun.n1.sps.plugin.execjava.ExecutorFactory;
import com.sun.n1.sps.plugin.execjava.PreflightExecJavaContext;
import com.sun.n1.util.vars.VariableSettingsHolder;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * The execJava example: greets the step's argument "name" (default "world") on the step's output.
 * An empty name fails the actual run with a message of the plug-in's own bundle, which the step's
 * error output shows; the preflight has nothing to check.
 */
public class GreetFactory implements ExecutorFactory {

    public VariableSettingsSource getParams() {
        VariableSettingsHolder params = new VariableSettingsHolder();
        params.setVarValue("name", "world");
        return params;
    }

    public Executor getActualExecutor(AgentContext agent, final ActualExecJavaContext ctx) {
        return new Executor() {
            public void execute() throws ExecutionException {
                String name = ctx.getVariableSettings().getVarValue("name");
                if (name == null || name.trim().length() == 0) {
                    throw new ExecutionException(new PluginMessage("noName"));
                }
                ctx.getInfoStream().println(new PluginMessage("greeting", new Object[] {name}));
            }
        };
    }

    public Executor getPreflightExecutor(AgentContext agent, PreflightExecJavaContext ctx) {
        return new Executor() {
            public void execute() {
            }
        };
    }
}

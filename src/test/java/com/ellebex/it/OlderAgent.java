package com.ellebex.it;

import com.ellebex.rolloutexpress.Agent;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetSubsystem;

/** An agent of another release for the upgrade test: the layout's agent, reporting the version it.agent.version names. */
public class OlderAgent extends Agent {

    protected OlderAgent(String[] args) throws ConfigurationException {
        super(args);
    }

    protected String getVersionString() {
        return System.getProperty("it.agent.version");
    }

    public static void main(String[] args) {
        try {
            OlderAgent agent = new OlderAgent(args);
            agent.mNet = NetSubsystem.createNetSubsystemForNode(agent);
            agent.initSubsystems();
            agent.start();
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.threads.Context;

/**
 * IIContext is the context for the II type of difference.
 */
class IIContext extends TeamContext {

    //--------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------

    /**
     * Standard constructor
     */
    IIContext(Context context,
              DifferenceEngine engine,
              DifferenceSettings settings,
              DifferenceJobID jobID) {

        // All state is held by TeamContext; this type only supplies the II agent info.
        super(context, engine, settings, jobID);
    }

    //--------------------------------------------------------------------------
    // Public Interface - TeamContext
    //--------------------------------------------------------------------------

    /**
     * Creates the agent information object for the given host.
     */
    protected AgentInfo createAgentInfo(Host host) throws EllebexException {
        // Each agent entry is built as an IIAgentInfo, which looks up the II interface for the
        // host.
        return new IIAgentInfo(host);
    }

    //--------------------------------------------------------------------------
    // Agent info
    //--------------------------------------------------------------------------

    /**
     * Holds information about the agent host.
     */
    class IIAgentInfo extends AgentInfo {
        //--------------------------------------------------------------------------
        // Member data
        //--------------------------------------------------------------------------

        /**
         * Holds the agent engine for the II type differences.
         */
        private DifferenceAgentInterfaceII mAgentEngineII;

        //--------------------------------------------------------------------------
        // Construction
        //--------------------------------------------------------------------------

        /**
         * Standard constructor
         */
        IIAgentInfo(Host host) throws EllebexException {
            // The II interface is looked up once, at the host's RA ROX address, and kept for the
            // life of this object.
            super(host);
            // get the II interface
            mAgentEngineII = (DifferenceAgentInterfaceII) IIContext.this.getApplication().getRPCInterface(host.getRARoxAddress(), DifferenceAgentInterfaceII.class);
        }

        //--------------------------------------------------------------------------
        // Interface
        //--------------------------------------------------------------------------

        DifferenceAgentInterfaceII getAgentEngineII() {
            return mAgentEngineII;
        }

    }

}

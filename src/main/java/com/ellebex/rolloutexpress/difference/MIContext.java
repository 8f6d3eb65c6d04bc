package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.threads.Context;

/**
 * The MIContext simply provides an extended context for the MI case.
 *
 */
class MIContext extends TeamContext
{
    /**
     * Looks up the MI agent RPC interface at the host's agent address when constructed. A lookup
     * failure propagates out of createAgentInfo as a EllebexException.
     */
    class MIAgentInfo extends AgentInfo
    {
        private DifferenceAgentInterfaceMI mAgentEngineMI;

        MIAgentInfo(Host host)
            throws EllebexException
        {
            super(host);
            mAgentEngineMI = (DifferenceAgentInterfaceMI)MIContext.this.getApplication()
                .getRPCInterface(host.getRARoxAddress(), DifferenceAgentInterfaceMI.class);
        }

        DifferenceAgentInterfaceMI getAgentEngineMI() {
            return mAgentEngineMI;
        }
    }

    MIContext(Context parent, DifferenceEngine engine,
              DifferenceSettings settings,
              DifferenceJobID jobID) {
        super(parent, engine, settings, jobID);
    }

    /**
     * Overridden so the shared team setup builds MI-specific agent info.
     */
    protected AgentInfo createAgentInfo(Host host)
        throws EllebexException
    {
        return new MIAgentInfo(host);
    }
}

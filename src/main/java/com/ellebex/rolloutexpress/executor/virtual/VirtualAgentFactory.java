package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.executor.HostData;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.Platform;

/**
 * Static factory only; the private constructor prevents instances. The category string stands in
 * for an instance as the logging owner, since the methods are static.
 */
public class VirtualAgentFactory{
    private static final
    String LOGGER_CAT = VirtualAgentFactory.class.getName();
    
    private
    VirtualAgentFactory(){
    }


    /**
     * Creates a preflight agent with the appropriate implementation
     * for the given agent platform.  Non-POSIX platforms and
     * non-detailed preflights get a fast preflight agent; otherwise
     * a Unix preflight agent is created.
     * @param inAgentPlatform the platform of the agent being checked
     * for; may be null.
     */
    public static VirtualAgent createPreflightAgent(Platform inAgentPlatform,
                                                    Application inApp,
                                                    HostData inHostData,
                                                    Target inTarget,
                                                    BagID inCurrentBagID,
                                                    boolean inDetailedPreflight)
         throws VirtualAgentCreationException
    {
        // A non-POSIX platform always gets the fast agent, even for a detailed preflight. A null
        // platform takes the POSIX path.
        if(inAgentPlatform != null &&
           !inAgentPlatform.isPOSIX()){

            if(Logger.isDebugEnabled(LOGGER_CAT)){
                Logger.debug("creating FastPreflightAgent", LOGGER_CAT);
            }
            return new FastPreflightAgent(inApp,
                                          inHostData,
                                          inTarget,
                                          inCurrentBagID);
        }
        else{
            // The Unix agent is used only for a detailed preflight on a POSIX or unknown platform.
            // Every other case falls back to the fast agent.
            if(inDetailedPreflight){
                if(Logger.isDebugEnabled(LOGGER_CAT)){
                    Logger.debug("creating UnixPreflightAgent", LOGGER_CAT);
                }
                
                return new UnixPreflightAgent(inApp,
                                              inHostData,
                                              inTarget,
                                              inCurrentBagID);
            }
            else{
                // if we aren't doing a detailed preflight, then punt to the fast preflight agent
                if(Logger.isDebugEnabled(LOGGER_CAT)){
                    Logger.debug("creating FastPreflightAgent", LOGGER_CAT);
                }
                return new FastPreflightAgent(inApp,
                                              inHostData,
                                              inTarget,
                                              inCurrentBagID);
            }
        }
    }

    
    /**
     * Creates a preflight agent with the appropriate implementation
     * for the local platform.
     */
    public static VirtualAgent createPreflightAgentForCurrentPlatform(Application inApp,
                                                                      HostData inHostData,
                                                                      Target inTarget,
                                                                      BagID inCurrentBagID,
                                                                      boolean inDetailedPreflight)
         throws VirtualAgentCreationException
    {
        // Platform.LOCAL is the platform this code runs on, not the remote agent's. It is never
        // null, so a non-POSIX local platform always yields the fast agent.
        return createPreflightAgent(Platform.LOCAL, inApp, inHostData, inTarget, inCurrentBagID, inDetailedPreflight);
    }
}

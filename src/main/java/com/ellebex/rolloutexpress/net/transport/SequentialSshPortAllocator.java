package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.Distributor;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.net.NetSubsystem;

/**
 * Assigns ssh ports in a sequential order.
 */
public class SequentialSshPortAllocator implements SshClientPortAllocator
{
    private int currentPort;
    private int minPort;
    private int maxPort;

    /******** SshClientPortAllocator INTERFACE ********/

    /**
     * Returns a distinct port for the next ssh client connection, incrementing the previous one.  When
     * it reaches the max, it returns the min port, and starts over.
     *
     * Synchronized so unique listener ports are guaranteed, even when there are multiple listeners.
     */
    public synchronized int getPort()
    {
        if((++currentPort) < maxPort)
            return currentPort;
        else
            return (currentPort = minPort);
    }

    /**
     * Initializes client port allocation.
     */
    public void initAllocator(NetSubsystem nss)
    {
        // Divide ssh client port space between server and distributor
        if(nss.getApplication() instanceof Server)
        {
            minPort = MIN_CLIENT_PORT;
            maxPort = 114687;
        }
        else if(nss.getApplication() instanceof Distributor)
        {
            minPort = 114687;
            maxPort = MAX_PORT;
        }
        else // Any other application just grabs from the complete user port space
        {
            minPort = MIN_CLIENT_PORT;
            maxPort = MAX_PORT;
        }
        currentPort = minPort;
    }
	
    /******** (end) SshClientPortAllocator INTERFACE ********/
}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.node.upgrade.NodeInfo;
import com.ellebex.util.platform.common.Platform;

/**
 * Node information describing a host machine.
 *
 */
public class MachineInfo
    extends NodeInfo
    implements RPCSerializable
{
    // Constructor
    public MachineInfo(Platform platform,
                        String fileSeparator, String pathSeparator,
                        Application raApp)
    {
        super(platform, fileSeparator, pathSeparator, raApp);
    } 

    /**
     * This rebuilds node information from a stored host record rather than from the running
     * machine. It copies OS and RA directory, version, build and separator fields. It calls the
     * no-argument superclass constructor, so no platform or application is set here.
     */
    MachineInfo(HostImpl host)
    {
	this.setOSName( host.getOSName() );
	this.setOSVersion( host.getOSVersion() );
	this.setOSArch( host.getOSArch() );
	this.setRAHomeDir( host.getRAHomeDir() );

	this.setRATmpDir( host.getRATmpDir() );
	this.setRADataDir( host.getRADataDir() );
	this.setRAConfigDir( host.getRAConfigDir() );
	this.setRAVersionNumber( host.getRAVersionNumber() );

	this.setRABuildNumber( host.getRABuildNumber() );
	this.setRAFileSeparator( host.getRAFileSeparator() );
	this.setRAPathSeparator( host.getRAPathSeparator() );
    }

    private MachineInfo()
    {
        // default constructor
    }
    
    /**
     * Create an instance of this class based on  the curent system properties.
     * @param raApp the application representing rollout express to be associated with
     *     the resultant MachineInfo
     * @return a MachineInfo filled out based on the 
     *         current system properties.
     */
    public static MachineInfo createFromSystemProps( Application raApp ) {
        // This describes the machine running this code, through Platform.LOCAL and the JVM's own
        // separators. For example, on Unix "file.separator" is "/" and "path.separator" is ":".
        return new MachineInfo( 
                      Platform.LOCAL,
                      System.getProperty("file.separator"),
                      System.getProperty("path.separator"), 
                      raApp );
    }


}

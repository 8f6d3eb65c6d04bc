package com.ellebex.rolloutexpress.net;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.net.ft.FileTransferManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.string.PasswordEscape;
import com.ellebex.util.threadpool.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class NetSubsystem extends Subsystem {
    /** The TransportManager associated with this NetSubsystem */
    private TransportManager       tManager;

    /** The RPCManager associated with this NetSubsystem */
    private RPCManager             rpcManager;

    /** The Filetransfer Protocol Manager associated with this NetSubsystem */
    private FileTransferManager    ftManager;

    /** The Thread Pool */
    private ThreadPool             threadPool;

    /** The Scheduler used within the Net subsystem */
    private Scheduler              scheduler;

    /** Whether postInit operation has been done */
    private boolean                postInitDone = false;

    // net config property names.

    // NOTE: all config xml entries are prefixed with the name "net."
    //       for example: net.client.nconn, net.client.ip.<n>, etc.

    private static final String numClient          = "client.nconn";
    private static final String clientType         = "client.type.";
    private static final String clientIp           = "client.ip.";
    private static final String clientPort         = "client.port.";
    private static final String clientParms        = "client.parms.";

    private static final String numServer          = "server.nconn";
    private static final String serverType         = "server.type.";
    private static final String serverIp           = "server.ip.";
    private static final String serverPort         = "server.port.";
    private static final String serverParms        = "server.parms.";

    private static final String numRoute           = "route.num";
    private static final String routeDestIp        = "route.dest.ip.";
    private static final String routeDestPort      = "route.dest.port.";
    private static final String routeNextIp        = "route.next.ip.";
    private static final String routeNextPort      = "route.next.port.";

    private static final String sshPath            = "ssh.path";
    private static final String sshArgs            = "ssh.args";

    private static final String javaArgs           = "ssh.java.args";

    private static final String remoteAppTestMainClass   = "ssh.testmainclass";
    private static final String remoteAppRaMainClass   = "ssh.ramainclass";
    private static final String remoteAppLdMainClass   = "ssh.ldmainclass";
    private static final String remoteAppProxyMainClass   = "ssh.proxymainclass";
    private static final String remoteAppClasspath = "ssh.classpath";
    private static final String remoteAppClasspathPrefix = "ssh.classpath.prefix";
    private static final String remoteAppArgs      = "ssh.app.args";
    
    private static final String rpcSendContext = "rpc.sendcontext";
    private static final String rpcAcceptContextOnServerEndpoint = "rpc.acceptcontextonserverendpoint";
    public static final String commandTimeout = "command.timeout";
    
    private static final String javaPath = "ssh.javapath";
    private static final String sshPortAllocator = "ssh.portallocator";

    /* These config props are used when Ra used in one-to-one connection scenario */

    /** The local IP address to be used for a San-like connection */
    public static final String localIp           = "local.ip";

    /** The local port to be used for a San-like connection */
    public static final String localPort         = "local.port";

    /** The remote IP address to be used for a San-like connection */
    public static final String remoteIp          = "remote.ip";

    /** The remote port to be used for a San-like connection */
    public static final String remotePort        = "remote.port";

    /** The prefix for the transport manager configuration file. */
    public static final String transportConfig   = "transport.config";
    
    /** The master server IP address */
    public static final String msIp = "ms.ip";
    
    /** The master server port */
    public static final String msPort = "ms.port";
    
    /** Request Reply: Inbound request timeout task run interval */
    public static final String rrInboundRequestTimeoutTaskInterval = "command.inboundrequest.timeout.task.interval";

    /** Request Reply: Inbound request timeout task range */
    public static final String rrInboundRequestTimeoutTaskRange = "command.inboundrequest.timeout.task.range";

    /** Request Reply: Status message task run interval */
    public static final String rrStatusMsgTaskInterval = "command.statusmsg.task.interval";

    /** Request Reply: Status message task range */
    public static final String rrStatusMsgTaskRange = "command.statusmsg.task.range";
    
    /** Scheduler Least Count */
    public static final String schedulerLeastCount = "scheduler.leastCount";
    
    /** File Transfer: Stale Request timeout task run interval */
    public static final String ftStaleRequestTimeoutTaskInterval = "ft.staleRequest.timeout.task.interval";
    
    /** File Transfer: Stale Request timeout task range */
    public static final String ftStaleRequestTimeoutTaskRange = "ft.staleRequest.timeout.task.range";
    
    /** File Transfer: Response wait timeout */
    public static final String ftResponseWaitTimeout = "ft.request.wait.timeout";
    
    /** Connection: Handshake completion timeout */
    public static final String connectionHandshakeTimeout = "connection.handshake.timeout";
    
    /** Connection: Idle timeout task range */
    public static final String connectionTimeoutTaskRange = "connection.timeout.task.range";
    
    /** Connection: Idle timeout task run interval */
    public static final String connectionTimeoutTaskInterval = "connection.timeout.task.interval";
    
    /** Connection: Backlog connection queue max length */
    public static final String connectionServerBacklog = "connection.server.backlog";
    
    /** Transport: Control interaction response wait timeout */
    public static final String transportControlInteractionTimeout = "transport.control.interaction.timeout";
    
    /** Thread Pool Size */
    public static final String threadPoolSize = "threadpool.size";

	public static final String sslProtocol = "ssl.protocol";
	public static final String sslPrivateMgrAlg = "ssl.private.mgr.alg";
	public static final String sslTrustMgrAlg = "ssl.trust.mgr.alg";
	public static final String sslPrivateStoreType = "ssl.private.store.type";
	public static final String sslTrustStoreType = "ssl.trust.store.type";
	public static final String sslCipherSuites = "ssl.cipher.suites";
	public static final String sslClientAuth = "ssl.client.auth";
	public static final String sslTrustStorePath = "ssl.trust.store.path";
	public static final String sslPrivateStorePath = "ssl.private.store.path";
	public static final String sslKeyStorePass = "ssl.key.store.pass";
	public static final String sslInitValidateCerts = "ssl.init.validate.certs";

    public static final String propertyPrefix = "net.";

    /* subsystem creation and initialization methods */

    /**
     * Create the net subsystem for the MS process
     *
     * @param      app  my Application
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForMS(Application app)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);


            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForMS(nss);

            // Create the transport module
            nss.tManager = TransportManager.createTransportForMS(nss);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();

            // initialize remote interfaces.
            nss.tManager.registerRemoteInterfaces(nss.rpcManager);
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        } catch(RPCException rpce) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_SERVICES_TRANSPORT.getCode(), rpce);
        }
        return nss;
    }

    public static NetSubsystem createNetSubsystemForLocal(Application app)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForNode(nss);
                        
            nss.tManager = TransportManager.createTransportForLocal(nss);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        }
        return nss;
    }

    /**
     * Create the net subsystem for client process
     *
     * @param      app  my Application
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForClient(Application app)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForClient(nss);

            // Create the transport module
            nss.tManager = TransportManager.createTransportForClient(nss);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();
            
            // Start the scheduler
            nss.postInit();
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        }
        return nss;
    }

    /**
     * Create the net subsystem for proxy process.
     *
     * @param      app  my Application
     * @param      is   The inputstream to use for transport
     * @param      os   The outputstream to use for transport
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForProxy(Application app,
                                                          InputStream is,
                                                          OutputStream os)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForClient(nss);

            // Create the transport instance.
            nss.tManager = TransportManager.createTransportForProxy(nss, is, os);
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        }
        return nss;
    }

    /**
     * Create the net subsystem for node process
     *
     * @param      app  my Application
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForNode(Application app)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);


            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForNode(nss);

            // Create the transport module
            nss.tManager = TransportManager.createTransportForNode(nss);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();

            // initialize remote interfaces.
            nss.tManager.registerRemoteInterfaces(nss.rpcManager);
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        } catch(RPCException rpce) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_SERVICES.getCode(), rpce);
        }
        return nss;
    }

    /**
     * Create the net subsystem for node process
     *
     * @param      app  my Application
     * @param      is   The inputstream to use for transport
     * @param      os   The outputstream to use for transport
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForNode(Application app,
                                                          InputStream is,
                                                          OutputStream os)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForNode(nss);

            // Create the transport instance.
            nss.tManager = TransportManager.createTransportForNode(nss, is, os);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();

            // initialize remote interfaces.
            nss.tManager.registerRemoteInterfaces(nss.rpcManager);
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        } catch(RPCException rpce) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_SERVICES.getCode(), rpce);
        }

        return nss;
    }

    /**
     * Creates a net subsystem for unit testing.
     *
     * @param      app    my Application
     * @param      is     The inputstream to use for transport
     * @param      os     The outputstream to use for transport
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForTest(Application app,
                                                         InputStream is,
                                                         OutputStream os)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForTest(nss);

            // Create the transport instance.
            nss.tManager = TransportManager.createTransportForTest(nss, is, os);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        }

        return nss;
    }

    /**
     * Creates a net subsystem for unit testing.
     *
     * @param      app    my Application
     *
     * @exception  ConfigurationException thrown if call is not successful
     */
    public static NetSubsystem createNetSubsystemForTest(Application app)
    throws ConfigurationException
    {
        NetSubsystem nss = null;

        try {
            nss = new NetSubsystem(app);

            // Create the RPC module
            nss.rpcManager = RPCManager.createRPCForTest(nss);

            nss.tManager = TransportManager.createTransportForTest(nss);

            // Register protocols with transport - must be done after transport
            // and RPC is initialized.
            nss.registerProtocols();
            
            // Start the scheduler
            nss.postInit();
        } catch(TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_TRANSPORT.getCode(), te);
        }

        return nss;
    }

    // default constructor is not used
    private NetSubsystem()
    {
    }

    private NetSubsystem(Application app)
    throws ConfigurationException
    {
        super(app);
        threadPool = new ThreadPool("NetPool", 0, getConfigThreadPoolSize());
        scheduler = new Scheduler(this);
        ftManager = new FileTransferManager(this);
        validateTimeoutValues();
    }
    
    /** 
     * checks whether the command timeout interval is less than Request Reply
     * Manager Task Timeout interval, which is comprised of Task interval,
     * Task range and Scheduler's least count value 
     */
    private void validateTimeoutValues() throws ConfigurationException {
        int commandTimeout = getCommandTimeout();
        int rrTaskTimeout = getConfigSchedulerLeastCount() * 
                                getConfigRRStatusMsgTaskInterval() *
                                getConfigRRStatusMsgTaskRange();
        if(commandTimeout < rrTaskTimeout) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_INVALID_CMD_TIMEOUT.getCode());
        }
    }

    /**
     * Register protocol managers with the Transport Manager
     *
     * @exception  TransportException thrown when registration fails
     *
     * @algorithm  For each protocol manager being added, invoke transport
     *             registration.
     *
     */
    private void registerProtocols()
    throws TransportException
    {
        tManager.registerProtocolManager(rpcManager);
        tManager.registerProtocolManager(ftManager);
    }

    /**
     * prepareForShutdown indicates to the subsystem to prepare for
     * shutdown.  In NetSubsystem, this only delegates to the superclass.
     */
    public void prepareForShutdown()
    throws EllebexShutdownException
    {
        super.prepareForShutdown();
    }

    /**
     * shutdown allows the subsystem to shutdown gracefully.  In
     * NetSubsystem, this calls tManager.shutdown() and stops the scheduler.
     */
    public void shutdown()
    throws EllebexShutdownException
    {
        super.shutdown();
        tManager.shutdown();

        // stops the scheduler
        scheduler.shutdown();
    }

    /* configuration related methods */


    /**
     * Get the default configurations if nothing is read from the
     * configuration xml file. Each configuration must include the following:
     * (a) property name
     * (b) default property value as string,
     * (c) description for each property name.
     *
     * @return the array of default property objects.
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        String                 transportConfigRoot =
                                   mApplication == null ? "" :
                                   mApplication.getDataDirAbsPath() + File.separator;
        String                 transportConfigDefault =
                                   transportConfigRoot + "transport.config";

        String                 homeDirAbsPath = mApplication == null ? "" :
				                                 mApplication.getHomeDirAbsPath();
        
        String trustStorePath = transportConfigRoot + "trust.store";
        String privateStorePath = transportConfigRoot + "private.store";
        
        String keyMgrAlg = PlatformUtil.isAix() ? "IbmX509" : "SunX509";
                                   
        return new DefaultConfiguration[] {
            new DefaultConfiguration(numClient, "0", "Number of client connection records"),
            new DefaultConfiguration(numServer, "0", "Number of server connection records"),
            new DefaultConfiguration(numRoute, "0", "Number of route records"),
            new DefaultConfiguration(transportConfig, transportConfigDefault, "Transport config location"),
            new DefaultConfiguration(sshPath, "ssh", "Path to the ssh executable"),
            new DefaultConfiguration(rpcSendContext, "false", "Whether RPC should send contexts to connected application instances."),
            new DefaultConfiguration(rpcAcceptContextOnServerEndpoint, "false", "Whether RPC should accept contexts from message received on server endpoints"),
            new DefaultConfiguration(remoteAppTestMainClass, "com.ellebex.rolloutexpress.net.rpc.test.TestSshServer",
                "Main class name of the test remote App"),
            new DefaultConfiguration(remoteAppRaMainClass,
                    com.ellebex.rolloutexpress.SshAgent.class.getName(),
                "Main class name of the remote App for remote agent"),
            new DefaultConfiguration(remoteAppLdMainClass, 
			        com.ellebex.rolloutexpress.SshDistributor.class.getName(), 
                "Main class name of the remote App for local distributor"),
            new DefaultConfiguration(remoteAppProxyMainClass, 
			        com.ellebex.rolloutexpress.SshProxy.class.getName(), 
                "Main class name of the proxy App for CLUI"),
            new DefaultConfiguration(remoteAppClasspath, "../common/lib/cr_bs.jar", "Classpath for the remote process"),
            new DefaultConfiguration(javaPath, "java", "Path to the java executable for the remote process"),
            new DefaultConfiguration(sshPortAllocator, 
			        com.ellebex.rolloutexpress.net.transport.SequentialSshPortAllocator.class.getName(), 
                "The class used to allocate ssh client-side ports"),			
            new DefaultConfiguration(sshArgs, "-o|BatchMode yes", "Ssh options"),
            new DefaultConfiguration(javaArgs, "-Xmx128m", "Java options"),
            new DefaultConfiguration(remoteAppClasspathPrefix, homeDirAbsPath, "Classpath prefix for the remote process"),
            new DefaultConfiguration(remoteAppArgs, null, "Remote application arguments"),
            new DefaultConfiguration(commandTimeout, "600000", "Command timeout in milliseconds for RPC commands"),
            new DefaultConfiguration(ftResponseWaitTimeout, "600000", "File transfer response wait time out (in milliseconds)"),
            new DefaultConfiguration(transportControlInteractionTimeout, "90000", "Transport control interaction (ping/traceroute) wait timeout (in milliseconds)"),
            new DefaultConfiguration(connectionHandshakeTimeout, "120000", "Connection handshake completion wait timeout(in milliseconds)"),
            new DefaultConfiguration(schedulerLeastCount, "60000", "Scheduler's least count (in milliseconds) " +
                                                                    "Scheduler task frequency is expressed as a multiple of this"),
            new DefaultConfiguration(rrInboundRequestTimeoutTaskInterval, "10", "Request reply inbound request timeout task run interval (multiple of Scheduler least count)"),
            new DefaultConfiguration(rrInboundRequestTimeoutTaskRange, "6", "Request reply inbound request timeout task range"),
            new DefaultConfiguration(rrStatusMsgTaskInterval, "1", "Request reply status update message task run interval (multiple of scheduler least count"),
            new DefaultConfiguration(rrStatusMsgTaskRange, "3", "Request reply status update message task range"),
            new DefaultConfiguration(ftStaleRequestTimeoutTaskInterval, "3", "File transfer inbound request timeout task run interval (multiple of scheduler least count)"),
            new DefaultConfiguration(ftStaleRequestTimeoutTaskRange, "10", "File transfer inbound request timeout task range"),
            new DefaultConfiguration(connectionTimeoutTaskRange, "10", "Connection idle timeout task range"),
            new DefaultConfiguration(connectionTimeoutTaskInterval, "1", "Connection idle timeout task run interval (multiple of scheduler least count"),
            new DefaultConfiguration(connectionServerBacklog, "10", "TCP/IP server socket maximum queue length for incoming connection requests"),
            new DefaultConfiguration(sslProtocol, "TLSv1.2", "The SSL protocol to use. Valid values are SSL, SSLv2, SSLv3, TLS, TLSv1, TLSv1.2"),
            new DefaultConfiguration(sslPrivateMgrAlg, keyMgrAlg, "Private Key Manager algorithm name"),
			new DefaultConfiguration(sslTrustMgrAlg, keyMgrAlg, "Trust Key Manager algorithm name"),
			new DefaultConfiguration(sslPrivateStoreType, "JKS", "Private key store type"),
			new DefaultConfiguration(sslTrustStoreType, "JKS", "Trust key store type"),
			new DefaultConfiguration(sslCipherSuites, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "Comma separated list of Enabled SSL Cipher suites"),
			new DefaultConfiguration(sslClientAuth, "false", "If this node should authenticate SSL clients"),
			new DefaultConfiguration(sslTrustStorePath, trustStorePath, "The path to the trust key store"),
			new DefaultConfiguration(sslPrivateStorePath, privateStorePath, "The path to the private key store"),
			new DefaultConfiguration(sslKeyStorePass, "", "The encoded key store password"),
			new DefaultConfiguration(sslInitValidateCerts, "true", "If the application should validate the certificates in the keystore on startup"),
            new DefaultConfiguration(threadPoolSize, "100", "NetSubsystem Thread pool size")
        };
    }

    /**
     * get connection attributes for all the client connections that are
     * to be established with remote application using this application
     * instance as the client. The attributes are initially gathered from
     * the configuration xml file and then for each connection it is
     * created and added to the return array.
     *
     * @exception ConfigurationException thrown if the operation is
     *                   not successful
     * @return   the array of client connection attributes
     */
    public ConnectionSetupAttribute[] getClientConnAttributes()
    throws ConfigurationException
    {
        int      nConn;
        ConnectionSetupAttribute csa = null;
        Vector attributes = new Vector();

        // get client connection records as configured in the config xml file
        nConn = getConfigurationAsInt(numClient);
        for(int i = 1; i <= nConn; i++) {
            csa =
                new ConnectionSetupAttribute(
                        getConfigurationAsString(clientIp + i),
                        getConfigurationAsInt(clientPort + i),
                        ConnectionType.FACTORY.get(
                            getConfigurationAsString(clientType + i)),
                        getConfigurationAsString(clientParms + i));
            attributes.add(csa);
        }
        ConnectionSetupAttribute[] csas = new ConnectionSetupAttribute[attributes.size()];
        return (ConnectionSetupAttribute[])attributes.toArray(csas);
    }

    /**
     * get connection attributes for all the server connections that are
     * to be established with remote application using this application
     * instance as the server. The attributes are initially gathered from
     * the configuration xml file and then for each connection it is
     * created and added to the return array.
     *
     * @exception ConfigurationException thrown if the operation is
     *                   not successful
     * @return   the array of server connection attributes
     */
    public ConnectionSetupAttribute[] getServerConnAttributes()
    throws ConfigurationException
    {
        ConnectionSetupAttribute csa = null;
        Vector attributes = new Vector();

        // get server connection records as configured in the config xml file
        int      nConn;
        nConn = getConfigurationAsInt(numServer);
        for(int i = 1; i <= nConn; i++) {
            csa =
                new ConnectionSetupAttribute(
                        getConfigurationAsString(serverIp + i),
                        getConfigurationAsInt(serverPort + i),
                        ConnectionType.FACTORY.get(
                            getConfigurationAsString(serverType + i)),
                        getConfigurationAsString(serverParms + i));
            attributes.add(csa);
        }

        ConnectionSetupAttribute[] csas = new ConnectionSetupAttribute[attributes.size()];
        return (ConnectionSetupAttribute[])attributes.toArray(csas);
    }

    /**
     * get the route list for the environment. The routes are initially
     * gathered from the configuration xml file and then for each route,
     * it is created and added to the return hashtable.
     *
     * @exception ConfigurationException thrown if the operation is
     *                   not successful
     * @return   the hashtable of routes keyed by the remote address.
     */
    public Hashtable getRoutes()
    throws ConfigurationException
    {
        RoxAddress dest;
        RoxAddress next;
        int        nRoutes;
        Hashtable  routes = new Hashtable();
        try {
            // get route records as configured in the config xml file
            nRoutes = getConfigurationAsInt(numRoute);
            for(int i = 1; i <= nRoutes; i++) {
                dest = new RoxAddress(
                        getConfigurationAsString(routeDestIp + i),
                        getConfigurationAsInt(routeDestPort + i));
                next = new RoxAddress(
                        getConfigurationAsString(routeNextIp + i),
                        getConfigurationAsInt(routeNextPort + i));
                routes.put(dest, next);
            }
        } catch (TransportException te) {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_ADDRESS.getCode(), te);
        }

        return routes;
    }

    /** Get local address information from configuration.  This is used for creating the
     *  listener addresses in both client and server application for San-like connections.
     *  If not, this doesn't make a difference.
     *
     * @exception ConfigurationException thrown if the op is not successful
     */
    public RoxAddress getLocalAddress()
    throws TransportException, ConfigurationException
    {
        String ip = getConfigurationAsString(localIp);
        int port = getConfigurationAsInt(localPort);
        if (port < 65536 || port > 131071)
        {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_LOCAL_ADDRESS.getCode(),
                                             new String[]{String.valueOf(port)});
        }
        return new RoxAddress(ip, port);
    }

    /** Get remote address information from configuration.  This is used for creating the
     *  listener addresses in both client and server application for San-like connections.
     *  If not, this doesn't make a difference.
     *
     * @exception ConfigurationException thrown if the op is not successful
     */
    public RoxAddress getRemoteAddress()
    throws TransportException, ConfigurationException
    {
        String ip = getConfigurationAsString(remoteIp);
        int port = getConfigurationAsInt(remotePort);
        if (port < 65536 || port > 131071)
        {
            throw new ConfigurationException(NetMessageCode.SYS_CONFIG_REMOTE_ADDRESS.getCode(),
                                             new String[]{String.valueOf(port)});
        }
        return new RoxAddress(ip, port);
    }

    /**
     * Get the ssh application path. The ssh path is initially
     * gathered from the configuration xml file.
     *
     * @return the ssh path.
     */
    public String getSSHPath()
    throws ConfigurationException
    {
        return getConfigurationAsString(sshPath);
    }

    /**
     * Get the ssh arguments. The ssh arguments is initially
     * gathered from the configuration xml file.
     *
     * @return the ssh arguments.
     */
    public String getSSHArgs()
    throws ConfigurationException
    {
        return getConfigurationAsString(sshArgs);
    }

    /**
     * Get the java arguments. The java arguments is initially
     * gathered from the configuration xml file.
     *
     * @return the java args.
     */
    public String getJavaArgs()
    throws ConfigurationException
    {
        return getConfigurationAsString(javaArgs);
    }

    /**
     * Get the remote application arguments. The app arguments
     * is initially gathered from the configuration xml file.
     *
     * @return the remote app arguments.
     */
    public String getAppArgs()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppArgs);
    }

    /**
     * Get the remote application testing main class. The main class name
     * is initially gathered from the configuration xml file.
     *
     * @return the main class name
     */
    public String getRemoteAppTestMainClass()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppTestMainClass);
    }

    /**
     * Get the remote application main class. The main class name
     * is initially gathered from the configuration xml file.
     *
     * @return the main class name
     */
    public String getRemoteAppRaMainClass()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppRaMainClass);
    }

    /**
     * Get the remote local distributor application main class. The main class
     * name is initially gathered from the configuration xml file.
     *
     * @return the main class name
     */
    public String getRemoteAppLdMainClass()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppLdMainClass);
    }

    /**
     * Get the ssh proxy application main class name. The main class name
     * is initially gathered from the configuration xml file.
     *
     * @return the main class name
     */
    public String getRemoteAppProxyMainClass()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppProxyMainClass);
    }

    /**
     * Get the remote classpath. The classpath
     * is initially gathered from the configuration xml file.
     *
     * @return the remote classpath
     */
    public String getRemoteAppClasspath()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppClasspath);
    }

    /**
     * Get the remote classpath prefix. The classpath prefix
     * is initially gathered from the configuration xml file.
     *
     * @return the remote classpath prefix
     */
    public String getRemoteAppClasspathPrefix()
    throws ConfigurationException
    {
        return getConfigurationAsString(remoteAppClasspathPrefix);
    }

    /**
     * Get the remote java path. The java path
     * is initially gathered from the configuration xml file.
     *
     * @return the remote java path
     */
    public String getJavaPath()
    throws ConfigurationException
    {
        return getConfigurationAsString(javaPath);
    }

    /**
     * Return true if the RPC should send the context for message
     * sending. These contexts may, for instance, be used to
     * identify the principal making the request.  This impacts the
     * server.
     */
    public boolean getRPCSendContext()
        throws ConfigurationException
    {
        return getConfigurationAsBoolean(rpcSendContext);
    }

    /**
     * Return true if the RPC should accept the context from messages
     * on incoming server endpoints. These contexts may, for
     * instance, be used to identify the principal making the
     * request. This impacts the client.
     */
    public boolean getRPCAcceptContextOnServerEndpoint()
        throws ConfigurationException
    {
        return getConfigurationAsBoolean(rpcAcceptContextOnServerEndpoint);
    }

    /**
     * Return the transport configuration location as configured in
     * the configuration xml file.
     */
    public String getTransportConfigLocation()
    throws ConfigurationException
    {
        return getConfigurationAsString(transportConfig);
    }
    
    /**
     * Return the client side port allocator class
     */
    public String getSshClientPortAllocator()
    throws ConfigurationException
    {
        return getConfigurationAsString(sshPortAllocator);
    }
    
    /**
     * Return file transfer response wait timeout value
     */
    public int getConfigFTResponseWaitTimeout()
    throws ConfigurationException 
    {
        return getConfigurationAsInt(ftResponseWaitTimeout);
    }
    
    /**
     * Return connection handshake completion timeout value
     */
    public int getConfigConnectionHandshakeTimeout() 
    throws ConfigurationException 
    {
        return getConfigurationAsInt(connectionHandshakeTimeout);
    }
    
    /**
     * Return Transport control interaction full completion timeout value
     */
    public int getConfigTransportControlInteractionTimeout()
    throws ConfigurationException
    {
        return getConfigurationAsInt(transportControlInteractionTimeout);
    }
    
    /** 
     * Return Scheduler's least count value in milliseconds
     */
    public int getConfigSchedulerLeastCount() 
    throws ConfigurationException
    {
        return getConfigurationAsInt(schedulerLeastCount);
    }
    
    /**
     * Request Reply Manager's inbound request timeout task run frequency
     */
    public int getConfigRRInboundRequestTimeoutTaskInterval()
    throws ConfigurationException
    {
        return getConfigurationAsInt(rrInboundRequestTimeoutTaskInterval);
    }
    
    /**
     * Request Reply Manager's inbound request timeout task range
     */
    public int getConfigRRInboundRequestTimeoutTaskRange()
    throws ConfigurationException
    {
        return getConfigurationAsInt(rrInboundRequestTimeoutTaskRange);
    }
    
    /** 
     * Request Reply Manager's status msg task run frequency 
     */
    public int getConfigRRStatusMsgTaskInterval()
    throws ConfigurationException
    {
        return getConfigurationAsInt(rrStatusMsgTaskInterval);
    }
    
    /** 
     * Request Reply Manager's status msg task range
     */
    public int getConfigRRStatusMsgTaskRange()
    throws ConfigurationException
    {
        return getConfigurationAsInt(rrStatusMsgTaskRange);
    }
    
    /** 
     * File Transfer Manager's inbound stale request timeout 
     * task run frequency 
     */
    public int getConfigFTStaleRequestTimeoutTaskInterval()
    throws ConfigurationException
    {
        return getConfigurationAsInt(ftStaleRequestTimeoutTaskInterval);
    }
    
    /** 
     * File Transfer Manager's inbound stale request timeout task range 
     */
    public int getConfigFTStaleRequestTimeoutTaskRange()
    throws ConfigurationException
    {
        return getConfigurationAsInt(ftStaleRequestTimeoutTaskRange);
    }
    
    /**
     * Connections idle timeout task range 
     */
    public int getConfigConnectionTimeoutTaskRange()
    throws ConfigurationException
    {
       return getConfigurationAsInt(connectionTimeoutTaskRange); 
    }
    
    /** 
     * Connection idle timeout task run interval
     */
    public int getConfigConnectionTimeoutTaskInterval()
    throws ConfigurationException
    {
        return getConfigurationAsInt(connectionTimeoutTaskInterval);    
    }
    
    /**
     * TCP/IP server socket incoming queue maximum clients
     */ 
    public int getConfigConnectionServerBacklog()
    throws ConfigurationException
    {
        return getConfigurationAsInt(connectionServerBacklog);
    }
    
    /**
     * Thread Pool Size
     */
    public int getConfigThreadPoolSize() 
    throws ConfigurationException
    {
        return getConfigurationAsInt(threadPoolSize);
    }  	

	public String getConfigSSLProtocol() throws ConfigurationException {
		return getConfigurationAsString(sslProtocol);
	}

	public String getConfigSSLPrivateMgrAlg() throws ConfigurationException {
		return getConfigurationAsString(sslPrivateMgrAlg);
	}

	public String getConfigSSLTrustMgrAlg() throws ConfigurationException {
		return getConfigurationAsString(sslTrustMgrAlg);
	}

	public String getConfigSSLPrivateStoreType() throws ConfigurationException {
		return getConfigurationAsString(sslPrivateStoreType);
	}

	public String getConfigSSLTrustStoreType() throws ConfigurationException {
		return getConfigurationAsString(sslTrustStoreType);
	}

	public String getConfigSSLCipherSuites() throws ConfigurationException {
		return getConfigurationAsString(sslCipherSuites);
	}

	public boolean getConfigSSLClientAuth() throws ConfigurationException {
		return getConfigurationAsBoolean(sslClientAuth);
	}

	public String getConfigSSLTrustStorePath() throws ConfigurationException {
		return getConfigurationAsString(sslTrustStorePath);
	}
	
	public String getConfigSSLPrivateStorePath() throws ConfigurationException {
		return getConfigurationAsString(sslPrivateStorePath);
	}

	public String getConfigSSLKeyStorePass() throws ConfigurationException {
		try {
			return PasswordEscape.decodePassword( getConfigurationAsString(sslKeyStorePass));
        } catch (IOException io) {
        	throw new ConfigurationException(io);
        }
	}

	public boolean getConfigSSLInitValidateCerts() throws ConfigurationException {
		return getConfigurationAsBoolean(sslInitValidateCerts);
	}
	
	protected String getConfigurationPropertyPrefix() {
        return propertyPrefix;
    }
    
    /**
     * Get this local application's master host's Address
     */
    public RoxAddress getMSAddress() 
    throws ConfigurationException, TransportException
    {    	              
    	RoxAddress rox = getTransport().getMSAddress();
    	
    	// fall back to the configured master address if the transport has none
    	if (rox == null)
    		rox = new RoxAddress(getConfigurationAsString(msIp), getConfigurationAsInt(msPort));
    	
    	return rox;
    }

    /**
     * Get command timeout value in milliseconds as configured in config.xml file
     */
    public int getCommandTimeout()
    throws ConfigurationException
    {
        return getConfigurationAsInt(commandTimeout);
    }
    
    /* subsystem accessor methods */

    /**
     * Get the message transport
     */
    public TransportManager getTransport()
    {
        if(tManager == null) {
            throw new IllegalStateException("TransportManager not initialized");
        }
        return tManager;
    }

    /**
     * Get the RPC manager
     */
    public RPCManager getRPC()
    {
        if(rpcManager == null) {
            throw new IllegalStateException("RPCManager not initialized");
        }
        return rpcManager;
    }

    /**
     * Get the filetransfer manager
     * 
     * @return FileTransferManager
     */    
    public FileTransferManager getFTManager() {
    	return ftManager;
    }
    
    public ThreadPool getThreadPool() {
        return threadPool;	
    }

    /**
     * Returns the scheduler instance 
     */
    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Get the Application associated with this subsystem
     **/
    public Application getApplication() 
    {
        return mApplication;
    }
    
    /* subsystem operation methods */

    /**
     * Does post start operation. Currently this starts the scheduler
     * and the message transport services
     */
    public void postInit()
    throws ConfigurationException
    {
        if (!postInitDone) {
            
            scheduler.start();
            
            tManager.postInit();
            
            postInitDone = true;
        }
    }
}

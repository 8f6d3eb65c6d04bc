package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.ConnectionManager;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RouteTable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.util.logger.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Contains the logic pertaining to the servicing of update configuration
 * requests, which cause the transport config file with respect to this
 * node to be updated, the routing table adjusted, and the connection setup
 * details changed.
 */
public class NodeConfigManager implements ConfigServices {
	/**
	 * Holds the parsed config; each update method edits it and then rewrites the whole file from
	 * it.
	 */
	private TransportConfig tConfig;
	/**
	 * Set only by initTransport; the add and remove methods use these same objects, so
	 * initTransport must run first.
	 */
	private ConnectionManager cManager;
	private RouteTable rTable;
	private String transportConfigLocation;
	/**********************************************************************
	 * Basic Methods
	 *********************************************************************/
	/**
	 * Creates an instance of <code>NodeConfigManager</code>.
     *
     * @param nss the net subsystem that supplies the place where the
     * config file is stored for this node.
     * @throws ConfigurationException if the configuration data is 
     * inconsistant.
	 */
	public NodeConfigManager(NetSubsystem nss) throws ConfigurationException {
		// Every load or parse failure becomes a ConfigurationException with a message key for its
		// kind, so callers handle one type.
		try {
			transportConfigLocation = nss.getTransportConfigLocation();
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Loading transport config from:" +
				  transportConfigLocation,this);
			}
			FileInputStream is = new FileInputStream(transportConfigLocation);
			if (is == null) {
				throw new ConfigurationException(
				  "net.transport.config_file_not_found",
			      new String[] {transportConfigLocation});
			}
			// The TransportConfig constructor closes the stream once parsing finishes.
			tConfig = new TransportConfig(is);
		} catch (IOException ioe) {
			throw new ConfigurationException("net.transport.config_read_error",
			  ioe);
		} catch (SAXException se) {
			throw new ConfigurationException("net.transport.config_xml_parse",
			  se);
		} catch (IllegalTransportConfig itc) {
			throw new ConfigurationException("net.transport.config_illegal",
			  itc);
		} catch (ParserConfigurationException pce) {
			throw new ConfigurationException("net.transport.config_xml_parser",
			  pce);
		}
	}

	/**
	 * Initializes the transport by starting the routing and connection
	 * management subsystems.
	 *
	 * @param rTable route table.
	 * @param cManager the connection manager.
	 */
	public RoxAddress initTransport(RouteTable rTable, ConnectionManager cManager, boolean isCmdLineInvoked)
		throws TransportException, ConfigurationException {
		this.rTable = rTable;
		this.cManager = cManager;
		// initialize routing table before.
		Hashtable routes = tConfig.getRoutes();
		// Each key is a destination ConfigAddress mapped to its next-hop ConfigAddress; Hashtable
		// keys come back in no fixed order.
		Enumeration enu = routes.keys();
		while (enu.hasMoreElements()) {
			Object key = enu.nextElement();
			rTable.addStaticRoute(((ConfigAddress)key).getRoxAddress(),
			  ((ConfigAddress)routes.get(key)).getRoxAddress());
		}
		// initialize connection manager.
		ConnectionSetupAttribute[] setupAttrib = tConfig.
		  getClientConnectionAttributes();
		// Client connections are registered before any server connection.
		for (int i=0;i<setupAttrib.length;i++) {
			cManager.addClientConnection(setupAttrib[i]);
		}
		setupAttrib = tConfig.getServerConnectionAttributes();
		for (int i=0;i<setupAttrib.length;i++) {
		    // SSH server entries are never given to the connection manager; outside a command-line
		    // start they make startup fail.
		    if (setupAttrib[i].getType().equals(ConnectionSetupAttribute.TYPE_SSH)) {
		        if (!isCmdLineInvoked) {
		            throw new ConfigurationException("net.transport.config_invalid_ssh_invocation");
		         }
		    }
		    else {
			  cManager.addServerConnection(setupAttrib[i]);
		    }
		}
        RoxAddress address = null;
		// The local address comes from the first server entry in file order, SSH entries included;
		// with no server entries, null is returned.
		if (setupAttrib.length > 0) {
		    address = new RoxAddress(setupAttrib[0].getAddress(),
		      setupAttrib[0].getPort());
        }
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("LocalAddr:"+address+":routes:"+routes,this);
		}
        return address;
	}

	/**
	 * Adds a route for the given destination address.
	 *
	 * @param destination the destination address.
	 * @param nextHop the next node in the route path.
	 * @throws RPCException if the request is invoked using the net subsystem.
	 * @throws ConfigUpdateFailed if the configuration cannot be changed.
	 */
	public void addRoute(ConfigAddress destination,
							ConfigAddress nextHop)
		throws RPCException,ConfigUpdateFailed {
		// The live route table changes first; if it throws, the config and the file stay as they
		// were.
		try {
			rTable.addStaticRoute(destination.getRoxAddress(),
			  nextHop.getRoxAddress());
			tConfig.addRoute(destination,nextHop);
			saveConfig();
		} catch (TransportException te) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_UPDATE_FAILED,
										 te);
		}
	}

	/**
	 * Removes a route for the given destination address.
	 *
	 * @param destination the destination address.
	 * @throws RPCException if the request is invoked using the net subsystem.
	 * @throws ConfigUpdateFailed if the configuration cannot be changed.
	 */
	public void removeRoute(ConfigAddress destination)
		throws RPCException,ConfigUpdateFailed {
		try {
			// If the live removal throws, the config and the file stay as they were.
			rTable.removeStaticRoute(destination.getRoxAddress());
			tConfig.removeRoute(destination);
			saveConfig();
		} catch (TransportException te) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_UPDATE_FAILED,
										 te);
		}
	}

	/**
	 * Adds a client connection configuration
	 *
	 * @param csa the attributes.
	 * @throws RPCException if the request is invoked using the net subsystem.
	 * @throws ConfigUpdateFailed if the configuration cannot be changed.
	 */
	public void addClientConnection(ConnectionSetupAttribute csa)
		throws RPCException,ConfigUpdateFailed {
		try {
			// The connection manager changes first; if it throws, the config and the file stay as
			// they were.
			cManager.addClientConnection(csa);
			tConfig.addClientConnectionAttribute(csa);
			saveConfig();
		} catch (TransportException te) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_UPDATE_FAILED,
										 te);
		}
	}

	/**
	 * Removes a client connection configuration
	 *
	 * @param csa the attributes.
	 * @throws RPCException if the request is invoked using the net subsystem.
	 * @throws ConfigUpdateFailed if the configuration cannot be changed.
	 */
	public void removeClientConnection(ConnectionSetupAttribute csa)
		throws RPCException,ConfigUpdateFailed {
		try {
			// If the connection manager throws, the config and the file stay as they were.
			cManager.removeClientConnection(csa);
			tConfig.removeClientConnectionAttribute(csa);
			saveConfig();
		} catch (TransportException te) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_UPDATE_FAILED,
										 te);
		}
	}

	/**
	 * Rewrites the whole file from tConfig; FileOutputStream truncates it first and save closes it
	 * after writing. Each failure maps to its own message code.
	 */
	private void saveConfig() throws ConfigUpdateFailed {
		try {
			tConfig.save(new FileOutputStream(transportConfigLocation));
		} catch (IOException ioe) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_FILE_SAVE,
										 ioe);
		} catch (ParserConfigurationException pce) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_XML_PARSER_ERROR,
										 pce);
		} catch (IllegalTransportConfig itc) {
			throw new ConfigUpdateFailed(NetMessageCode.TRNS_CONFIG_ILLEGAL_ERROR,
										 itc);
		}

	}
}

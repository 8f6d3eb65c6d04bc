package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.SerializerFactory;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class TransportConfig implements RPCSerializable {

	public static final String ROOT_TAG = "transportinfo";
	public static final String CLIENT_CONNECTION_TAG = "clientconnections";
	public static final String SERVER_CONNECTION_TAG = "serverconnections";
	public static final String CONNECTION_TAG = "connection";
	public static final String ADDRESS_TAG = "address";
	public static final String HOST_TAG = "host";
	public static final String PORT_TAG = "port";
	public static final String TYPE_TAG = "type";
	public static final String PARAMETERS_TAG = "parameters";
	public static final String ROUTES_TAG = "routes";
	public static final String ROUTE_TAG = "route";
	public static final String DEST_TAG = "destination";
	public static final String NEXTHOP_TAG = "nexthop";
	public static final String FILE_COMMENT = "This file contains automatically generated information. DO NOT EDIT";
	private Vector clientAttributes = new Vector();
	private Vector serverAttributes = new Vector();
	private Hashtable routes = new Hashtable();

	public TransportConfig() {
	}
	public ConnectionSetupAttribute[] getClientConnectionAttributes() {
		return (ConnectionSetupAttribute[])
			clientAttributes.toArray(
			new ConnectionSetupAttribute[clientAttributes.size()]);
	}
	public ConnectionSetupAttribute[] getServerConnectionAttributes() {
		return (ConnectionSetupAttribute[])
			serverAttributes.toArray(
			new ConnectionSetupAttribute[serverAttributes.size()]);
	}
	public Hashtable getRoutes() {
		return routes;
	}
	public void addClientConnectionAttribute(ConnectionSetupAttribute csa) {
		clientAttributes.add(csa);
	}
	void removeClientConnectionAttribute(ConnectionSetupAttribute csa) {
		clientAttributes.remove(csa);
	}
	public void addServerConnectionAttribute(ConnectionSetupAttribute csa) {
		serverAttributes.add(csa);
	}
	void removeServerConnectionSetupAttribute(ConnectionSetupAttribute csa) {
		serverAttributes.remove(csa);
	}
	public void addRoute(ConfigAddress dest, ConfigAddress next) {
		routes.put(dest,next);
	}
	void removeRoute(ConfigAddress dest) {
		routes.remove(dest);
	}
	public void save(OutputStream os) throws IOException,
		IllegalTransportConfig, ParserConfigurationException {
		try {
			saveNoClose(os);
		} finally {
			os.close();
		}
	}
	public void saveNoClose(OutputStream os) throws IOException,
		IllegalTransportConfig, ParserConfigurationException {
		try {
			SerializerFactory sf = SerializerFactory.getSerializerFactory("xml");
			Document document = DocumentBuilderFactory.newInstance()
			  .newDocumentBuilder().newDocument();
			Comment comment = document.createComment(FILE_COMMENT);
			document.appendChild(comment);
			Element root = document.createElement(ROOT_TAG);
			document.appendChild(root);
			createClientTags(document, root);
			createServerTags(document, root);
			createRouteTags(document, root);
			OutputFormat of = new OutputFormat(document);
			of.setIndent(9);
			of.setIndenting(true);
			of.setLineSeparator("\n");
			DOMSerializer s = sf.makeSerializer(os,of).asDOMSerializer();
			s.serialize(document);
			os.flush();
		} catch (TransportException e) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_ADDR_ERROR, e);
		}
	}
	private void createClientTags(Document document, Element root)
		throws TransportException {
		Element client = document.createElement(CLIENT_CONNECTION_TAG);
		root.appendChild(client);
		Enumeration enumeration = clientAttributes.elements();
		while (enumeration.hasMoreElements()) {
			addConnection(document, client, (ConnectionSetupAttribute)
			  enumeration.nextElement());
		}
	}
	private void createServerTags(Document document, Element root)
		throws TransportException {
		Element server = document.createElement(SERVER_CONNECTION_TAG);
		root.appendChild(server);
		Enumeration enumeration = serverAttributes.elements();
		while (enumeration.hasMoreElements()) {
			addConnection(document, server, (ConnectionSetupAttribute)
			  enumeration.nextElement());
		}
	}
	private void createRouteTags(Document document, Element root) {
		Element routeElem = document.createElement(ROUTES_TAG);
		root.appendChild(routeElem);
		if (routes != null) {
			Enumeration keys = routes.keys();
			while (keys.hasMoreElements()) {
				Element routeRecord = document.createElement(ROUTE_TAG);
				routeElem.appendChild(routeRecord);
				ConfigAddress address = (ConfigAddress)keys.nextElement();
				Element addr = document.createElement(DEST_TAG);
				routeRecord.appendChild(addr);
				addAddress(document, addr, address);
				address = (ConfigAddress)routes.get(address);
				addr = document.createElement(NEXTHOP_TAG);
				routeRecord.appendChild(addr);
				addAddress(document, addr, address);
			}
		}
	}
	private void addConnection(Document document, Element conn,
	  ConnectionSetupAttribute csa) throws TransportException {
		Element connElem = document.createElement(CONNECTION_TAG);
		conn.appendChild(connElem);
		Element addrElem = document.createElement(ADDRESS_TAG);
		connElem.appendChild(addrElem);
		addAddress(document,addrElem, new ConfigAddress(csa.getAddress(),
		  csa.getPort()));
		Element tmp = document.createElement(TYPE_TAG);
		connElem.appendChild(tmp);
		addText(document, tmp, csa.getType());
		tmp = document.createElement(PARAMETERS_TAG);
		connElem.appendChild(tmp);
		addText(document, tmp, csa.getParameters());
	}
	private void addAddress(Document document, Element element,
	  ConfigAddress rox) {
		Element tmp = document.createElement(HOST_TAG);
		element.appendChild(tmp);
		addText(document, tmp, rox.hostname);
		tmp = document.createElement(PORT_TAG);
		element.appendChild(tmp);
		addText(document, tmp, String.valueOf(rox.port));
	}
	private void addText(Document document, Element elem, String text) {
		Text t = document.createTextNode(text);
		elem.appendChild(t);
	}
	public TransportConfig(InputStream is) throws IllegalTransportConfig,
		IOException, ParserConfigurationException, SAXException  {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are never resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			if (!ROOT_TAG.equals(root.getTagName())) {
				throw new IllegalTransportConfig(
				  NetMessageCode.TRNS_CONFIG_ILLEGAL_ROOT,
				  new String[] {ROOT_TAG,root.getTagName()});
			}
			NodeList clients = root.getElementsByTagName(CLIENT_CONNECTION_TAG);
			if (clients.getLength() != 1) {
				// that's ok no client tags.
			} else {
				readClientAttributes((Element)clients.item(0));
			}
			NodeList servers = root.getElementsByTagName(SERVER_CONNECTION_TAG);
			if (servers.getLength() != 1) {
				// that's ok no server tags.
			} else {
				readServerAttributes((Element)servers.item(0));
			}
			NodeList routeList = root.getElementsByTagName(ROUTES_TAG);
			if (routeList.getLength() != 1) {
				// that's ok no route tags.
			} else {
				readRoutes((Element)routeList.item(0));
			}
		} catch (TransportException e) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_ADDR_ERROR, e );
		} finally {
			is.close();
		}
	}
	private void readClientAttributes(Element e)
		throws IllegalTransportConfig, TransportException {
		NodeList conns = e.getElementsByTagName(CONNECTION_TAG);
		readConnections(clientAttributes, conns);
	}
	private void readServerAttributes(Element e)
		throws IllegalTransportConfig, TransportException {
		NodeList conns = e.getElementsByTagName(CONNECTION_TAG);
		readConnections(serverAttributes, conns);
	}
	private void readRoutes(Element e) throws IllegalTransportConfig,
		TransportException {
		NodeList routeList = e.getElementsByTagName(ROUTE_TAG);
		routes = new Hashtable();
		for (int i=0;i<routeList.getLength();i++) {
			Element route = (Element)routeList.item(i);
			NodeList dest = route.getElementsByTagName(DEST_TAG);
			if (dest.getLength() < 1 ) {
				throw new IllegalTransportConfig(
				  NetMessageCode.TRNS_CONFIG_ROUTE_DEST_SPEC );
			} else {
				ConfigAddress destAddress =
				  readAddress((Element)dest.item(0));
				NodeList nextHop = route.getElementsByTagName(NEXTHOP_TAG);
				if (nextHop.getLength() < 1) {
					throw new IllegalTransportConfig(
					  NetMessageCode.TRNS_CONFIG_ROUTE_NEXT_SPEC );
				} else {
					ConfigAddress nextAddress = readAddress((Element)nextHop.item(0));
					routes.put(destAddress, nextAddress);
				}
			}
		}
	}
	private void readConnections(Vector attributes, NodeList list) throws
		IllegalTransportConfig, TransportException {
		for (int i=0;i<list.getLength();i++) {
			Element element = (Element)list.item(i);
			attributes.add(readConnection(element));
		}
	}
	public static ConnectionSetupAttribute readConnection(Element element) throws
		IllegalTransportConfig, TransportException {
		// look at the address tag 1st.
		NodeList tmp =element.getElementsByTagName(ADDRESS_TAG);
		if (tmp.getLength() <1) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_ADDRESS_MISSING);
		}
		ConfigAddress rox = readAddress((Element) tmp.item(0));
		// look at the type tag next.
		tmp =element.getElementsByTagName(TYPE_TAG);
		if (tmp.getLength() <1) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_TYPE_MISSING );
		}
		String type = readString((Element) tmp.item(0));
		// read the parameters string
		tmp = element.getElementsByTagName(PARAMETERS_TAG);
		if (tmp.getLength() <1) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_PARAMETER_MISSING );
		}
		String parameter = readString((Element) tmp.item(0));
		return new ConnectionSetupAttribute(rox.hostname, rox.port,
		  ConnectionType.FACTORY.get(type),
		  parameter);
	}
	public static String readString(Element e) {
		NodeList nl = e.getChildNodes();
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<nl.getLength();i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.TEXT_NODE) {
				sb.append(((Text)n).getData());
			}
		}
		return sb.toString();
	}
	private static ConfigAddress readAddress(Element e) throws
		IllegalTransportConfig, TransportException  {
		NodeList tmp = e.getElementsByTagName(HOST_TAG);
		if (tmp.getLength() <1) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_ADDR_HOST);
		}
		String host = readString((Element)tmp.item(0));
		tmp = e.getElementsByTagName(PORT_TAG);
		if (tmp.getLength() <1) {
			throw new IllegalTransportConfig(
			  NetMessageCode.TRNS_CONFIG_ADDR_PORT);
		}
		String port = readString((Element)tmp.item(0));
		return new ConfigAddress(host, Integer.parseInt(port));
	}
}

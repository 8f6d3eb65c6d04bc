package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.enum_.NoSuchEnumException;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * This class is used for targetRefs.  See Component.toHostDesignation() for
 * more info
 *
 **/
public class TargetRef implements Cloneable, RPCSerializable 
{
    /**
     * The hostname
     */
    private String mHostName;

    /**
     * The type of host.
     */
    private String mTypeName;

    /**
     * A string representation of the mConnection.  Storing the string rep lets us do
     * do our escape processing on it.  Must be non-null.
     */
    private String mConnStr;
    
    /**
     * The type of connection to make to the host
     */
    private ConnectionType mConnection;
    
    /**
     * The IP address or hostname to connect to.  Not optional
     */
    private String mIPAddr;
    
    /**
     * The port to connect to.  Optional.
     */
    private String mPort;
    
    /**
     * Extra tranport-specific paramters.  Optional.
     */
    private String mParams;

    /**
     * The component this object is declared at.
     */
    private Component mComp;

    //XML element and attribute names
    private static final String TARGETREF_ELEM = "targetRef";
    private static final String HOSTNAME_ATTR = "hostName";
    private static final String HOSTTYPE_ATTR = "typeName";
    private static final String AGENT_ELEM = "agent";
    private static final String CONN_ATTR = "connection";
    private static final String IP_ATTR = "ipAddr";
    private static final String PORT_ATTR = "port";
    private static final String PARAMS_ATTR = "params";
    //port used for RAW and SSL connections when none is given
    private static final String DEFAULT_PORT = "1131";

//+NO_DERIVE

    private TargetRef() {}

    /* Creates a new TargetRef from the xml structure given
     */
    public TargetRef(Element doc)
    {
        // Host name is required, because setHostName throws NullPointerException on null. A null
        // type name falls back to the default host type.
        setHostName(XMLUtil.getAttribute(doc,HOSTNAME_ATTR));
        setTypeName(XMLUtil.getAttribute(doc,HOSTTYPE_ATTR));
        
        Element[] agent = XMLUtil.getChildren(doc,AGENT_ELEM);
        // Without an agent child the connection string stays null, which is exactly what
        // isVirtual() tests. A virtual ref then also has no IP, port or params.
        if (agent.length>0) //if not virtual
        {
            // Connection and IP may not be null, since their setters throw. Port and params may be
            // null.
            setConnectionString(XMLUtil.getAttribute(agent[0],CONN_ATTR));
            setIPAddr(XMLUtil.getAttribute(agent[0],IP_ATTR));
            setPort(XMLUtil.getAttribute(agent[0],PORT_ATTR));
            setParams(XMLUtil.getAttribute(agent[0],PARAMS_ATTR));
        }
    }

    /**
     * Creates a new TargetRef from the elements given
     */
    public TargetRef(String hostName, String typeName,
                     String connection, String ipAddr,
                     String port, String params)
    {
        // The connection and ipAddr arguments must be non-null, so this constructor always yields
        // a non-virtual ref.
        this(hostName,typeName);

        setConnectionString(connection);
        setIPAddr(ipAddr);
        setPort(port);
        setParams(params);
    }


    /**
     * Creates a vitual targetRef element with a given typeName
     */
    public TargetRef(String hostName, String typeName)
    {
        // Leaves the connection string null, so the result is virtual.
        setHostName(hostName);
        setTypeName(typeName);
    }

//-NO_DERIVE

    /**
     * returns the hostname of the referenced target
     */
    public String getHostName()
    {
        return mHostName;
    }
    /**
     * sets the hostname of the referenced target
     */
    private void setHostName(String hostName)
    {
        if (hostName==null)
        {
            throw new NullPointerException();
        }

        mHostName=hostName;
    }

    /**
     * returns the type of host.  This corresponds to systemPlugin.Name in
     * the DB.
     */
    public String getTypeName()
    {
        return mTypeName;
    }
    /**
     * sets the name of the system plugin to use for this target
     */
    private void setTypeName(String typeName)
    {
        if (typeName!=null)
        {
            mTypeName=typeName;
        }
        else
        {
            // A null type name is stored as the default host type, so getTypeName() never returns
            // null.
            mTypeName=SystemPluginConstants.DEFAULT_HOST_TYPE_NAME;
        }
    }

    /**
     * returns a string representation of the mConnection type.
     */
    public String getConnectionString()
    {
        return mConnStr;
    }

    /**
     * sets the connection string
     */
    private void setConnectionString(String connStr)
    {
        if (connStr==null)
        {
            throw new NullPointerException();
        }

        mConnStr=connStr;
    }    

    /**
     * returns the type of mConnection to make to the host
     */
    public ConnectionType getConnection()
    {
        // Only generate() sets this, and only on the copy it returns. A ref that has not been
        // through generate() returns null here.
        return mConnection;
    }
    
    /**
     * sets the mConnection type
     */
    private void setConnection(ConnectionType conn)
    {
        if (conn==null)
        {
            throw new NullPointerException();
        }

        mConnection=conn;
    }

    /**
     * returns the IP address or hostname to connect to
     */
    public String getIPAddr()
    {
        return mIPAddr;
    }
    
    /**
     * sets the IP address or hostname to connect to
     */
    private void setIPAddr(String ip)
    {
        if (ip==null)
        {
            throw new NullPointerException();
        }

        mIPAddr=ip;
    }

    /**
     * returns the port to connect to
     */
    public String getPort()
    {
        return mPort;
    }
    
    /**
     * sets the port to connect to
     */
    private void setPort(String port)
    {
        mPort=port;
    }

    /**
     * returns the string to use for extra transport-specific parameters
     */
    public String getParams()
    {
        return mParams;
    }

    /**
     * sets the string to use for extra transport-specific parameters
     */
    private void setParams(String params)
    {
        mParams=params;
    }
    

    /**
     * returns whether or not this is a virtual host
     */
    public boolean isVirtual()
    {
        // Virtual exactly when no connection string was ever set. Setting one requires a non-null
        // value.
        return mConnStr==null;
    }

    /**
     * Returns the component this object is declared at.
     *
     * @return the component this object is declared at
     */
    public Component getDeclaringComponent()
    {
        return mComp;
    }

    /**
     * Sets the component this object is declared at.
     *
     * @param comp the component this object is declared at
     */
    void setDeclaringComponent(Component comp)
    {
        mComp = comp;
    }

    /**
     * returns a new TargetRef with all config gen applied to all data
     */
    public TargetRef generate(ComponentConfigManager configMgr)
        throws ConfigGenException, ComponentDBException
    {
        // generate() works on a shallow clone, so this ref keeps its ungenerated values. The clone
        // shares the declaring component.
        TargetRef copy = (TargetRef)clone();

        // Variables are resolved in the scope of the component that declared this ref.
        ConfigGenerator generator = configMgr.newCallerScope(
            new Caller(null, getDeclaringComponent()));

        copy.setHostName(
            generator.generate(copy.getHostName()));
        
        // Tests this ref rather than the copy. Both agree because the clone carries the same
        // connection string.
        if (!isVirtual()) //if not virtual
        {
            String connStr = copy.getConnectionString();

            connStr = generator.generate(connStr);

            copy.setConnectionString(connStr);

            try
            {
                // The lookup is case-folded. An unknown name is reported as an invalid connection
                // type for the declaring component.
                copy.setConnection(ConnectionType.FACTORY.get(connStr.toLowerCase()));
            }
            catch (NoSuchEnumException e)
            {
                throw ComponentDBException.invalidTgtRefConnType(
                    getDeclaringComponent(),connStr);
            }

            //This is necessary so that other pieces of the code can safely
            //compare toString()'s of enums if they need to.
            if (!connStr.equals(copy.getConnection().toString().toUpperCase()))
            {
                // A string the case-folded lookup accepts is still rejected unless it equals the
                // enum's toString() in upper case.
                throw ComponentDBException.invalidTgtRefConnType(
                    getDeclaringComponent(),connStr);
            }


            // IP generation must not yield null, because setIPAddr would throw.
            copy.setIPAddr(
                generator.generate(copy.getIPAddr()));

            //Apply transport-specific defaults if no port was specified.
            //SSH defaults are in AppType-related classes.
            if (getPort()==null)
            {
                // Tests the original port, so defaults apply only when no port was declared. A
                // declared port is generated and never defaulted.
                if (copy.getConnection()!=null)
                {
                    if (copy.getConnection().equals(ConnectionType.RAW) ||
                        copy.getConnection().equals(ConnectionType.SSL))
                    {
                        // RAW and SSL share DEFAULT_PORT. The port for SSH comes from the RA
                        // application type's SSH default.
                        copy.setPort(DEFAULT_PORT);
                    }
                    else if (copy.getConnection().equals(ConnectionType.SSH))
                    {
                        //we don't have the full AppType info so just use
                        //the RA one.
                        copy.setPort(
                            Integer.toString(AppType.RA.getDefaultSSHPort()));
                        
                    }
                    else
                    {
                        //other connection types: no port needed
                    }
                }
            }
            else
            {
                // Only a declared port goes through generation. Default ports are stored as
                // literals.
                copy.setPort(
                    generator.generate(copy.getPort()));
            }

            copy.setParams(
                generator.generate(copy.getParams()));
        }
        
        return copy;
    }

//+NO_DERIVE

    /**
     * attributes are all that a this object needs
     */
    protected void populateXML(XML xml)
    {
        // The type name is never null, so it is always written. The agent element is written only
        // for non-virtual refs, and null port or params are omitted.
        XMLUtil.addAttributeIfNotNull(xml,HOSTNAME_ATTR,getHostName());
        XMLUtil.addAttributeIfNotNull(xml,HOSTTYPE_ATTR,getTypeName());

        if (!isVirtual())
        {
            XML agent = new XML(AGENT_ELEM);
            agent.setPrettyPrint(true);

            XMLUtil.addAttributeIfNotNull(agent,CONN_ATTR,getConnectionString());
            XMLUtil.addAttributeIfNotNull(agent,IP_ATTR,getIPAddr());
            XMLUtil.addAttributeIfNotNull(agent,PORT_ATTR,getPort());            
            XMLUtil.addAttributeIfNotNull(agent,PARAMS_ATTR,getParams());

            xml.addElement(agent);
        }
    }

    static String getElementName()
    {
        return TARGETREF_ELEM;
    }

    /**
     * Shallow Object.clone. This class implements Cloneable, so the exception cannot occur.
     */
    protected Object clone()
    {
        try 
        {
            return super.clone();
        } 
        catch (CloneNotSupportedException e) 
        {
            throw new InternalError();
        }
    }

//-NO_DERIVE

    //
    // Nested-component Accessors
    //

    void accept(CompDBVisitor v)
        throws Exception
    {
        // The type name is not visited here. validateNamespace reports it separately as a host
        // type.
        v.visitToken(getHostName());

        if (!isVirtual()) 
        {
            v.visitToken(getConnectionString());
            v.visitToken(getIPAddr());
            v.visitToken(getPort());
            v.visitToken(getParams());
        }

    }

    TargetRef accept(CompDBTransformer t)
        throws Exception
    {
        TargetRef result = t.clone(this);

        // transformToken must not return null for the host name, connection string or IP, because
        // those setters throw.
        result.setHostName(t.transformToken(getHostName()));

        if (!isVirtual()) 
        {
            result.setConnectionString(
                t.transformToken(getConnectionString()));

            result.setIPAddr(t.transformToken(getIPAddr()));

            // Port and params may be null and are passed to the transformer as they are.
            result.setPort(t.transformToken(getPort()));

            result.setParams(t.transformToken(getParams()));
        }

        return result;
    }

    /**
     * This method is equivalent to clone(), but gets called before
     * transformation starts.
     */
    TargetRef cloneForTransform() 
    {
        return (TargetRef)clone();
    }

    void validateNamespace(CompDBPluginNSValidator v)
        throws Exception
    {
        // Tokens are visited first, then the host type.
        accept(v);

        v.visitHostType(getTypeName());
    }

}

/*
 * Holds the optional edit fields shared by the add and modify commands and copies them onto an
 * AppInstance. A null field means "leave the instance's current value". Subclasses set the fields
 * from command arguments and call setAppInstance inside execute before the host is saved. The IP
 * address and port are always written together as one RoxAddress, so a change to one keeps the
 * instance's current value of the other.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Base class for ui commands that add or edit an AppInstance.
 */
public abstract class AppEditBase extends SessionBase {

    /**
     * Parent instance ID; null leaves the instance's parent unchanged.
     */
    private AppInstanceID mParentID;
    private String mIpAddress;
    /**
     * Integer rather than int so that null can mean "no port given".
     */
    private Integer mPort;
    private ConnectionType mConnectionType;
    private String mParameters;

    public AppEditBase() {
    }

    public void setParentID(AppInstanceID parentID) {
        mParentID = parentID;
    }

    public AppInstanceID getParentID() {
        return mParentID;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setConnectionType(ConnectionType connectionType) {
        mConnectionType = connectionType;
    }

    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }

    /**
     * Applies the connection type first, because the SSH default-port check below reads the
     * connection type from the instance after this update.
     */
    protected void setAppInstance(AppInstance app) throws TransportException {
        if(getConnectionType() != null) {
            app.setConnectionType(getConnectionType());
        }

        //modification of ipAddress and port simultaneously
        //set both of them, or default one value
        boolean setAddr = false;
        // setAddr records whether any address input or default applies; if it stays false, the
        // RoxAddress is left untouched.
        int port;
        if(getPort() != null) {
            setAddr = true;
            port = getPort().intValue();
        } else {
            port = app.getPort();
        }
        //use the default SSH port when no port is set
        if(port == 0 && ConnectionType.SSH.equals(app.getConnectionType())) {
            setAddr = true;
            port = app.getType().getDefaultSSHPort();
        }

        String ip;
        // For example, with only an IP given and a stored port of 8000, the new address is that IP
        // with port 8000.
        if(getIpAddress() != null) {
            setAddr = true;
            ip = getIpAddress();
        } else {
            ip = app.getIPAddress();
        }

        if(setAddr) {
            app.setRoxAddress(new RoxAddress(ip,port));
        }

        if(getParameters() != null) {
            app.setParameters(getParameters());
        }

        if(getParentID() != null) {
            app.setParentID( getParentID() );
        }
    }
}

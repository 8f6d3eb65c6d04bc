package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.string.StringUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An internal address type representing the IP address and port #.
 * Address is a 7 byte transparent value containing a 4 byte
 * #Address/ID value and 3 byte port number.
 */
public final class RoxAddress implements RPCSerializable
{
    /*
     * Null constructor used for RPCSerialize
     */
    private RoxAddress(){}

    /**
     * The address that represents the current host.
     */
    public static final RoxAddress local = new RoxAddress(0,0);

    /**
     * Initialize internal state
     * @param ipAddress The #Address/ID value.
     * @param port The port number.
     */
    public RoxAddress(int ipAddress,int port)
    {
        this.ipAddress=ipAddress;
        this.port = port;
    }

    /**
     * Intialize internal state
     * @param host The InetAddress containing IP address.
     * @param port The port number.
     */
    public RoxAddress(InetAddress host,int port)
    {
        this.ipAddress = getIPFromBytes(host.getAddress());
        this.port = port;
    }

    /**
     * Static method to create a RoxAddress for the local host at the given port.
     */
    public static RoxAddress getLocalHostAt(int localPort)
        throws TransportException
    {
        try
        {
            return new RoxAddress(java.net.InetAddress.getLocalHost().getHostAddress(), localPort);
        }
        catch (java.net.UnknownHostException e)
        {
            throw new TransportException(NetMessageCode.TRNS_LOCALHOST_ADDR_ERROR, e);
        }
    }

    /**
     * Intialize state.
     * @param ip host name or IP address String, resolved by DNS.
     * @param port The port number.
     */
    public RoxAddress(String ip, int port) throws TransportException
    {
        try
        {
            if (StringUtil.isEmpty(ip))
            {
                throw new TransportException(NetMessageCode.TRNS_ADDR_HOST_NOT_FOUND,
                                             new String[] {ip});
            }
            
            this.ipAddress = getIPFromBytes(InetAddress.getByName(ip).getAddress());

            this.port = port;
        }
        catch (UnknownHostException uhe)
        {
            throw new TransportException(NetMessageCode.TRNS_ADDR_HOST_NOT_FOUND, uhe,
                                         new String[] {ip}, 0);
        }
    }

    /*
     * Get the 4 bytes representing the IP address.  The most
     * significant byte is contained in the first element of the
     * array.
     *
     * @param b The array containing the bytes.
     * @return The IP address
     */
    private static int getIPFromBytes(byte[] b)
    {
        return (((b[0] & 0xFF) << 24) |
                ((b[1] & 0xFF) << 16) |
                ((b[2] & 0xFF) << 8) |
                ((b[3] & 0xFF)));
    }

    /**
     * Initialize state from a byte array.
     * @param b A 7 byte array.
     */
    RoxAddress(byte[] b)
    {
        this.ipAddress = getIPFromBytes(b);
        this.port = (((b[4] & 0xFF) << 16) |
                     ((b[5] & 0xFF) << 8) |
                     ((b[6] & 0xFF)));
    }

    /**
     * Test for equality.
     * @param o The object to compare to.
     * @return true if o represents the same address.
     */
    public boolean equals(Object o)
    {
        if (o instanceof RoxAddress)
        {
            RoxAddress ra = (RoxAddress)o;
            return (ipAddress==ra.ipAddress &&
                    port==ra.port);
        }
        else
        {
            return false;
        }
    }

    /**
     * @return The IP address.
     */
    public int getIPAddress()
    {
        return ipAddress;
    }

    /**
     * @return The port number.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * @return The IP address as a String.
     */
    public String ipString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append((0xFF&(ipAddress >> 24))).append('.');
        sb.append((0xFF&(ipAddress >> 16))).append('.');
        sb.append((0xFF&(ipAddress >> 8))).append('.');
        sb.append((0xFF&ipAddress));
        
        return sb.toString();

    }
	
    /**
     * Consistent with equals.
     */
    public int hashCode()
    {
        return ipAddress^port;
    }

    /**
     * @return 7 byte representation of the address.
     */
    byte[] getBytes()
    {
        byte[] b = new byte[7];
        b[0] = (byte)(0xFF&(ipAddress >> 24));
        b [1] = (byte)(0xFF&(ipAddress >> 16));
        b[2] = (byte)(0xFF&(ipAddress >> 8));
        b[3] = (byte)(0xFF&ipAddress);
        b[4] = (byte)(0xFF&(port >> 16));
        b[5] = (byte)(0xFF&(port >> 8));
        b[6] = (byte)(0xFF&port);
        return b;
    }
	
    /**
     * @return String representation.
     */
    public String toString()
    {
        return new StringBuffer().append(ipString()).append(":").append(port).toString();
    }
	
    /**
     * Used to test the RoxAddress constructors for proper functionality
     * Takes in a IP and a port # as inputs
     * Creates a RoxAddress object & prints it out
     * Get the IP String out of RoxAddress and prints that
     *
     */     
    public static void main(String[] args)
    {
        if (args.length < 2)
        {
            System.err.println("Usage: RoxAddress <ip hexadecimal> <port_int>");
            System.exit(1);
        }
        try
        {
            int port = Integer.parseInt(args[1]);
            RoxAddress ra = new RoxAddress(args[0], port);
            System.out.println("Address:" + ra);
            System.out.println("IPString:"+ra.ipString()+":ip num:"+ra.getIPAddress());
        }
        catch (TransportException te)
        {
            te.printStackTrace();
        }
    }

    private int ipAddress;
    private int port;
}

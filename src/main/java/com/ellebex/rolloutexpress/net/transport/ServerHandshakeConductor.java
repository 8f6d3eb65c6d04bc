package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;

/**
 * Conducts a build version handshake.
 */
class ServerHandshakeConductor implements HandshakeConductor
{
    private String mVersion;

    /**
     * Hold a reference to the transport manager to be able to set the
     * MSAddress on completion.
     */
    public ServerHandshakeConductor(TransportManager tMgr, String inVersion)
    {
        mTransport = tMgr;
        mVersion =  inVersion;
    }

    /**
     * Sends the version first, then reads the handshake data from the peer.
     * @param receivedValue the received value from the peer.
     * @param iteration the handshake iteration.
     * @return the value to send to the peer.
     * @throws TransportException 
     */
    public byte[] handshake(byte[] receivedValue, int iteration) throws TransportException
    {
        switch (iteration)
        {
            case 0:
                return mVersion.getBytes();
            case 1:
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(receivedValue))
                    {
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException
                        {
                            // only the handshake data and the address it holds are read
                            if (!desc.getName().equals(HandshakeData.class.getName())
                                && !desc.getName().equals(RoxAddress.class.getName()))
                            {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in handshake data");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    setHandshakeData((HandshakeData) ois.readObject());
                }
                catch (IOException e)
                {
                    throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,e,
                                                 new Object[]{new BigInteger(receivedValue).toString(16)});
                }
                catch (ClassNotFoundException e)
                {
                    throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,e,
                                                 new Object[]{new BigInteger(receivedValue).toString(16)});                }
                mIsComplete = true;
                return null;
        }
        return null;
    }

    private void setHandshakeData(HandshakeData inHandshakeData)
    {
        try
        {
            mTransport.getHostUpdateManager();
        }
        catch (SetupException se)
        {
            if (inHandshakeData.getMSAddress() != null)
            {
                mTransport.setMSAddress(inHandshakeData.getMSAddress());
            }
            mTransport.setCompatibilityMode(inHandshakeData.isCompatibilityMode());
        }
    }

    public boolean isHandshakeComplete()
    {
        return mIsComplete;
    }

    private boolean mIsComplete = false;
    private TransportManager mTransport;
}

package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.HashSet;

/**
 * ClientHandshakeConductor runs the client end of a Handshake protocol.  
 * The client receives the application version as a byte[], checks it against
 * the compatible versions and replies whether compatibility mode is to be used.
 */
class ClientHandshakeConductor implements HandshakeConductor {
    /**
     * Iteration 0 sends nothing, and iteration 1 answers the received version. Later iterations
     * return null.
     */
    public byte[] handshake(byte[] receivedValue, int iteration)
            throws TransportException {
        switch (iteration) {
        case 0:
            return null;
        case 1:
            /* client receives the app version and returns true/false based
             * on whether its compatibility mode.
             */
            try {
                // The bytes are decoded with the platform default charset. The result must match
                // an entry in the compatible versions exactly.
                String version = new String(receivedValue);
                if (Logger.isInfoEnabled(this)) {
                    Logger.info("received app version:"+version, this);
                }
                // Compatibility mode is used when forced or when the received version is not in
                // the set. For example, an unlisted version gives true.
                HandshakeData data = new HandshakeData(mMSAddress,
                        mForceCompatibilityMode || !mCompatibleVersions.contains(version));
                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
                oos.writeObject(data);
                oos.close();
                return baos.toByteArray();
            } catch (IOException e) {
                throw new TransportException(NetMessageCode.TRNS_CONN_INVALID_HANDSHAKE,
                                             e,
                                             new Object[] { new BigInteger(receivedValue).toString(16)});                
            } finally {
                // The handshake is marked complete after iteration 1 even when serialization
                // fails.
                mIsComplete = true;
            }
        // No fall-through reaches here from case 1, which always returns or throws.
        default:
            return null;
        }
    }

    /** 
     * Constructor takes in a list of compatible versions, and 
     * the address of the MS.
     * @param inCompatibleVersions the versions that are compatible
     * @param inMSAddress the address of the MS
     * @param forceCompatibilityMode whether compatibility mode is always used
     */
    public ClientHandshakeConductor(HashSet inCompatibleVersions, 
                                    RoxAddress inMSAddress,
                                    boolean forceCompatibilityMode) {
        // make a clone of the compatible versions
        mCompatibleVersions = (HashSet)inCompatibleVersions.clone();
        // The address is passed through unchanged and may be null. It is sent to the server inside
        // HandshakeData.
        mMSAddress = inMSAddress;
        mForceCompatibilityMode = forceCompatibilityMode;
    }

    public boolean isHandshakeComplete() {
        return mIsComplete;
    }

    private boolean                   mIsComplete = false;
    private boolean                   mForceCompatibilityMode;
    private HashSet                   mCompatibleVersions;
    private RoxAddress                mMSAddress;
}

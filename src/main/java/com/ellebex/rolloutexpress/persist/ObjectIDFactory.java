package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Creates ObjectIDs from generated unique ID strings.
 */
public abstract class ObjectIDFactory {

    /**
     * These statics are shared by every factory subclass and are set once by init().
     */
    static SecureRandom sRandom;
    /**
     * Starts at 100, so the first id gets counter 101; after that it cycles through 1 to 99999.
     */
    static int sCounter;
    static DecimalFormat sDecimalFormat;
    static String sHost;
    /**
     * Checked both before and inside the lock in generateNewID, so init() runs only once.
     */
    static volatile boolean sInitialized = false;

    /**
     * Generate a unique ID
     *
     * @return ObjectID the new ID
     */
    public ObjectID generateObjectID() {
        // Generate a new ID and use it to create a new object ID instance
        String theIDStr = generateNewID();
        return newInstance(theIDStr);
    }
    
    public ObjectID generateObjectID(String inID){
    	// Uses the given string exactly as is; no host, time, counter or random part is added.
    	return newInstance(inID);
    }    

    /**
     * Create a new instance of the ObjectID class with the specified id
     *
     * @param inID String representation of the ID
     * @return ObjectID new instance
     */
    protected abstract ObjectID newInstance(String inID);

    /**
     * Initialize the shared random generator, counter and host part
     * used to build new IDs.
     */
    private void init() {
        sCounter = 100;
        sDecimalFormat = new DecimalFormat();

        try {
            // The algorithm name depends on the platform. A missing algorithm becomes an unchecked
            // UnsupportedOperationException, which escapes generateObjectID.
            String alg = ( PlatformUtil.isAix() ? "IBMSecureRandom" : "SHA1PRNG" );
            sRandom = SecureRandom.getInstance( alg );
        } catch (NoSuchAlgorithmException e) {
            throw (new UnsupportedOperationException(
                new ROXMessage(Messages.MSG_ERROR_INIT_RANDOM_OBJECTID,
                               e.toString()).toString()));
        }
        // For SecureRandom, setSeed adds to the existing seed rather than replacing it.
        sRandom.setSeed( System.currentTimeMillis() );

        String theHost = null;
        byte[] theAddr = null;
        try {
            InetAddress theLocal = InetAddress.getLocalHost();
            theHost = theLocal.getHostAddress();
            theAddr = theLocal.getAddress();
        } catch (UnknownHostException e) {
            // Warn, we will use a loopback adress to prevent the init from
            // completely failing. This is traditionally bad since the uniqueness
            // of the generating key will be compromised.
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unable to fetch Local address, using 127.0.0.1" +
                    " for objectid creation", e, this);
            }
        }

        // Do the best we can ...
        if(null == theHost) {
            // With this fallback the host part becomes 127000000001.
            theHost = "127.0.0.1";
            theAddr = new byte[] { 127, 0, 0, 1 };
        }
        if (theAddr.length != 4) {
            // An IPv6 address is folded to four bytes, so the host part keeps its 12 digits and
            // the id still fits the VARCHAR(56) id columns.
            byte[] theFolded = new byte[4];
            for (int i = 0; i < theAddr.length; i++) {
                theFolded[i % 4] ^= theAddr[i];
            }
            theAddr = theFolded;
        }

        sHost = null;
        sDecimalFormat.applyPattern("000");

        for (int i = 0; i < theAddr.length; i++) {
            if ( sHost==null )  {
                sHost = sDecimalFormat.format(theAddr[i] & 0xff);
            }
            else {
                sHost += sDecimalFormat.format(theAddr[i] & 0xff);
            }
        }
        // This is reached only when the address yields no bytes at all.
        if (sHost == null) {
            NullPointerException e =
                new NullPointerException(
                    new ROXMessage(
                        Messages.MSG_ERROR_OBJECTID_INIT_HOST,
                        theHost).toString());
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Unable to initialize host address for " +
                    "objectid creation", e, this);
            }
            throw (e);
        }
    }

    /**
     * Generate a new unique ID String to be used in the construction of an object ID.
     *
     * The ID is returned in the form of 4 sections separated by '-':
     * 1. The host address of the system generating the ID, each part padded to
     * 3 digits with the periods elided: i.e. 1.1.1.1 became 001001001001
     * 2. The current system time represented as 13 digit long.
     * 3. A 5 digit counter that is incremented each time a new ID is generated
     * and wraps around after 99999.
     * 4. A 10 digit random number.
     *
     * @return String a unique id represented as a String
     */
    private String generateNewID() {
        if ( !sInitialized ) {
            // The ObjectID class object is the lock for the one-time initialisation. This shares the
            // monitor with any other code that synchronizes on the ObjectID class.
            synchronized (ObjectID.class) {
                if ( !sInitialized ) {
                    init();
                    sInitialized = true;
                }
            } // sync
        } // !sInit

        // Start with the host part of the id representation
        final StringBuffer theID = new StringBuffer(sHost).append("-");

        synchronized (ObjectIDFactory.class) {
            // Append the approximate time of creation to the id representation
            sDecimalFormat.applyPattern("0000000000000");
            // Millisecond time padded to 13 digits.
            theID.append(sDecimalFormat.format(System.currentTimeMillis())).append("-");

            // At 99999 the counter resets to 0 and the increment below makes it 1, so 0 is never used.
            if ( sCounter>=(99999) ) {
                sCounter = 0;
            }

            // Append an incremental counter to the id representation
            sCounter++;
            sDecimalFormat.applyPattern("00000");
            theID.append(sDecimalFormat.format(sCounter)).append("-");

            // now create a random number and stick that on the end
            sDecimalFormat.applyPattern("0000000000");
            // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, which always fits in the 10-digit
            // pattern.
            theID.append(sDecimalFormat.format(sRandom.nextInt(Integer.MAX_VALUE)));
        }

        return theID.toString();
    } // generateNewId()

    /**
     * Allow a derived ObjectIDFactory implementation to register any
     * additional cached values.
     *
     * @param inClassMap The ClassMap for the given persistent class
     *
     * @param inObjectCache The ObjectCache to register the cached
     * value with.
     */
    public void registerCaches(ClassMap inClassMap, ObjectCache inObjectCache) {
        // We don't care, we do nothing here, so just allow subclasses to do what
        // they may
    }

}

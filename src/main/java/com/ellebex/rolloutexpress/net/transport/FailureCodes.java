package com.ellebex.rolloutexpress.net.transport;

/**
 * Interface that defines the complete list of failure code's 
 * and their associated error strings.  These fault codes appear
 * in the TransportMessage, when delivering those messages 
 * in error to ProtocolManager.
*/
public interface FailureCodes {

    /**
     * Each code is the index of its text in FAULT_CODE_STRINGS; for example, 4 maps to "Connection
     * Failure". A new code needs its string at the same position.
     */
    byte CODE_NO_ROUTE = 1;
    byte CODE_NO_PROTOCOL = 2;
    byte CODE_PROTOCOL_REJECT = 3;
    byte CODE_CONNECTION_FAILURE = 4;
    byte CODE_TRANSPORT_FAILURE = 5;
    byte CODE_EXCEEDED_TTL = 6;
    byte CODE_UNSUPPORTED_VERSION = 7;
    /**
     * Highest code. The array holds nine entries, with a placeholder at index 0.
     */
    byte CODE_UNEXPECTED_ERROR = 8;
    
    /**
     * These are tagged to the Fault Code's to form Complete fault string
    */
    String FAULT_CODE_STRINGS[] = {
                    "null", "No Route", "No Protocol",
                    "Protocol Reject", "Connection Failure", "Transport Failure",
                    "TTL Expired", "Unsupported Packet Version", "Unexpected error"
    };
}

package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

 /**
  * PingResult is the object that is result of the ping.  This object can be 
  * serialized over RPC and has the results of the ping process.
  * <p>
  * If the ping was a success, the success attribute will be true.  In the 
  * case of failure, the success attribute will be false.
 */
public final class PingResult implements RPCSerializable, FailureCodes{

    private RoxAddress destinationId;
    private long millisecsTaken;
    private boolean success;
    private byte failCode;
    private String failString;
    private byte ttl;
    
    /**
     * Success result: failCode stays 0 and failString stays null. The time stays 0 until
     * setTimeTaken is called.
     */
    PingResult(RoxAddress destId, byte ttl) {
        this.destinationId = destId;
        this.ttl = ttl;
        this.success = true;
    }
    
    
    /**
     * Failure result; failCode is expected to be one of the FailureCodes values.
     */
    PingResult(RoxAddress destId, byte failCode, String failString, byte ttl) {
        this.destinationId = destId;
        this.failCode = failCode;
        this.failString = failString;
        this.ttl = ttl;
        this.success = false;
    }
    
    
    void setTimeTaken(long tTaken) {
        this.millisecsTaken = tTaken;
    }
    
    /**
     * Returns the RoxAddresss of the destination for which
     * this is the result of the ping
     *
     * @returns RoxAddress of the destination node which
     * was pinged
    */
    public RoxAddress getDestinationId() {
        return destinationId;
    }
    
    
    /**
     * The time taken for the ping to complete.
     *
     * @returns The time taken to complete the ping in millisec
    */
    public long timeTakenMillis() {
        return (millisecsTaken);
    }
    
    
    /**
     * Returns whether the ping was successful to the destination
     * node or not
     *
     * @returns True if success, False otherwise
    */
    public boolean isSuccess() {
        return success;
    }
    
    /**
     * Returns the fault number when not success
     *
     * @returns fault Code
    */
    public byte failureCode() {
        return failCode;
    }
    
    /**
     * Returns the fault code string
    */
    public String failureCodeString() {
        return(TransportControlMessage.getCodeString(failCode));
    }
    
    /**
     * Returns the fault string when not success
     *
     * @returns fault String
    */
    public String failureString() {
        return failString;
    }
    
    public byte getTTL() {
        return ttl;
    }
    
    /**
     * Only a TTL-exceeded failure becomes a success. failCode and failString are kept, so
     * failureCode still returns 6.
     */
    void hideTTLFailure() {
        if((success == false) && (failCode == CODE_EXCEEDED_TTL))
            success = true;
    }
    
    /**
     * @see java.lang.Object#toString
    */
    public String toString() {
        // A success prints no failure fields, even after hideTTLFailure.
        return(getClass().getName() + ":dest:" + destinationId + ":" + 
                        (success?":success:":
                        (":failCode:" + failureCodeString() +
                         ":failString:" + failString)) +
                        ":ttl:" + ttl + ":time:" + millisecsTaken);

    }

    private PingResult(){};
}

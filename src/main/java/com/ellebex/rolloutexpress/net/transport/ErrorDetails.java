package com.ellebex.rolloutexpress.net.transport;

/**
 * This class encapsulates the error occured in delivering a message:
 * the fault code, the fault string and the node that generated the fault.
*/
public final class ErrorDetails implements FailureCodes{

    private byte faultCode;
    private String faultString;
    private RoxAddress faultNode;
        
    /**
     * Package-private, so only transport code builds these. There are no setters, so the fields
     * never change after construction.
     */
    ErrorDetails(byte faultCode, String faultString, RoxAddress faultNode){
        this.faultCode = faultCode;
        this.faultString = faultString;
        this.faultNode = faultNode;        
    }
    
    /**
     * Returns the fault code set for this fault
    */
    public byte getFaultCode() {
        return faultCode;
    }
    
    /**
     * Returns the description of the fault code,
     * such as 'No Route' or 'No Protocol'
    */
    public String getFaultCodeString() {
        return(TransportControlMessage.getCodeString(faultCode));
    }
    
    /**
     * Gets the fault string attached for this fault
    */
    public String getFaultString(){
        return faultString;
    }
    
    /**
     * Gets the RoxAddresss of the client node that generated this fault
    */
    public RoxAddress getFaultNode() {
        return faultNode;
    }
    
    public String toString() {
        return("Error Details:" + getFaultString() + ":" + 
               getFaultCodeString() + "@" + getFaultNode());
    }
}

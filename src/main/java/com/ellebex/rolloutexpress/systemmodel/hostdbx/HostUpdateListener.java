/*
 * Declares callbacks for host add, delete and update, each paired as a validate step that may
 * refuse with UpdateNotAcceptedException and a notification that may report
 * UpdateIncompleteException.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

public interface HostUpdateListener {
    public void validateHostAdded(Host host) throws UpdateNotAcceptedException;
    
    public void hostAdded(Host host) throws UpdateIncompleteException;
    
    public void validateHostDeleted(Host host) throws UpdateNotAcceptedException;
    
    public void hostDeleted(Host host) throws UpdateIncompleteException;
    
    /**
     * The update pair receives both the old and the new Host, so an implementation can compare
     * them.
     */
    public void validateHostUpdated(Host oldHost, Host newHost) throws UpdateNotAcceptedException;
    
    public void hostUpdated(Host oldHost, Host newHost) throws UpdateIncompleteException;
}

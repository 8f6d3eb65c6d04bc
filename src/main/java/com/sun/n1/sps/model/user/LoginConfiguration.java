package com.sun.n1.sps.model.user;

/**
 * An interface to a login configuration. A login configuration consists of a validation protocol
 * (local, LDAP, NIS, etc) and certain parameters required by that protocol.
 */
public interface LoginConfiguration {

    /**
     * The name is the only way this interface identifies a configuration.
     */
    public String getName();

    //the system includes an internal naming service
    public boolean includesInternal();

}

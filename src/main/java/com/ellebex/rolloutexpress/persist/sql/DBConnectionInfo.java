/*
 * Holds the five settings for reaching a database: host, port, instance name, user and password.
 * They are stored as given, with no checks, and read back only through getters. Database builds
 * its JDBC URL from the host, port and instance name.
 */
package com.ellebex.rolloutexpress.persist.sql;

public class DBConnectionInfo {
    private String mHostname;
    /**
     * Used as is in the URL, with no range check.
     */
    private int mPort;
    private String mInstanceName;
    private String mUser;
    private String mPassword;


    public DBConnectionInfo(String inHostname, int inPort, String inInstanceName, String inUser, String inPassword) {
        mHostname = inHostname;
        mPort = inPort;
        mInstanceName = inInstanceName;
        mUser = inUser;
        mPassword = inPassword;
    }

    public String toString() {
        return "Hostname: "
             + mHostname
             + " port: "
             + mPort
             + " instanceName "
             + mInstanceName
             + " user: "
             + mUser
             + " password: "
             + mPassword;
    }

    public String getHostName() {
        return mHostname;
    }

    public int getPort() {
        return mPort;
    }

    public String getInstanceName() {
        return mInstanceName;
    }

    public String getUsername() {
        return mUser;
    }
    public String getPassword() {
        return mPassword;
    }

}

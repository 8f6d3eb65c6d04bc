package com.sun.n1.sps.client;

import com.sun.n1.sps.model.user.SessionID;
import com.sun.n1.sps.model.util.ClientException;
import com.sun.n1.util.collections.TypedList;
import com.sun.n1.util.collections.TypedSet;

import java.io.OutputStream;
import java.util.Map;

/**
 * Callers reach the CLI implementation only through this interface. CommandManagerBuilder.build()
 * loads the implementation class from the CLI installation and casts it to this type, so every
 * method here must match what that class provides. Once close() has logged out, the same object
 * can be used again only after clearSession().
 */
public interface CommandManager {
    /**
     * @return <code>Object</code>
     * @param inCommand - the fully-qualified name of a CLI command class
     * @param inParams -  a map containing key/value pairs for the command parameters, the value must be a String or null
     */
    Object execute (String inCommand, java.util.Map inParams) throws ClientException;

    /**
     * @return <code>Object</code>
     * @param inToConvert The String to convert
     * @param inToConvertType The java.lang.Class of the target type
     */
    Object convert(String inToConvert, Class inToConvertType) throws ClientException;

    /**
     * 
     * @param elementClass the java.lang.Class of the type of elements in the list
     * @return an empty <code>TypedList</code>
     * @throws ClientException
     */
    TypedList createEmptyList(Class elementClass) throws ClientException;

    /**
     * 
     * @param elementClass the java.lang.Class of the type of elements in the set
     * @return an empty <code>TypedSet</code>
     * @throws ClientException
     */
    TypedSet createEmptySet(Class elementClass) throws ClientException;

    /**
     * Returns current session id of the CommandManager 
     */
    com.sun.n1.sps.model.user.SessionID getSessionID() throws ClientException;

    /**
     * Sets a session id to the CommandManager 
     */
    void setSessionID(com.sun.n1.sps.model.user.SessionID inSessionID) throws ClientException;
   
    /**
     * Call this method before reusing the CommandManager object in order to login again. 
     */
    void clearSession() throws ClientException;

    /**
     * 
     * @param out the new output stream.
     */
    void setLocalOutputStream(java.io.OutputStream out);

    /**
     * 
     * @return the version
     */
    String getVersionString();

    /**
     * Closes the current session with the manager. This is similar to the
     * clearSession() method except this call includes logging out on the server.
     * Use the clearSession() method to log back in again.
     *
     * Typical usage:
     *      CommandManagerBuilder cmb = new CommandManagerBuilder();
     *      ...
     *      CommandManager cm = cmb.build();
     *      try {
     *          // use cm 
     *      } finally {
     *          cm.close();
     *      }
     *
     * @throws ClientException
     */
     public void close() throws ClientException;
}

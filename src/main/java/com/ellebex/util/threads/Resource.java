package com.ellebex.util.threads;

/**
 * Objects implementing this interface can be managed
 * by the threads framework.
 * 
 *
 */
public interface Resource
{
    /**
     * Acquires the resource.
     *
     * @return  An object, can be null just ignored, used to return the object
     * acquired and used in release().
     *
     * @exception   Exception Exception forwarding in intended design of 
     * acquisition of the resource.
     */
    public Object acquire()
        throws Exception;

    /**
     * Release a resource that we had control of.
     *
     * @param   anO An object, used to return the object acquired ([the return
     * of the aquire() method]), and just ignored.
     *
     * @exception   Exception Exception forwarding in intended design of 
     * release of the resource.
     */
    public void release(Object anO)
        throws Exception;

}

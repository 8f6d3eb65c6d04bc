package com.ellebex.rolloutexpress.resource.exception;

/**
 * Thrown when the lock method of a resource is called on a non-lockable
 * resource.
 *
 *
 */
public class ResourceNotLockableException extends ResourceException {

    /**
     * Creates a new <code>ResourceNotLockableException</code> instance.
     */
    public ResourceNotLockableException() {
        super();
    }

    /**
     * Creates a new <code>ResourceNotLockableException</code> instance.
     *
     * @param inMsg
     */
    public ResourceNotLockableException(String inMsg) {
        super(inMsg);
    }

    /**
     * Creates a new <code>ResourceNotLockableException</code> instance.
     *
     * @param msg
     * @param t
     */
    public ResourceNotLockableException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * Creates a new <code>ResourceNotLockableException</code> instance.
     *
     * @param inMsg
     * @param inArguments
     */
    public ResourceNotLockableException(String inMsg, Object[] inArguments) {
        super(inMsg, inArguments);
    }

    /**
     * Creates a new <code>ResourceNotLockableException</code> instance.
     *
     * @param msg
     * @param t
     * @param inArguments
     */
    public ResourceNotLockableException(String msg, Throwable t, Object[] inArguments) {
        super(msg, t, inArguments);
    }

}// ResourceNotLockableException

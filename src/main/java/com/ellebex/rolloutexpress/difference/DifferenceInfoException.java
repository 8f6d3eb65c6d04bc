package com.ellebex.rolloutexpress.difference;

/**
 * DifferenceInfoException is thrown when there is a problem fetching
 * information about a difference.
 */
public class DifferenceInfoException
    extends DifferenceException {

    /**
     * Creates new DifferenceInfoException.
     */
    public DifferenceInfoException() {}


    /**
     * Creates new DifferenceInfoException with the specified
     * message.
     * @param msg message describing the problem.
     */
    public DifferenceInfoException(String msg) {
        // Mirrors each DifferenceException constructor one for one, so callers can catch it as a
        // DifferenceException.
        super(msg);
    }


    /**
     * Creates new DifferenceInfoException with the specified
     * message and cause.
     * @param msg message describing the problem.
     * @param cause cause of the exception.
     */
    public DifferenceInfoException(String msg, Throwable cause) {
        super(msg, cause);
    }


    /**
     * Creates new DifferenceInfoException with the specified
     * message.
     * @param msg message describing the problem.
     * @param keys messages keys.
     */
    public DifferenceInfoException(String msg, Object[] keys) {
        super(msg, keys);
    }


    /**
     * Creates new DifferenceInfoException with the specified
     * message.
     * @param msg message describing the problem.
     * @param cause cause of the exception.
     * @param keys messages keys.
     */
    public DifferenceInfoException(String msg, Throwable cause, Object[] keys) {
        super(msg, cause, keys);
    }

}

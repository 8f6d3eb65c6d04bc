/*
 * Checked exception that carries a message and the underlying cause.
 */
package com.ellebex.util.proxy;

public class MethodInaccessibleException extends Exception
{
    MethodInaccessibleException(String inMsg, Throwable inCause)
    {
        super(inMsg, inCause);
    }
}

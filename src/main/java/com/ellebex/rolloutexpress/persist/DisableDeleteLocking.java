/*
 * Single-method callback whose run returns any object or throws any exception.
 */
package com.ellebex.rolloutexpress.persist;

public interface DisableDeleteLocking
{
    public Object run() throws Exception;
}

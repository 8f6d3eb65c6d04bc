/*
 * Checked exception that carries the failing exception as its cause.
 */
package com.sun.n1.sps.resource;

public class ResourceException extends Exception
{
	public ResourceException(Exception exception)
	{
		super(exception);
	}
}

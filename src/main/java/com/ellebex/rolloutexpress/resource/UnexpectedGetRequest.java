package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * Client's should never ask a resource server for permission to get a resource
 * that neither is serving or has already served.
 **/
public class UnexpectedGetRequest extends ResourceException 
{
        private UnexpectedGetRequest() {}
        
	/**
	 * The message key and arguments are passed unchanged to ResourceException.
	 */
	public UnexpectedGetRequest(String inMsg, Object[] inArguments)
	{
		super(inMsg, inArguments);
	}
}

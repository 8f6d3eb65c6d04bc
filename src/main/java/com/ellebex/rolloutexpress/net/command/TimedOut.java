/*
 * Signals that a protocol operation ran out of time. Each constructor passes its message code,
 * along with the optional arguments or nested cause, straight to ProtocolException.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * Indicates that a protocol operation timed out.
 */
public class TimedOut extends ProtocolException
{
    TimedOut( NetMessageCode inMessage )
    {
        super( inMessage );
    }

    TimedOut( NetMessageCode inMessage, Object[] args )
	{
		super( inMessage, args );
	}

    TimedOut( NetMessageCode inMessage, Throwable nested )
    {
        super( inMessage, nested );
    }
}

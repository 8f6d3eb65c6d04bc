/*
 * A CommandException whose message is always built from the app.fix_inconsistency key through
 * ROXMessage.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

public class InconsistencyFixException extends CommandException
{
    /**
     * Message key for this exception.
     */
    public  static final String MSG_FIX_INCONSISTENCY = 
												       "app.fix_inconsistency";
    
    /**
     * Constructor
     */
    public InconsistencyFixException()
    {
	// The constructor takes no arguments, so every instance carries that same message.
	super(new ROXMessage(MSG_FIX_INCONSISTENCY));
    }

}

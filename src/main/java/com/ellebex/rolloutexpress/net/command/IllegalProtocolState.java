/*
 * Reports a call made in the wrong protocol state; it carries only a message code.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public
class IllegalProtocolState extends ProtocolException {

    public IllegalProtocolState(NetMessageCode inMessage) {
        super(inMessage);
    }
}

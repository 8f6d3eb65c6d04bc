/*
 * FileTransferException subtype built from a single NetMessageCode, constructible only within this
 * package.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public class IllegalId extends FileTransferException {

    IllegalId(NetMessageCode msg) { super(msg); }
}

package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * This interface extends the FileMoverInterface to add methods required
 * for the MS to upstream calls into the CLI.
 */
interface CLIFileMoverInterface extends FileMoverInterface,
        RPCInterface,
        AcceptsUpstreamInvocations {
}

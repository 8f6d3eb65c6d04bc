package com.sun.n1.sps.plugin.browse;

import com.sun.n1.sps.plugin.AgentContext;

/**
 * Factory used to instantiate Browser instances.
 */
public interface BrowserFactory {
  /**
   * Builds a Browser from the browse context and agent context.
   */
  public Browser getBrowser (BrowserContext context, AgentContext inAgentContext)
    throws BrowserException   ;
}

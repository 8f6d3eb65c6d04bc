/*
 * Test each ListAuthorizer allow or deny list entry applies to commands.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.CommandWrapper;

public interface ListAuthorizerClause
{
  public boolean matches(CommandWrapper wrapped);
}

package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * This is the exception thrown by the batch resource parser
 * (package local, never throw out of package)
 * Most all other exceptions are wrapped in ResourceExceptions.
 */
class ResourceLineParseException extends ResourceException {
  /**
   * inMsg is a message key such as "rsrc.msg0224", resolved by ResourceException.
   */
  ResourceLineParseException(String inMsg) {
    super(inMsg);
  }


  ResourceLineParseException(String inMsg, Throwable t) {
    super(inMsg, t);
  }


  ResourceLineParseException(String inMsg, Object[] inArguments) {
    super(inMsg, inArguments);
  }


  ResourceLineParseException(String inMsg, Throwable t, Object[] inArguments) {
    super(inMsg, t, inArguments);
  }
}

package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Thrown if a query for an event is empty
 *
 */
public class EmptyQueryException extends CommandException
{
   /**
    * Constructor
    */
   public EmptyQueryException()
   {
      // All three constructors pass straight to CommandException, so this class adds only its
      // type.
      super();
   }

   /**
    * Constructor
    * @param message
    */
   public EmptyQueryException(String message)
   {
      super(message);
   }

   /**
    * Constructor
    * @param message the message (key) for this message
    * @param inArguments to be substituted into the message.
    */
   public EmptyQueryException(String message, Object[] inArguments)
   {
      super(message, inArguments);
   }
}

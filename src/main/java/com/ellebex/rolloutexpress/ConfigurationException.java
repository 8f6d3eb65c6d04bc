package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Thrown when a subsystem cannot start or work; Agent also uses it to wrap
 * UnsupportedSubsystemException and RPCException during startup. The String forms take literal
 * text; the ROXMessage forms take a message object. Every constructor passes its arguments
 * straight to EllebexException.
 */
public class ConfigurationException
  extends EllebexException {

  // ---- Public Constructors -----------------------------------------------

  /**
   * Constructor that takes a message literally.
   *
   * @param  inMessage          The message
   */
  public ConfigurationException(String inMessage) {
    super(inMessage);
  }
  
  /**
   * Constructor that takes a message literally and arguments.
   *
   * @param  inMessage          The message
   * @param  inArguments        The arguments, replacing tokens in the message
   */
  public ConfigurationException(String inMessage, Object [] inArguments) {
    super(inMessage, inArguments);
  }

  /**
   * Constructor that takes a message literally and a nested exception.
   *
   * @param  inMessage          The message
   * @param  nested             Nested exception.
   */
  public ConfigurationException(String inMessage, Throwable nested) {
    super(inMessage, nested);
  }
  
 /**
   * Constructor that takes a message literally, a nested exception and arguments.
   *
   * @param  inMessage          The message
   * @param  nested             Nested exception.
   * @param  args               The arguments, replacing tokens in the message
   */
  public ConfigurationException(String inMessage, Throwable nested, Object [] args) {
    super(inMessage, nested, args);
  }

  /**
   * Constructor that takes a {@link ROXMessage} object.
   *
   * @param  inMessage       The message
   */
  public ConfigurationException(ROXMessage inMessage,
                                Throwable inNestedException,
                                int inWrappingMode) {
    // inWrappingMode is handed to EllebexException as given.
    super(inMessage, inNestedException, inWrappingMode);
  }
  

  /**
   * Constructor that takes a {@link ROXMessage} object.
   *
   * @param  inMessage       The message
   */
  public ConfigurationException(ROXMessage inMessage,
                                Throwable inNestedException) {
    super(inMessage, inNestedException);
  }

  /**
   * Constructor that takes a {@link ROXMessage} object.
   *
   * @param  inMessage       The message
   */
  public ConfigurationException(ROXMessage inMessage) {
    super(inMessage);
  }
  
  /**
   * Constructor that just takes a nested exception.
   *
   * @param  inNestedException  Nested exception.
   */
  public ConfigurationException(Throwable inNestedException) {
    // Carries no message of its own, only the nested exception.
    super(inNestedException);
  }
}

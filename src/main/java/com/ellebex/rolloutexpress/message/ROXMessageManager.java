package com.ellebex.rolloutexpress.message;

import com.ellebex.util.message.MessageManager;
import com.ellebex.util.message.PortableMessage;

/**
 * This class centrally manages the assignment of messages to
 * their token keys.
 */

public class ROXMessageManager
  extends MessageManager
{

  /**
   * Constructs an empry ROXMessage
   *
   * @param inKeyName Token key for the message
   */
  public static PortableMessage message(String inKeyName)
  {
    // The message gets type SYSTEM_ERROR and severity ERROR, the ROXMessage defaults.
    return new ROXMessage(inKeyName);
  }

  /**
   * Constructs an ROXMessage with the given argument list to be used
   * to fill in message string items.
   *
   * @param inKeyName Token key for the message
   * @param inArguments Array of objects that are used to fill in
   * message string parameters.
   */
  public static PortableMessage message(String inKeyName,
                                        Object[] inArguments)
  {
    // Same defaults as above. The arguments array is handed to ROXMessage as is.
    return new ROXMessage(inKeyName, inArguments);
  }

}

package com.ellebex.rolloutexpress.message;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.message.PortableMessage;

import java.util.Locale;

/**
 * A Message (message + arguments) that can easily be passed across the
 * wire.
 */

public class ROXMessage
  extends PortableMessage
  implements RPCSerializable
{

  /**
   * The message type which indicates that the severity of this message is
   * validation.
   */
  public final static int VALIDATION_ERROR  = 2000;

  /**
   * The message type which indicates that the severity of this message is
   * system.
   */
  public final static int SYSTEM_ERROR  = 3000;

  /**
   * The type keeps SYSTEM_ERROR only if a constructor never sets it, as with the private
   * no-argument constructor.
   */
  private int mMessageType = SYSTEM_ERROR;

  /**
   * The severity of the message.
   */
  private Severity mSeverity = Severity.ERROR;

  /**
   * Construct with the given token key and arguments values.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   * @param inArguments The arguments, in array form.
   */
  public ROXMessage(String inTokenKey, Object[] inArguments, int inMessageType)
  {
    // The type is stored unchecked, so any int is accepted, not only VALIDATION_ERROR or
    // SYSTEM_ERROR. The severity keeps its ERROR default.
    super(inTokenKey, inArguments);
    mMessageType = inMessageType;
  }

    /**
     * Construct with the given token key and arguments values.
     *
     * @param inTokenKey The l10n token key value to use for this message.
     * @param inArguments The arguments, in array form.
     */
    public ROXMessage(String inTokenKey, Object[] inArguments, int inMessageType, Severity inSeverity)
    {
        // Here both the type and the severity come from the caller. A null inSeverity is stored as
        // given.
        super(inTokenKey, inArguments);
        mMessageType = inMessageType;
        mSeverity = inSeverity;
    }


  /**
   * Construct with the given token key and arguments values.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   * @param inArguments The arguments, in array form.
   */
  public ROXMessage(String inTokenKey, Object[] inArguments)
  {
    // Uses SYSTEM_ERROR as the type. The severity stays ERROR.
    this(inTokenKey, inArguments,SYSTEM_ERROR);
  }

    public ROXMessage(String inTokenKey, Object[] inArguments, Severity inSeverity)
    {
        // Chaining fixes the type at SYSTEM_ERROR. The severity is overwritten only after that.
        this(inTokenKey, inArguments);
        mSeverity = inSeverity;
    }

  /**
   * Construct with the just the token key.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   */
  public ROXMessage(String inTokenKey, int inMessageType)
  {
    // There are no arguments and the severity stays ERROR.
    super(inTokenKey);
    mMessageType = inMessageType;
  }

  /**
   * Construct with the just the token key.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   */
  public ROXMessage(String inTokenKey)
  {
    this(inTokenKey,SYSTEM_ERROR);
  }

  /**
   * Construct with the given token key and a single message argument.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   * @param arg1 The first argument to use for substitution into the message.
   */
  public ROXMessage(String inTokenKey,
                    String arg1)
  {
    // Wraps the argument in a one-element array. A null arg becomes a null element, never a null
    // array.
    this(inTokenKey, new String[] {arg1});
  }

  /**
   * Construct with the given token key and two message arguments.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   * @param arg1 The first argument to use for substitution into the message.
   * @param arg2 The second argument to use for substitution into the message.
   */
  public ROXMessage(String inTokenKey,
                    String arg1,
                    String arg2)
  {
    this(inTokenKey, new String[] {arg1, arg2});
  }

  /**
   * Construct with the given token key and three message arguments.
   *
   * @param inTokenKey The l10n token key value to use for this message.
   * @param arg1 The first argument to use for substitution into the message.
   * @param arg2 The second argument to use for substitution into the message.
   * @param arg3 The third argument to use for substitution into the message.
   */
  public ROXMessage(String inTokenKey,
                    String arg1,
                    String arg2,
                    String arg3)
  {
    this(inTokenKey, new String[] {arg1, arg2, arg3});
  }

  /**
   * Disallow creation without parameters.
   */
  private ROXMessage()
  {
  }

  /**
   * Gets the type of this message. Normally either SYSTEM_ERROR, or VALIDATION_ERROR.
   */
  public int getMessageType()
  {
    return mMessageType;
  }

  /**
   * Gets the String for this message, in the systems default locale.
   *
   * @return the l10n message
   */
  public String getMessageString()
  {
    // Null selects the locale-less overload inside getMessageString(Locale).
    return getMessageString(null);
  }

  /**
   * This is ERROR unless a constructor taking a Severity supplied another value, which may be
   * null.
   */
  public Severity getSeverity()
  {
    return mSeverity;
  }

  /**
   * Gets the String for this message, in the specified locale.
   *
   * @param inLocale The locale for this message.
   * @return the l10n message
   */
  public String getMessageString(Locale  inLocale)
  {
    // This initial value is always replaced by one of the two branches.
    String outMessage = "";

    if(inLocale == null)
    {
      outMessage = ROXMessageManager.messageAsString(this);
    }
    else
    {
      outMessage = ROXMessageManager.messageAsString(this, inLocale);
    }

    return outMessage;
  }

  /**
   * Gets the String for this message, in the systems default locale.
   * Essentially, it is always the same as calling getMessageString.
   *
   * @return the l10n message
   */
  public String toString()
  {
    // Lets string concatenation and logging show the localized text instead of an object identity.
    return getMessageString();
  }

}

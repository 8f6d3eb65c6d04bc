package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.util.mail.Email;
import com.ellebex.util.string.StringUtil;

import javax.mail.internet.AddressException;

/**
 * Defines the attributes associated with an action for a rule.
 */
public class ActionMetaData extends MetaDataBase
{

	// Thrown when the action type of a rule is not supported
	private static final String MSG_INVALID_ACTION_TYPE = "event.rule.action.INVALID_ACTION_TYPE";
	
	/** Message: "Invalid email address specified for action." */
	private static final String MSG_INVALID_EMAIL_ADDRESS =
		"event.rule.action.INVALID_EMAIL_ADDRESS";

	private ActionID mActionID;
	
	/**
	 * This should be set to ActionMetaData.EMAIL_ACTION_TYPE, is case sensitive, must be non-null.
	 */
	public static final String EMAIL_ACTION_TYPE = "EMAIL";
	/**
	 * Checked by validate against EMAIL_ACTION_TYPE, and used by ActionFactoryRegistry to pick the
	 * factory.
	 */
	private String mActionType; // required, specify one of the *_ACTION_TYPE constants from this class.

	//=========================
	// EMAIL_ACTION_TYPE ONLY
	//=========================
	/**
	 * The type of address is an internet address.
	 *
	 * This is required for all EMAIL_ACTION types
	 */
	public static final int MAX_EMAIL_LENGTH = 1024;
	/**
	 * Required for EMAIL actions; validate limits it to MAX_EMAIL_LENGTH characters.
	 */
	private String mEmailAddress;

	public ActionID getActionID()
	{
		return mActionID;
	}

	public void setActionID(ActionID id)
	{
		mActionID = id;
	}

	public String getActionType()
	{
		return mActionType;
	}

	public void setActionType(String type)
	{
		mActionType = type;
	}

	public String getEmailAddress()
	{
		return mEmailAddress;
	}

	public void setEmailAddress(String address)
	{
		mEmailAddress = address;
	}

	/**
	 * Validate all of the fields in this object.  If there is a problem with any of the 
	 * parameters then throw an exception.
	 * @throws RuleException
	 */
	public void validate() throws RuleException
	{
		{
			// Check the type of action, throw invalid if not set properly.
			String actionType = getActionType();
			// Only "EMAIL" is accepted, and the match is case sensitive, so "email" is rejected.
			if (!EMAIL_ACTION_TYPE.equals(actionType))
			{
				throw new RuleException(MSG_INVALID_ACTION_TYPE);
			}
		}

		String emailAddr = getEmailAddress();
		// Empty addresses and addresses over 1024 characters are rejected before parsing. Exactly
		// 1024 characters passes this check.
		if (StringUtil.isEmpty(emailAddr) || emailAddr.length() > MAX_EMAIL_LENGTH)
		{
			throw new RuleException(MSG_INVALID_EMAIL_ADDRESS);
		}
		try
		{
			// Checks syntax only; the parsed address is thrown away.
			Email.parseInternetAddress(emailAddr);
		}
		catch (AddressException e)
		{
			throw new RuleException(MSG_INVALID_EMAIL_ADDRESS, e);
		}
	}

	/**
	 * Tests for equality.  If ignoreID is true, the ActionID is NOT compared.
	 * @param other java.lang.Object
	 * @param ignoreID boolean
	 * @return boolean
	 */
	public boolean equals(Object other, boolean ignoreID)
	{
		if (other == null || !(other instanceof ActionMetaData))
		{
			return false;
		}

		ActionMetaData otherAction = (ActionMetaData) other;

		// With ignoreID true, two entries with the same type and address are equal even if their
		// IDs differ.
		return (
			(ignoreID || equals(getActionID(), otherAction.getActionID()))
				&& equals(getActionType(), otherAction.getActionType())
				&& equals(getEmailAddress(), otherAction.getEmailAddress()));
	}

	public int hashCode()
	{
		// Always includes the ID, so entries that are equal with ignoreID true can still hash
		// differently.
		return hashCode(getActionID())
			+ hashCode(getActionType())
			+ hashCode(getEmailAddress());
	}

	/**
	 * Writes each field on its own line, indented two spaces past prefix. Null fields print as
	 * "null".
	 */
	public void toStringBuffer(StringBuffer buf, String prefix)
	{
		buf.append(prefix);
		buf.append("ActionMetaData{\n");

		String newPrefix = prefix + "  ";

		buf.append(newPrefix);
		buf.append("actionID=");
		buf.append(getActionID());
		buf.append("\n");

		buf.append(newPrefix);
		buf.append("actionType=");
		buf.append(getActionType());
		buf.append("\n");

		buf.append(newPrefix);
		buf.append("emailAddress=");
		buf.append(getEmailAddress());
		buf.append("\n");

		buf.append(prefix);
		buf.append("}\n");
	}

}

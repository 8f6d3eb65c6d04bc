package com.ellebex.rolloutexpress.systemmodel;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import org.xml.sax.SAXParseException;

/**
 * Exception for errors while parsing system model data.
 */
public class SystemModelParseException extends PersistenceManagerException
{
    /** The message code suffix for PARSE_ERROR messages */
    private static final String MSG_PARSE_ERROR = "PARSE_ERROR";

    /** The message code suffix for LOCATED_PARSE_ERROR messages */
    private static final String MSG_LOCATED_PARSE_ERROR = "LOCATED_PARSE_ERROR";


    /**
     * <code>SystemModelParseException</code> constructor for cause exception
     * which has nothing nested.
     *
     * @param inMessage the <code>ROXMessage</code> associated with this exception.
     */
    public SystemModelParseException(ROXMessage inMessage)
    {
        super(inMessage);
    }


    /**
     * <code>SystemModelParseException</code> constructor
     * which has nested exception.
     *
     * @param inMessage the <code>ROXMessage</code> associated with this exception.
     * @param inNestedException the exception causing this exception
     */
    public SystemModelParseException(ROXMessage inMessage, Throwable inNestedException)
    {
        super(inMessage, inNestedException);
    }


    /**
     * <code>SystemModelParseException</code> constructor
     *
     * @param inNestedException the exception causing this exception
     * @param inCodePrefix the message code prefix to use, which is an entity
     *                     type specifier
     */
    public SystemModelParseException(Exception inNestedException,
                                     String inCodePrefix)
    {
        // The nested exception is not passed up as the cause. It survives only as message
        // arguments, and for a SAXParseException only its text, line and column are kept.
        this(getMessage(inNestedException,inCodePrefix));
    }


    /**
     * Gets a ROXMessage based on a nested exception and an entity specifier
     */
    public static ROXMessage getMessage(Exception inNestedException,
                                        String inCodePrefix)
    {
        String theCode;
        Object[] theArgs;
        int theSeverity;

        if (inNestedException instanceof SAXParseException)
        {
            // The prefix is joined with no separator: for example "FOO_" gives
            // "FOO_LOCATED_PARSE_ERROR".
            theCode = inCodePrefix + MSG_LOCATED_PARSE_ERROR;
            SAXParseException e = (SAXParseException)inNestedException;
            // The argument order is message, line, column, which the message for this code has to
            // match. SAX reports -1 for a line or column it does not know.
            theArgs = new Object[] { e.getMessage(),
                                     new Integer(e.getLineNumber()),
                                     new Integer(e.getColumnNumber()) };
            // Located errors get severity VALIDATION_ERROR and all others get SYSTEM_ERROR.
            theSeverity = ROXMessage.VALIDATION_ERROR;
        }
        else
        {
            theCode = inCodePrefix + MSG_PARSE_ERROR;
            // Any other exception is passed whole as the single argument.
            theArgs = new Object[] { inNestedException };
            theSeverity = ROXMessage.SYSTEM_ERROR;
        }

        return (new ROXMessage(theCode,theArgs,theSeverity));
    }
}

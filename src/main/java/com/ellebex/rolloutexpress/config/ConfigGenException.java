/*
 * Builds the exceptions thrown while generating configuration, each from a fixed message code plus
 * optional text arguments and an optional cause. The public and package-private static factories
 * name a situation and pass its code and details to private helpers of two kinds. System-error
 * helpers build a plain ROXMessage, while validation-error helpers also pass
 * ROXMessage.VALIDATION_ERROR. A cause is kept only where a factory is given one, and the
 * code-plus-argument-plus-cause helper goes through the wrapping-mode constructor instead.
 */
package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.message.MessageManager;

import java.io.IOException;

/**
* <code>ConfigGenException</code> is thrown when an error occurs during
* a configuration generation operation.
*
* @see Messages
*/
public class ConfigGenException extends CommandException
    implements Messages
{
    /**
     * Leaves message and cause to whatever CommandException's no-argument constructor sets, and
     * only subclasses and this package can call it.
     */
    protected ConfigGenException() { }


    /**
     * Used by the system helper that takes only a cause and by the validation helper that keeps a
     * detail exception.
     */
    public ConfigGenException(ROXMessage msg, Throwable t)
    {
        super(msg, t);
    }


    /**
     * wrappingMode is passed on to CommandException. The factory that takes an argument and a
     * cause passes 0.
     */
    ConfigGenException(ROXMessage msg, Throwable t, int wrappingMode)
    {
        super(msg, t, wrappingMode);
    }


    /**
     * Used by every factory path that has no cause: system errors with text arguments or none, and
     * validation errors without detail.
     */
    public ConfigGenException(ROXMessage msg)
    {
        super(msg);
    }


    /**
     * None of the factories in this class call this constructor.
     */
    public ConfigGenException(Throwable t)
    {
        super(t);
    }


    /**
     * Keeps t as the cause, and the message has no arguments, so its text comes from the code
     * alone.
     */
    public static ConfigGenException retrieveError(Throwable t)
    {
        return newSystemError("config.RETR_ERR", t);
    }


    public static ConfigGenException saveError(Throwable t)
    {
        return newSystemError("config.SAVE_ERR", t);
    }


    /**
     * Unlike the Token overload below, this form gives the message no argument and uses the plain
     * cause constructor.
     */
    public static ConfigGenException noSuchObjectError(Throwable t)
    {
        return newSystemError("config.NO_SUCH_OBJ_ERR", t);
    }


    /**
     * The token text becomes the single message argument, and nested is kept as the cause.
     */
    public static ConfigGenException noSuchObjectError(Token token,
                                                       Exception nested)
    {
        // This goes through the code, argument and cause helper, so it reaches the wrapping-mode
        // constructor rather than the two-argument one.
        return newSystemError("config.NO_SUCH_OBJ_INSTALLED_ERR",
                              token.toString(),
                              nested);
    }


    public static ConfigGenException undefinedVar(String varName)
    {
        return newValidationError("config.UNDEF_VAR_ERR", varName);
    }


    /**
     * Passes no argument, so the message is built from an empty array.
     */
    public static ConfigGenException invalidVarRef()
    {
        return newValidationError("config.BAD_VAR_REF_ERR");
    }


    public static ConfigGenException invalidNestedVarRef()
    {
        return newValidationError("config.BAD_NESTED_VAR_REF_ERR");
    }


    public static ConfigGenException noAccessToComp(
                                        InstalledComponentToken compRefToken)
    {
        // Token text is the only argument, and no cause is kept.
        return newSystemError("config.NO_COMP_ACCESS", compRefToken.toString());
    }


    /**
     * Takes any Token and is a system error, while notPermitted with a Token is a validation
     * error.
     */
    public static ConfigGenException unknownCompVar(Token compRefToken)
    {
        return newSystemError("config.UNKNOWN_COMP_VAR", compRefToken.toString());
    }


    public static ConfigGenException missingParamValue(String paramName)
    {
        return newValidationError("config.MISSING_PARAM", paramName);
    }


    /**
     * Only accepts an IOException, which is kept as the cause.
     */
    public static ConfigGenException ioError(IOException e)
    {
        return newSystemError("config.IO_ERR", e);
    }


    /**
     * host must not be null, since its name is read for the message.
     */
    public static ConfigGenException noRAOnHostError(Host host, String varName)
    {
        // The message arguments are the host name, then the variable name, and
        // noMachineInfoOnHostError below takes the name as a string instead.
        return newSystemError("config.NO_RA_ERR", host.getName(), varName);
    }


    public static ConfigGenException noMachineInfoOnHostError(String hostName,
                                                              String varName)
    {
        return newSystemError("config.NO_MACHINE_INFO_ERR", hostName, varName);
    }


    public static ConfigGenException invalidHostRef(String hostRef, Exception nested)
    {
        // Like the Token form of noSuchObjectError, hostRef is the one argument and nested reaches
        // the wrapping-mode constructor.
        return newSystemError("config.INVALID_HOST_REF", hostRef, nested);
    }


    /**
     * This and the following caller-scope factories are system errors with no arguments and no
     * cause.
     */
    public static ConfigGenException invalidCompGenVarSet()
    {
        return newSystemError("config.INVALID_COMP_GEN_VAR_SET");
    }


    public static ConfigGenException noCallerScope()
    {
        return newSystemError("config.NO_CALLER_CG");
    }


    public static ConfigGenException noComponentInCallerScope()
    {
        return newSystemError("config.NO_COMP_CALLER_CG");
    }


    public static ConfigGenException unrelatedComponentInCallerScope()
    {
        return newSystemError("config.UNRELATED_COMP_CALLER_CG");
    }


    public static ConfigGenException nonComponentCaller(InstalledComponentToken token)
    {
        // Same token type as the second notPermitted, but this gives a system error under a
        // different code.
        return newSystemError("config.NON_COMP_CALLER", token.toString());
    }


    /**
     * The overload is chosen at compile time by the declared argument type, so a token held as a
     * Token always gets this code.
     */
    public static ConfigGenException notPermitted(Token token)
    {
        return newValidationError("config.VAR_REF_NOT_PERMITTED", token.toString());
    }


    public static ConfigGenException notPermitted(InstalledComponentToken token)
    {
        return newValidationError("config.COMP_REF_NOT_PERMITTED", token.toString());
    }


    /**
     * The locator is turned into text through MessageManager. The arguments are location first,
     * then variable name.
     */
    public static ConfigGenException invalidVarValue(String varName,
                                                      String locator,
                                                      Exception detail)
    {
        String location = MessageManager.messageAsString(locator);
        String[] args = new String[] { location, varName };
        // Unlike the other validation factories, this keeps detail as the cause by using the
        // four-argument helper.
        return newValidationError("config.INVALID_VAR_VALUE", args, detail);
    }


    public static ConfigGenException reservedVarNameError(String name)
    {
        return newValidationError("config.RES_VARNAME_ERR", name);
    }


    public static ConfigGenException invalidPrefixError(String name)
    {
        return newValidationError("config.INVALID_PREFIX_ERR", name);
    }

    /**
     * The factories from here down to sessionIDNotAllowedOnHost are package-private, so only code
     * in this package can build these errors.
     */
    static ConfigGenException mutableVarOutOfScope(String name)
    {
        return newValidationError("config.MUTABLE_VAR_OUT_OF_SCOPE", name);
    }

    static ConfigGenException noHostForSessionID()
    {
        return newSystemError("config.NO_HOST_FOR_SESSION_ID");
    }

    static ConfigGenException noMSForSessionID()
    {
        return newSystemError("config.NO_MS_FOR_SESSION_ID");
    }

    static ConfigGenException noSessionID()
    {
        return newSystemError("config.NO_SESSION_ID");
    }

    static ConfigGenException variableAssignationNotAllowed(String name)
    {
        // A system error, not a validation error, even though it reports a disallowed assignment.
        return newSystemError("config.VARIABLE_ASSIGNATION_NOT_ALLOWED", name);
    }

    static ConfigGenException sessionIDNotAllowedOnHost(String hostName)
    {
        return newValidationError("config.SESSIONID_NOT_ALLOWED_ON_HOST", hostName);
    }

    /**
     * Public again, unlike the session factories just above it.
     */
    public static ConfigGenException invalidPredefSessionVar(String name)
    {
        return newValidationError("config.INVALID_PREDEF_SESSION_VAR", name);
    }

    /**
     * System errors build their message without the extra number that validation errors pass.
     */
    private static ConfigGenException newSystemError(String code, Throwable t)
    {
        return new ConfigGenException(new ROXMessage(code), t);
    }


    private static ConfigGenException newSystemError(String code, String arg)
    {
        // The single argument is wrapped in a one-element array, and no cause is attached.
        return new ConfigGenException(new ROXMessage(code,
                                                     new String[] { arg }));
    }


    /**
     * Unlike the two-argument form with a cause, this one goes through the wrapping-mode
     * constructor with 0.
     */
    private static ConfigGenException newSystemError(String code, String arg, Throwable t)
    {
        return new ConfigGenException(
            new ROXMessage(code, new String[] { arg }), t, WRAPPING_MODE_OVERRIDE);
    }


    private static ConfigGenException newSystemError(String code, String arg1,
                                               String arg2)
    {
        // Arguments keep the order given: arg1 first, then arg2.
        return new ConfigGenException(new ROXMessage(code,
                                               new String[] { arg1, arg2 }));
    }


    private static ConfigGenException newSystemError(String code)
    {
        // Uses the code-only ROXMessage constructor, with no argument array at all.
        return new ConfigGenException(new ROXMessage(code));
    }


    /**
     * A null arg still gives a one-element argument array.
     */
    private static ConfigGenException newValidationError(String code,
                                                          String arg)
    {
        return newValidationError(code, new String[] { arg });
    }


    private static ConfigGenException newValidationError(String code)
    {
        // Passes an empty array rather than null to the array form.
        return newValidationError(code, new String[] {});
    }


    /**
     * Every validation error passes 2000 as the third ROXMessage argument. A validation error
     * built any other way would lack it.
     */
    private static ConfigGenException newValidationError(String code,
                                                          String[] args)
    {
        // The extra ROXMessage.VALIDATION_ERROR is the only difference from the system helpers,
        // which build their messages without it.
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);
        return new ConfigGenException(msg);
    }


    private static ConfigGenException newValidationError(String code,
                                                          String[] args,
                                                          Exception detail)
    {
        // This is the same as the form above, but detail is kept as the cause.
        ROXMessage msg = new ROXMessage(code, args, ROXMessage.VALIDATION_ERROR);
        return new ConfigGenException(msg, detail);
    }
}

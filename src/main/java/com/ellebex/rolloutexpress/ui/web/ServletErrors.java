package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.message.Severity;

import java.util.Collections;
import java.util.Vector;

import org.apache.struts.util.MessageResources;

/**
 * Helper class for containing all of the major and minor errors of
 * a Controller execution.
 *
 *            
 */
public class ServletErrors {

    /**
     * The major error during execution.
     */
    private String majorError;

    /**
     * The minor errors during execution.
     */
    private Vector minorErrors;

    /**
     * Shared by every instance. The ...Key methods resolve their keys against these web UI
     * resources, while the ...ROXKey methods use ROXMessageManager instead.
     */
    protected static MessageResources mWebUIMessages = ApplicationResources.getMessageResources();

    /**
     * An empty major error string and an empty list together mean there are no errors. getIsEmpty
     * also treats a null major error or a null list as empty.
     */
    public ServletErrors() {
        majorError = "";
        minorErrors = new Vector();
    }


    /**
     * Returns whether or not there are any Errors.
     *
     * @return  True if there are no Errors at all, false otherwise.
     */
    public boolean getIsEmpty() {
        // ----- No errors --------------------------------------
        //
        if ( 
            (
                (majorError == null) ||
                (majorError.equals("") == true)
            ) &&
            (
                (minorErrors == null) ||
                (minorErrors.isEmpty() == true)
            )
        ) {
            return true;
        }

        // ----- Something --------------------------------------
        //
        else {
            return false;
        }
    }


    /**
     * Returns whether or not there are any Errors with the passed
     * in Severity.
     *
     * @param   severity    We want to know if there is any Error
     *                      with this Severity.
     *
     * @return  True if there is an Error with this Severity,
     *          false otherwise.
     */
    public boolean isSeverityPresent(Severity severity) {
        // Only minor errors carry a Severity, so a major error alone never makes this return true.
        UIError     uie;

        // ----- No errors at all -------------------------------
        //
        if (getIsEmpty() == true) {
            return false;
        }


        // ----- See if matches any Errors ----------------------
        //
        for (int i=0;i<minorErrors.size();i++) {
            uie = (UIError)minorErrors.get(i);
            if (uie.getSeverity().equals(severity) == true) {
                return true;
            }
        }

        return false;
    }


    /**
     * Sorts the Errors by Severity.
     *
     * @see UIError#SEVERITY_ORDER
     */
    public void sort() {
        // Sorts the stored list in place. Collections.sort is stable, so errors of equal severity
        // keep the order they were added in.
        Collections.sort(minorErrors, UIError.SEVERITY_ORDER);
    }


    /**
     * Returns the one possible major Error from beans Controller
     * execution.
     *
     * @return  The major Error, which is in the format of String.
     */
    public String getMajorError() {
        return majorError;
    }


    /**
     * Sets the one possible major Error from beans Controller
     * execution.
     *
     * @param   error   The major Error in String format.
     */
    public void setMajorError(String error) {
        // There is only one major error. Each call replaces the previous one, and an empty string
        // clears it as far as getIsEmpty is concerned.
        majorError = error;
    }

    public void setMajorErrorKey(String messageKey) {
        majorError = mWebUIMessages.getMessage(messageKey);
    }

    public void setMajorErrorROXKey(String messageKey) {
        majorError = ROXMessageManager.messageAsString(messageKey);
    }


    /**
     * Adds a minor error to the beans Controller execution.
     *
     * @param   message     The error in String format.
     * @param   severity    Severity of the error.
     */
    public void addMinorError(String message, Severity severity) {
        UIError uie = new UIError(message, severity);
        minorErrors.add(uie);
    }


    /**
     * Helper method for the other addMinorError calls.  Calls the
     * super method using the DEFAULT_SEVERITY.
     *
     * @param   message     The error in String format.
     *
     * @see     UIError#DEFAULT_SEVERITY
     */
    public void addMinorError(String message) {
        addMinorError(message, UIError.DEFAULT_SEVERITY);
    }


    /**
     * Adds a EllebexException that's encountered during the
     * Controllers execution.
     *
     * @param   exception   The EllebexException that occurred
     *                      during execution.
     */
    public void addMinorError(EllebexException exception) {
        // Keeps the exception's own severity rather than the default one.
        addMinorError(exception.getMessage(), exception.getSeverity());
    }


    /**
     * Adds an event error that's encountered during the
     * Controllers execution.
     *
     * @param   event       The ROXEvent that occurred
     *                      during execution.
     */
    public void addMinorError(ROXEvent event) {
        String message = "";

        // Get the exception message
        if (event instanceof ExceptionInterface) {
            // Events that wrap an exception report the exception's description instead of the
            // event message.
            message = ((ExceptionInterface)event).getExceptionDescription();
        } else {
            message = event.getMessage();
        }

        // Event severities use their own scale and are converted to a message Severity here.
        addMinorError(message,
                      Severity.mapEventSeverity(event.getSeverity()));
    }


    public void addMinorErrorKey(String messageKey) {
        addMinorError(mWebUIMessages.getMessage(messageKey), 
                      UIError.DEFAULT_SEVERITY);
    }
    
    public void addMinorErrorKey(String messageKey, Object param1) {
        // The parameters fill the {0} and {1} placeholders of the resource text, so the message
        // for this key must use them.
        addMinorError(mWebUIMessages.getMessage(messageKey, param1), 
                      UIError.DEFAULT_SEVERITY);
    }
    
    public void addMinorErrorKey(String messageKey, Object param1, 
                                 Object param2) {
        addMinorError(mWebUIMessages.getMessage(messageKey, param1, param2), 
                      UIError.DEFAULT_SEVERITY);
    }

    public void addMinorErrorKey(String messageKey, Severity severity) {
        addMinorError(mWebUIMessages.getMessage(messageKey), severity);
    }

    public void addMinorErrorKey(String messageKey, Object param1, 
                                 Severity severity) {
        addMinorError(mWebUIMessages.getMessage(messageKey, param1), severity);
    }

    public void addMinorErrorKey(String messageKey, Object param1, 
                                 Object param2, Severity severity) {
        addMinorError(mWebUIMessages.getMessage(messageKey, param1, param2), 
                      severity);
    }

    /**
     * This method is used to add an error that is stored 
     * in a ROX message properties file.
     *
     * @param messageKey The key in the message properties file that 
     *                   specifies the error message we are looking for.
     */
    public void addMinorErrorROXKey(String messageKey) {
        addMinorError(ROXMessageManager.messageAsString(messageKey), 
                      UIError.DEFAULT_SEVERITY);
    }
    
    public void addMinorErrorROXKey(String messageKey, Object[] inArguments) {
        addMinorError(ROXMessageManager.messageAsString(messageKey, inArguments),
                      UIError.DEFAULT_SEVERITY);
    }

    public void addMinorErrorROXKey(String messageKey, Severity severity) {
        addMinorError(ROXMessageManager.messageAsString(messageKey), severity);
    }

    public void addMinorErrorROXKey(String messageKey, Object[] inArguments, 
                                    Severity severity) {
        addMinorError(ROXMessageManager.messageAsString(messageKey, inArguments),
                      severity);
    }


    /**
     * Returns the minor Errors in an array.
     *
     * @return  An array of UIErrors that occurred during the
     *          Controller execution.
     */
    public UIError[] getMinorErrors() {
        // Each call re-sorts the stored list, so after the first call the insertion order survives
        // only within one severity. The returned array is a new array each time.
        sort();

        return (UIError[])minorErrors.toArray(new UIError[0]); 
    }
}

package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Holds a CommandException and a description. The description is filled from the exception's
 * message by the lookup.
 */
public class ExceptionBean
extends ParentBean
implements ExceptionInterface {

    String           mExceptionDescription;
    CommandException mException;
    boolean          mHandled;

    /**
     * Initializes instance vars
     */
    protected void init() {

        // The description starts as an empty string rather than null.
        super.init();
        mExceptionDescription = "";
        mException            = null;
        mHandled = false;
    }

    public void setHandled(boolean inHandled) {

        mHandled = inHandled;
    }


    public boolean getHandled() {

        return mHandled;
    }

    public void setException(CommandException inException) {

        // Rejected so that the lookup always has an exception to read.
        if (null == inException) {

            throw new NullPointerException();
        }
        // just save the ref to the exception and let
        // the lookup do the rest of the dirty work
        mException = inException;
        // A new exception needs a new lookup, so the lookupDone flag is cleared first.
        // The message is then copied if lookups are enabled.
        setLookupDone(false);
        doLookup();
    }


    public void setExceptionDescription(String inDescription) {

        mExceptionDescription = inDescription;
    }

    private void lookupException() {

        if (null != mException)  {
            // If the message is null, the description becomes null.
            mExceptionDescription = mException.getMessage();
        }
    }


    public String getExceptionDescription() {

        // The stored description is never cut. For example, a 1500-character description returns
        // its first 1024 characters.
        if (null != mExceptionDescription) {
            // truncate long descriptions to 1024 characters
            if (mExceptionDescription.length() > 1024) {
                return mExceptionDescription.substring(0, 1024);
            }
        }
        return mExceptionDescription;
    }


    public CommandException getException() {

        return mException;
    }


    public void doLookup() {

        try {
            // The lookupDone guard makes the message copy happen at most once until the flag is
            // reset.
            if  (!lookupDone() && 
                 Application.getApp().
                 getNotificationManager().
                 performLookup()) {

                lookupException();
                setLookupDone(true);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }

}

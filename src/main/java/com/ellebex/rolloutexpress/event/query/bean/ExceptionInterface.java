package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * This interface represents a number of exception attributes that can be used
 * with ID/Value maps.
 * Basically, it out-of-the-box-enabled certain methods such as
 * {@link ValueFilterBean}.
 *
 */
public interface ExceptionInterface {


    public CommandException getException();

    /**
     * ExceptionBean throws NullPointerException on null and may replace the description with the
     * exception's message.
     */
    public void setException(CommandException inException);

    // returns the exception description
    public String getExceptionDescription();

    /**
     * A later setException may overwrite this with the exception's message.
     */
    public void setExceptionDescription(String inDescription);
}

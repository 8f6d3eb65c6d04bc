package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * <code>UnresolvedSessionVarException</code> specifically signifies
 * encountering a session variable during a generation where it is not
 * to be resolved at generation time.
 *
 *
 */
public class UnresolvedSessionVarException extends ConfigGenException {
    /**
     * Name of the session variable found unresolved; getVarName returns it as given.
     */
    private String mVarName;
    /**
     * Constructs an instance of <code>UnresolvedSessionVarException</code>
     * with the specified detail message.
     * @param msg the detail message.
     */
    UnresolvedSessionVarException(ROXMessage msg, String varName) {
        super(msg);
        mVarName = varName;
    }


    public String getVarName() {
        return mVarName;
    }

   /**
    * Leaves the variable name null; only the package-private constructor sets it.
    */
   private UnresolvedSessionVarException() {};
}

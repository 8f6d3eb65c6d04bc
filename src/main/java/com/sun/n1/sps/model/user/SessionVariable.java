package com.sun.n1.sps.model.user;

/**
 * A Session Variable is a name-value tuple associated with an LoggedInEntity.  It is meant to
 * supply user-supplied runtime configuration settings to the Agent. It is similar to an
 * Environment Variable in that regard, but differs because it contains only the variable name
 * and value (as named and interpreted by a specific service), but not an operation to perform (as
 * is the case with environment variables).  Therefore it can be considered a subcase of an
 * Environment Variable that applies to MJD plugins.
 *
 * In addition to its name and value, a Session Variable maintains a 'secure' flag.  Secure means
 * the 'value' of a variable should be protected, similar to a password.  For example, de-escalation
 * passwords are secure because they should be protected and not stored in plaintext anywhere except
 * where used.
 */
public interface SessionVariable {

    /**
     * Fetch the variable name.
     *
     * @return variable name
     */
    public String getName();

    /**
     * Fetch the variable value.
     *
     * @return the value
     */
    public String getValue();

    /**
     * Return whether the value is secure, i.e., needs to be protected as that
     * of say, a password.
     *
     * @return true if secure
     */
    public boolean getSecure();
}

package com.sun.n1.sps.model.user;

/**
 * Permission defines a permission.
 * <p/>
 * Class level permissions require a class name and set of actions.  Subclasses may specify
 * additional fields.
 * <p/>
 * Class name format:
 * - base class name
 * - valid for class and subclasses
 * - ? single character wildcard
 * - * multiple character wildcard
 * <p/>
 * Action format:
 * - list of valid actions
 * - * means all
 */
public interface Permission {
    /**
     * Get the PermissionID.
     *
     * @return the PermissionID.
     */
    public PermissionID getPermissionID();

    /**
     * Get the name.
     *
     * @return the name.
     */
    public String getName();

    /**
     * Get the class name.
     *
     * @return the class name.
     */
    public String getClassName();

    /**
     * Get the actions.
     *
     * @return the actions.
     */
    public String getActions();

}

package com.ellebex.rolloutexpress.systemmodel.userdb;

////////////////////////////////////////////////////////////////////////
// JobInfo
////////////////////////////////////////////////////////////////////////
/**
 * The <CODE>JobInfo</CODE> interface provides the task owner, used during
 * permission checking.</p>
 * <b>Parent Concern:</b>
 * <br>
 * <b>Child Concern:</b>
 *
 */
public interface JobInfo {

    /**
     * Returns the user whose permissions are checked for the task.
     */
    public UserID getTaskOwner();

}

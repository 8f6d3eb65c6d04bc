package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.VersionNumber;
import com.sun.n1.sps.model.user.UserID;

/**
 * Defines information needed about a check-in
 *
 */
public interface CompCheckInInfo {
    /**
     * @return The check-in ID
     */
    CompCheckInID getID();

    /**
     * @return The name of the component
     */
    String getComponentName();

    /**
     * @return The type name of the component
     */
    String getComponentType();

    /**
     * @return The host name (maybe null)
     */
    String getHostName();

    /**
     * @return The Version fo the component
     */
    VersionNumber getComponentVersion();

    /**
     * @return The owner of the check-in
     */
    UserID getTaskOwner();

    /**
     * @return The status of the task
     */
    CompStatus getStatus();
}

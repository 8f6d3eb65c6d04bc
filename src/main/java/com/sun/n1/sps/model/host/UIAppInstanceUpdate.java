/*
 * Pairs an AppInstance with a warning message string.
 */
package com.sun.n1.sps.model.host;

public interface UIAppInstanceUpdate {

    /* observer */

    public AppInstance getAppInstance();

    public String getWarning();
}

/*
 * Accessors for a user's ID, username, visibility, active flag and login configuration string.
 */
package com.sun.n1.sps.model.user;

import com.sun.n1.sps.model.Visibility;

public interface User {

    public UserID getUserID();

    public String getUsername();

    public Visibility getVisibility();

    public boolean getActive();

    public String getLoginConfiguration();

}

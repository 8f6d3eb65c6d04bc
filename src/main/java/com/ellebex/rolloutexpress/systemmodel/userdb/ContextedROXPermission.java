package com.ellebex.rolloutexpress.systemmodel.userdb;

/**
 * A ROXPermission that is built with the Application it is checked in:
 * AccessControlManager constructs its classes with (String name, String actions, Application).
 */
public interface ContextedROXPermission extends ROXPermission {
}

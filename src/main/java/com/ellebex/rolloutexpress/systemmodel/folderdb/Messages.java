/*
 * Holds the message keys for the folder database; each key is the folderdb. prefix joined to a
 * fixed suffix.
 */
package com.ellebex.rolloutexpress.systemmodel.folderdb;

/**
 * A collection of message keys used by the folder database.
 */
public interface Messages {

	/**
	 * Every key is a compile-time constant that using classes inline, so editing this prefix or a
	 * suffix needs those classes recompiled.
	 */
	String PACKAGE_PREFIX    = "folderdb.";
	String CONSTRAINT_PREFIX = "pm.constraint.";

	String MSG_INVALID_FOLDER_PATH =
		PACKAGE_PREFIX + "INVALID_FOLDER_PATH";

	String MSG_INVALID_FOLDER_NAME =
		PACKAGE_PREFIX + "INVALID_FOLDER_NAME";

	/**
	 * Resolves to folderdb.INVALID_FOLDER_DESC, whose suffix differs from this constant's name.
	 */
	String MSG_INVALID_DESC_NAME =
		PACKAGE_PREFIX + "INVALID_FOLDER_DESC";

	String MSG_PARENT_CHANGED =
        PACKAGE_PREFIX + "PARENT_CHANGED";

	String MSG_PARENT_UNREADABLE =
        PACKAGE_PREFIX + "PARENT_UNREADABLE";

	String MSG_MOVING_FOLDERS =
        PACKAGE_PREFIX + "MOVING_FOLDERS";

	String MSG_ROOT_IMMUTABLE =
        PACKAGE_PREFIX + "ROOT_IMMUTABLE";

	String MSG_BAD_MOVE_INTO_SELF =
        PACKAGE_PREFIX + "BAD_MOVE_INTO_SELF";

	String MSG_LOGICAL_NAME_COLLISION =
	PACKAGE_PREFIX + "LOGICAL_NAME_COLLISION";

	String MSG_NAME_COLLISION =
	PACKAGE_PREFIX + "NAME_COLLISION";

	String MSG_NAME_COLLISION_ON_CREATE =
	PACKAGE_PREFIX + "NAME_COLLISION_ON_CREATE";

	String MSG_PERMISSIONS_SAVE_ERROR =
		PACKAGE_PREFIX + "PERMISSIONS_SAVE_ERROR";

	String MSG_NO_WRITE_PERM =
		PACKAGE_PREFIX + "NO_WRITE_PERM";

	String MSG_TXN_NOT_ALLOWED =
		PACKAGE_PREFIX + "TXN_NOT_ALLOWED";
}

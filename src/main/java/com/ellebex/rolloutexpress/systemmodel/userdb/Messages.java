/*
 * Message keys for user-database errors, kept as interface constants that are implicitly public,
 * static and final, so any class can reference them. The first three are prebuilt ROXMessage
 * objects tagged as validation errors. The rest are plain key strings that callers wrap in their
 * own messages or exceptions.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;

////////////////////////////////////////////////////////////////////////
// Messages
////////////////////////////////////////////////////////////////////////
/**
 * User database internationalized message text.
 *
 *
 */
public interface Messages {

    /**
     * Because this is a single static instance, every user of the duplicate-user-name message
     * shares the same ROXMessage object, as with the next two.
     */
    static final ROXMessage MSG_UNIQUE_USERNAME_ERROR =
        new ROXMessage(
            "userdb.UNIQUE_USERNAME_ERROR",
            ROXMessage.VALIDATION_ERROR);

    static final ROXMessage MSG_UNIQUE_GROUPNAME_ERROR =
        new ROXMessage(
            "userdb.UNIQUE_GROUPNAME_ERROR",
            ROXMessage.VALIDATION_ERROR);

    /**
     * The validation message for a group cycle, prebuilt like the two name-uniqueness messages
     * above.
     */
    static final ROXMessage MSG_CHECK_CYCLICGROUPS_ERROR =
        new ROXMessage(
            "userdb.CHECK_CYCLICGROUPS_ERROR",
            ROXMessage.VALIDATION_ERROR);

    /**
     * From here on the keys are plain strings, so a caller must build the message itself, for
     * example new ROXMessage(key) as InvalidChangeException does.
     */
    static final String MSG_ERR_SAVE_SESSION =
        "userdb.ERR_SAVE_SESSION";
    static final String MSG_ERR_RETRIEVE_SESSION_VARS =
        "userdb.ERR_RETRIEVE_SESSION_VARS";
    static final String MSG_INVALID_SESSION_VAR_VALUE =
        "userdb.INVALID_SESSION_VAR_VALUE";
    static final String MSG_INVALID_SESSION_VAR_NAME =
        "userdb.INVALID_SESSION_VAR_NAME";
    static final String MSG_INVALID_SESSION_VAR_DESC =
        "userdb.INVALID_SESSION_VAR_DESC";
    /**
     * This key uses the "pm.constraint." prefix rather than "userdb.", so it is looked up under a
     * different namespace from its neighbours.
     */
    static final String MSG_SESSION_VAR_UNIQUE_NAME_CONSTRAINT =
        "pm.constraint.c_session_var_unique_name";
    static final String MSG_SESSION_VARS_NOT_PERSISTENT =
        "userdb.SESSION_VARS_NOT_PERSISTENT";
    static final String MSG_INVALID_SESSION_REQUEST =
        "userdb.INVALID_SESSION_REQUEST";
    static final String MSG_NO_PASSWORD_FOR_ENCRYPTION =
        "userdb.NO_PASSWORD_FOR_ENCRYPTION";
    static final String MSG_VARIABLES_NOT_SECURE =
        "userdb.VARIABLES_NOT_SECURE";
    static final String MSG_CANNOT_DEACTIVATE_SENTINEL =
        "userdb.CANNOT_DEACTIVATE_SENTINEL";
    static final String MSG_CANNOT_DEACTIVATE_ADMIN =
        "userdb.CANNOT_DEACTIVATE_ADMIN";
    static final String MSG_SESSION_VAR_MODIFIED =
        "userdb.SESSION_VAR_MODIFIED";
    static final String MSG_INVALID_PASSWORD =
        "userdb.INVALID_PASSWORD";
    /**
     * Keys for folder-permission errors; every key here up to the host-set checks uses the
     * "userdb." prefix.
     */
    static final String MSG_ILLEGAL_FPERM_ACTION =
        "userdb.ILLEGAL_FPERM_ACTION";
    static final String MSG_ILLEGAL_FPERM_NAME =
        "userdb.ILLEGAL_FPERM_NAME";
    static final String MSG_FOLDER_PERM =
        "userdb.FOLDER_PERM";
    static final String MSG_FOLDER_PERM_EXIST =
        "userdb.FOLDER_PERM_EXIST";
    static final String MSG_FOLDER_PERM_ILLEGAL_OWNER =
        "userdb.FOLDER_PERM_ILLEGAL_OWNER";
    static final String MSG_FOLDER_PERM_NOT_FOUND =
        "userdb.FOLDER_PERM_NOT_FOUND";
    static final String MSG_CANNOT_INCLUDE_FOLDER_PERM =
        "userdb.CANNOT_INCLUDE_FOLDER_PERM";
    static final String MSG_CANNOT_SAVE_FOLDER_PERM =
        "userdb.CANNOT_SAVE_FOLDER_PERM";
    static final String MSG_CANNOT_DELETE_FOLDER_PERM =
        "userdb.CANNOT_DELETE_FOLDER_PERM";
    static final String MSG_FPERM_NO_CURRENT_USER =
        "userdb.FPERM_NO_CURRENT_USER";
    static final String MSG_ILLEGAL_FPERM_NAME_ACTION =
        "userdb.ILLEGAL_FPERM_NAME_ACTION";
    /**
     * Keys tied to host sets and the host database, under the same "userdb." prefix.
     */
    static final String MSG_HOSTSET_HAS_FPERMS_GRANTED =
        "userdb.HOSTSET_HAS_FPERMS_GRANTED";
    static final String MSG_ERR_HOSTSET_FPERMS_GRANTED_CHECK =
        "userdb.ERR_HOSTSET_FPERMS_GRANTED_CHECK";
    static final String MSG_HOSTSET_DOESNT_EXIST =
        "userdb.HOSTSET_DOESNT_EXIST";
    static final String MSG_HOSTDB_NOT_INITIALIZED =
        "userdb.HOSTDB_NOT_INITIALIZED";
    /**
     * Keys for login configuration setup and lookup errors.
     */
    static final String MSG_LOGIN_CONFIG_NOT_CONFIGURED =
        "userdb.LOGIN_CONFIG_NOT_CONFIGURED";
    static final String MSG_DUPLICATE_LOGIN_CONFIG =
        "userdb.DUPLICATE_LOGIN_CONFIG";
    static final String MSG_LOGIN_CONFIG_INTERNAL_INVALID =
        "userdb.LOGIN_CONFIG_INTERNAL_INVALID";
    static final String MSG_NO_LOGIN_CONFIG =
        "userdb.NO_LOGIN_CONFIG";
    /**
     * Further session-variable keys: detection, decryption, re-encryption and forced clearing.
     */
    static final String MSG_UNABLE_SET_SESSION_VAR_DETECT =
        "userdb.UNABLE_SET_SESSION_VAR_DETECT";
    static final String MSG_SESSION_VAR_DECRYPT_FAIL =
        "userdb.SESSION_VAR_DECRYPT_FAIL";
    static final String MSG_ERR_RECRYPT_SESSION_VARS =
        "userdb.ERR_RECRYPT_SESSION_VARS";
    static final String MSG_FORCE_CLEAR_SESSION_VARS =
        "userdb.FORCE_CLEAR_SESSION_VARS";
    static final String MSG_ERR_INIT_LOGIN_CONFIG =
        "userdb.ERR_INIT_LOGIN_CONFIG";
    /**
     * These two keys use the "userdb.da." prefix instead of plain "userdb.".
     */
    static final String MSG_UNEXPECTED_ERROR =
        "userdb.da.UNEXPECTED_ERROR";
    static final String MSG_UNKNOWN_USER =
        "userdb.da.UNKNOWN_USER";
    static final String MSG_VARIABLES_NO_DETECT_PASSWORD =
        "userdb.VARIABLES_NO_DETECT_PASSWORD";
    /**
     * Keys for task permissions, folder ownership by a group, and system group deletion, back
     * under the plain "userdb." prefix.
     */
    static final String MSG_TASK_PERM =
        "userdb.TASK_PERM";
    static final String MSG_GROUP_OWNS_FOLDERS =
        "userdb.GROUP_OWNS_FOLDERS";
    static final String MSG_SYSTEM_GROUP_DELETE =
        "userdb.SYSTEM_GROUP_DELETE";
    /**
     * This key uses the "userdb.usi." prefix, unlike the others.
     */
    static final String MSG_PWD_NOT_SPECIFIED_FOR_RECRYPT =
        "userdb.usi.PWD_NOT_SPECIFIED_FOR_RECRYPT";

}

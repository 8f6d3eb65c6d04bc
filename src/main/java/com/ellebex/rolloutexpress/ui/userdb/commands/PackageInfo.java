/*
 * Holds this package's name, its message catalog prefix and the catalog keys for its exceptions,
 * along with static helpers that look up localized text through Context and throw. Every helper
 * throws on each call, so code such as Login.setPlaintextPassword stops at that point.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * PackageInfo is an internal class for the UserDB package.
 */
public final class PackageInfo {

      /**  The name of this package. */
    public static final String NAME = PackageInfo.class.getPackage().getName();
      /**  The name of this package's prefix within the message catalog. */
    public static final String PACKAGE_PREFIX = "ui.udb";

    /**
     * Each key is the package prefix, a dot and the constant's own name, for example
     * ui.udb.EX_SESSION_NOT_VALID.
     */
    public static final String EX_SESSION_NOT_VALID = PACKAGE_PREFIX + ".EX_SESSION_NOT_VALID";
    public static final String EX_SESSION_VAR_NOT_VALID = PACKAGE_PREFIX + ".EX_SESSION_VAR_NOT_VALID";
    public static final String EX_SESSION_VAR_PRESENT = PACKAGE_PREFIX + ".EX_SESSION_VAR_PRESENT";
    public static final String EX_DIFF_RUN_PERM_NOT_FOUND = PACKAGE_PREFIX + ".EX_DIFF_RUN_PERM_NOT_FOUND";
    public static final String EX_BOTH_EN_PT_PASS_FOUND = PACKAGE_PREFIX + ".EX_BOTH_EN_PT_PASS_FOUND";


    /**
     * The private constructor leaves only the static members for use.
     */
    private PackageInfo() {
    }

    public static void throwSessionNotValid() {
        throw new IllegalStateException(Context.getMessageText(EX_SESSION_NOT_VALID));
    }

    /**
     * The variable name is passed to the message lookup as an argument, so the catalog text can
     * include it.
     */
    public static void throwSessionVarNotValid(String name) {
        throw new IllegalArgumentException(Context.getMessageText(EX_SESSION_VAR_NOT_VALID, name));
    }

    public static void throwSessionVarPresent(String name) {
        throw new IllegalArgumentException(Context.getMessageText(EX_SESSION_VAR_PRESENT, name));
    }

    public static void throwDiffRunPermissionNotFound(String name) {
        throw new IllegalStateException(Context.getMessageText(EX_DIFF_RUN_PERM_NOT_FOUND, name));
    }

    /**
     * Login.setPlaintextPassword raises this when a password is already set, which happens when
     * both the plaintext and the encoded forms are supplied.
     */
    public static void throwBothEnPtPasswordFound() {
            throw new IllegalStateException(Context.getMessageText(EX_BOTH_EN_PT_PASS_FOUND));
    }


}

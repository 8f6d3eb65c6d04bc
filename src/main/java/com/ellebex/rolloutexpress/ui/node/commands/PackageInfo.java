/*
 * Gathers the message keys for the node commands and helpers that throw an
 * IllegalArgumentException whose text comes from looking up those keys in Context.
 */
package com.ellebex.rolloutexpress.ui.node.commands;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
    public static final String NAME = PackageInfo.class.getPackage().getName();

    public static final String PACKAGE_PREFIX = "ui.node";

    /**
     * Each key is the package prefix plus a suffix; for example, this one resolves to
     * "ui.node.EX_ARG_ILLEGAL".
     */
    public static final String EX_ARG_ILLEGAL = PACKAGE_PREFIX + ".EX_ARG_ILLEGAL";
    public static final String EX_NOARG_ILLEGAL = PACKAGE_PREFIX + ".EX_NOARG_ILLEGAL";
    public static final String EX_NO_APPINS_FOR_HOST = PACKAGE_PREFIX + ".EX_NO_APPINS_FOR_HOST";

    /**
     * The private constructor means the class is never instantiated; only its static members are
     * used.
     */
    private PackageInfo() {
    }

    /**
     * Always throws, even though it is declared void. Callers must still end the branch
     * themselves, because the compiler does not know this call never returns.
     */
    public static void throwTagIllegalForAutoUpgradeRun() {
        throw new IllegalArgumentException(Context.getMessageText(
                EX_ARG_ILLEGAL));
    }

    public static void throwNoTagIllegalForAutoUpgradeRun() {
        throw new IllegalArgumentException(Context.getMessageText(
                EX_NOARG_ILLEGAL));
    }

    public static void throwNoAppInstancesForHost() {
        throw new IllegalArgumentException(Context.getMessageText(
                EX_NO_APPINS_FOR_HOST));
    }
}

package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.EllebexException;

/**
 * This package provides commands to interact with the Host Database.
 */
public final class PackageInfo {
    /**
     * The fully qualified name of this package.
     */
    public static final String NAME = PackageInfo.class.getPackage().getName();
    
    /**
     * The root Locale key prefix for this package.
     */
    public static final String MSG_PREFIX = "ui.hdb";

    /** Exception Resource Keys for this class. */
    public static final String 
    // This is the major status tag prevention error message...
        EX_MS_ILLEGAL = MSG_PREFIX + ".EX_MS_ILLEGAL",
        EX_CANT_MOD_VIRTUAL_HOST_PARENT = MSG_PREFIX + ".EX_CANT_MOD_VIRTUAL_HOST_PARENT";
    
    /** This utility class is not constructable. */
        private PackageInfo() { }

    /** <p>Throws a major status tag prevention.</p> */
    public static void throwMSTagIllegalForApps()
            throws EllebexException
    {
        // Never returns normally. The exception carries the key "ui.hdb.EX_MS_ILLEGAL".
        throw new EllebexException(EX_MS_ILLEGAL);
    }

    /**
     * Always throws, so code after a call to this method never runs.
     */
    public static void throwCantModVirtualHostParent()
            throws EllebexException
    {
        // The key is "ui.hdb.EX_CANT_MOD_VIRTUAL_HOST_PARENT".
        throw new EllebexException(EX_CANT_MOD_VIRTUAL_HOST_PARENT);
    }
}

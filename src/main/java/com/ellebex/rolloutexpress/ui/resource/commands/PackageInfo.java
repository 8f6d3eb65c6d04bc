package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.EllebexException;

/**
 * Holds package constants and helpers; the private constructor prevents instances.
 */
public final class PackageInfo {
    private PackageInfo() {}

    /**
     * The name of this package.
     */
    public static final String NAME = 
        PackageInfo.class.getPackage().getName();

    /**
     * The prefix with which keys for this package start.
     */
    public static final String PACKAGE_PREFIX = 
        "ui.rsrc";

    /**
     * The package prefix of the Component Database.
     */
    public static final String COMPONENT_PACKAGE_PREFIX = 
        "ui.cdb";

    /**
     * Resolves to "ui.cdb.EX_COMPONENT_DOESNT_CONTAIN_RESOURCE", without the "KEY:" prefix the
     * help keys use.
     */
    public static final String MSG_COMPONENT_DOESNT_CONTAIN_RESOURCE = COMPONENT_PACKAGE_PREFIX
        + ".EX_COMPONENT_DOESNT_CONTAIN_RESOURCE";

    /**
     * Always throws, passing the component ID as the message argument.
     */
    public static void throwNoResource(String componentID) throws EllebexException {
        throw new EllebexException(PackageInfo.MSG_COMPONENT_DOESNT_CONTAIN_RESOURCE,
                new Object[] { componentID });
    }

}

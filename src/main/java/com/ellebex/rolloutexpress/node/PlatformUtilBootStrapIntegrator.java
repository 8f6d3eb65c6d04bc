package com.ellebex.rolloutexpress.node;

import com.ellebex.rolloutexpress.node.bootstrap.BootStrap;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Implement PathProcessor to return native library path with included
 * application framework upgrades.
 *
 */
public class PlatformUtilBootStrapIntegrator implements PlatformUtil.PathProcessor {
    
    /** Installs the handler to process paths. */
    public static void register() {
        PlatformUtil.registerPathProcessor(new PlatformUtilBootStrapIntegrator());
    }
    
    /**
     * With no BootStrap instance the base path is returned unchanged. Otherwise BootStrap adds the
     * library directories from framework upgrades.
     */
    public String getLibraryPath(String inBaseUserPath, String inSubDir) {
        if (BootStrap.getInstance() == null) {
            return inBaseUserPath;
        } else {
            return BootStrap.getInstance().getUpgradeLibraryPath(inBaseUserPath, inSubDir);
        }
    }
}

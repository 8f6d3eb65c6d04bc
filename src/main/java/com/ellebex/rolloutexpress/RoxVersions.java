/*
 * Holds fixed version strings for the components and a build number as shared constants for the
 * program.
 */
package com.ellebex.rolloutexpress;

public interface RoxVersions {

    public static final String CLUI_VERSION = "5.2.2";
    public static final String LD_VERSION = "5.2.2";
    public static final String RA_VERSION = "5.2.2";
    public static final String MS_VERSION = "5.2.2";
    public static final String BUILD_NUMBER = "20060629104500";
}

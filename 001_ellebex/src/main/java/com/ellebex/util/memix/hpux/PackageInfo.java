package com.ellebex.util.memix.hpux;

public final class PackageInfo {

    /**
     * Relies on packageInfoClass having no initializer, as in the groups package.
     */
    public static final String NAME =
        ( PackageInfo.packageInfoClass == null ?
          PackageInfo.packageInfoClass =
              PackageInfo.loadClass( "com.ellebex.util.memix.hpux.PackageInfo" ) :
          PackageInfo.packageInfoClass
        ).getPackage().getName();

    //
    //  Event code prefix.
    //
    public static final String MSG_PREFIX = "util.memix.hpux";

    /**
     * Constants and static helpers only, so no instances.
     */
    private PackageInfo () {}


static Class packageInfoClass;

static Class loadClass(String className) {
    try {
        return Class.forName(className);
    }
    catch (final ClassNotFoundException e) {
        final NoClassDefFoundError error = new NoClassDefFoundError();
        error.initCause(e);
        throw error;
    }
}


}

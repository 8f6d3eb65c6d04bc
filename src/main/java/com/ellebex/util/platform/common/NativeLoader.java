package com.ellebex.util.platform.common;

/**
 * Provides access for other package members to load one common native method library.
 *
 */
public final class NativeLoader {
    //--------------------------------------------------------------------------
    // 
    // Constants
    // 
    //--------------------------------------------------------------------------
    
    
    /** The name of the common native library. */
    public static String NATIVE_NAME = "native";

    /**
     * sLoader is built from NATIVE_NAME at class initialization. NATIVE_NAME is not final, and
     * assigning it later does not change the library sLoader loads.
     */
    private static LibraryLoader sLoader = new LibraryLoader(NATIVE_NAME);
    
    //--------------------------------------------------------------------------
    // 
    // Private Constructor
    // 
    //--------------------------------------------------------------------------
    
    /**
     * We don't allow any instances of this class because all members are
     * static.
     */
    private NativeLoader() {
    }

    //--------------------------------------------------------------------------
    // 
    // Public Methods
    // 
    //--------------------------------------------------------------------------
    
    public static void load() {
        // AixException and StatVFS both call this, so they share the one loader.
        sLoader.load();
    }
}

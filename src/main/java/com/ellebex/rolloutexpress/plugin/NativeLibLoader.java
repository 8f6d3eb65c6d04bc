package com.ellebex.rolloutexpress.plugin;

/**
 * Loads a native library on behalf of plugin code. PluginClassLoader defines this class itself
 * from the NativeLibLoader.bin resource, so the library is bound to the plugin's class loader.
 */
class NativeLibLoader {

    private NativeLibLoader() {
    }

    /**
     * Called reflectively by LocalAgentContext.loadLibrary with an absolute path.
     */
    private static void loadLibrary(String inPath) {
        System.load(inPath);
    }
}

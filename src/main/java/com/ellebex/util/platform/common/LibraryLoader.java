/*
 * Defers loading the named native library through PlatformUtil to load(), which asks an inner
 * DelayedCreator for its value.
 */
package com.ellebex.util.platform.common;

import com.ellebex.util.DelayedCreator;

public class LibraryLoader {
    private class Loader extends DelayedCreator {
        protected Object create() {
            PlatformUtil.loadLibrary(getName());
            // The value is never read; only the load's side effect matters.
            return null;
        }
    }
    
    private Loader mLoader = new Loader();
    
    private String mName;
    
    // Constructor
    public LibraryLoader(String name) {
        mName = name;
    }
    
    public void load() {
        mLoader.getValue();
    }
    
    public String getName() {
        return mName;
    }
}

/*
 * Loads plugin jars as a URLClassLoader and, for one fixed class name, defines the class itself
 * from a resource holding its bytes rather than a .class file. It also carries the Resolver that
 * LocalAgentContext uses to find cached copies of files.
 */
package com.ellebex.rolloutexpress.plugin;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.filecache.Resolver;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Class loader for plugin jars; defines the native library loader from its
 * ".bin" resource.
 */
public class PluginClassLoader extends URLClassLoader {

    private Resolver mResolver;
    
    static final String NATIVE_LIB_LOADER = "com.ellebex.rolloutexpress.plugin.NativeLibLoader";

    PluginClassLoader(URL[] urls, ClassLoader parent, Resolver inResolver) {
        super(urls, parent);
        mResolver = inResolver;
    }

    /**
     * Only NATIVE_LIB_LOADER is defined here. Its bytes come from
     * com/ellebex/rolloutexpress/plugin/NativeLibLoader.bin on this loader's path, and every other
     * name goes to URLClassLoader.
     */
    protected Class findClass(final String name) throws ClassNotFoundException {
    	
        // findClass is reached only after the parent loader fails, so this applies only when the
        // parent cannot supply the class.
        if(NATIVE_LIB_LOADER.equals(name)) {
            try {
                return (Class) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // For example a.b.C becomes a/b/C.bin, looked up through the parent and
                        // then this loader's URLs.
                        String fileName = name.replace('.', '/')+".bin";
                        byte[] classBytes = null;
                        InputStream is = getResourceAsStream(fileName);
                        classBytes = CopyUtil.readBinary(is);
                        // getClass() here is the anonymous action class, so the new class gets
                        // that class's protection domain.
                        return defineClass(name, classBytes, 0, classBytes.length, getClass().getProtectionDomain());

                    }
                });
            }catch(PrivilegedActionException e){
                throw new ClassNotFoundException(name, e.getCause());
            }
        } else {
            return super.findClass(name);
        }
    }

    Resolver getResolver() {
        return mResolver;
    }

}

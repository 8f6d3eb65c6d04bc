/*
 * Gives ExecJava plugin commands native libraries and resource files through the PluginClassLoader
 * that loaded them. Both public methods map the requested path through getCachedFile, which asks
 * the loader's Resolver for a cached copy when one exists; loadLibrary then loads the native
 * loader class through that same loader and calls its static loadLibrary reflectively. Failures
 * surface as NativeLibLoadException.
 */
package com.ellebex.rolloutexpress.plugin;

import com.ellebex.util.logger.Logger;
import com.sun.n1.sps.plugin.execjava.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Context class given to all authors of ExecJava plugin commands.
 */
public class LocalAgentContext implements com.sun.n1.sps.plugin.AgentContext {

    private ClassLoader mClassLoader;

    public void loadLibrary(String libraryPath) throws ExecutionException {
        try {
            // Only a PluginClassLoader works here; any other loader throws ClassCastException,
            // which the catches below do not wrap.
            PluginClassLoader loader = (PluginClassLoader)mClassLoader;
            String path =  getCachedFile(libraryPath);
            Class nativeClass = loader.loadClass(PluginClassLoader.NATIVE_LIB_LOADER);
            Method method = nativeClass.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            method.setAccessible(true);
            if(Logger.isDebugEnabled(this)) {
                Logger.debug("Loading native library:" + path, this);
            }
            // Null target because the method is static; the resolved path, not the requested one,
            // is passed.
            method.invoke(null, new Object[]{path});
        }catch (IllegalArgumentException e) {
            throw new NativeLibLoadException(libraryPath, e);
        } catch (IOException e) {
            throw new NativeLibLoadException(libraryPath, e);
        } catch (ClassNotFoundException e) {
            throw new NativeLibLoadException(libraryPath, e);
        } catch (NoSuchMethodException e) {
            throw new NativeLibLoadException(libraryPath, e);
        } catch (IllegalAccessException e) {
            throw new NativeLibLoadException(libraryPath, e);
        } catch (InvocationTargetException e) {
            // Drops the reflection layer so the error from the load call itself becomes the cause.
            throw new NativeLibLoadException(libraryPath, e.getCause());
        }
    }

    public String loadResource(String resourcePath) throws ExecutionException {
        //Returns the absolute path to the cached file rather than a stream
        try {
            return getCachedFile(resourcePath);
        }catch (Exception e) {
            throw new NativeLibLoadException(resourcePath, e);
        }
    }

    private String getCachedFile(String resourcePath) throws IOException {
        File res = new File(resourcePath);
        PluginClassLoader loader = (PluginClassLoader)mClassLoader;
        // With no resolver the path stays as given, and a relative path resolves against the
        // working directory in getAbsolutePath.
        if(loader.getResolver() != null) {
            res = loader.getResolver().getCachedDirResource(res);
        }
        return res.getAbsolutePath();
    }

    public LocalAgentContext(ClassLoader inClassLoader) {
        mClassLoader = inClassLoader;
    }
}

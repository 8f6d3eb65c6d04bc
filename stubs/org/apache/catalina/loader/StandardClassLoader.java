// Stand-in for the class of Tomcat 4.1's bootstrap.jar, which Maven Central lacks: a URL class loader that reports
// the optional packages (extensions) its jars make available.
package org.apache.catalina.loader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class StandardClassLoader extends URLClassLoader {
    public StandardClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public Extension[] findAvailable() {
        List result = new ArrayList();
        URL[] urls = getURLs();
        for (int i = 0; i < urls.length; i++) {
            if (!"file".equals(urls[i].getProtocol()) || !urls[i].getPath().endsWith(".jar")) {
                continue;
            }
            try (JarFile jar = new JarFile(urls[i].getPath())) {
                Manifest manifest = jar.getManifest();
                if (manifest != null) {
                    result.addAll(Extension.getAvailable(manifest));
                }
            } catch (IOException e) {
                // an unreadable jar offers nothing
            }
        }
        return (Extension[]) result.toArray(new Extension[result.size()]);
    }
}

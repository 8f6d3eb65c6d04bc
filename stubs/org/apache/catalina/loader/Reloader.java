// Stand-in for the class of Tomcat 4.1's bootstrap.jar, which Maven Central lacks: a class loader whose repositories can be watched.
package org.apache.catalina.loader;

public interface Reloader {
    void addRepository(String repository);
    String[] findRepositories();
    boolean modified();
}

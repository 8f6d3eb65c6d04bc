// Stand-in for the class of Tomcat 4.1's naming-common 4.1.36, which Maven Central lacks: the permission to read a
// JNDI name, granted to a web application's own code.
package org.apache.naming;

import java.security.BasicPermission;

public final class JndiPermission extends BasicPermission {
    public JndiPermission(String name) {
        super(name);
    }
}

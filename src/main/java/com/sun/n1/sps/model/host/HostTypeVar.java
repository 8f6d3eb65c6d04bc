/*
 * One host type variable: a name and its default value, with clone and equals redeclared.
 */
package com.sun.n1.sps.model.host;

public interface HostTypeVar {

    /* observer */

    public String getName();

    public String getDefaultValue();

    public Object clone();

    public boolean equals(Object obj);
}

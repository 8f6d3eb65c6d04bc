/*
 * Special file names the wrappers map to standard streams or append mode.
 */
package com.ellebex.util.iowrappers;

public interface Names
{
    public static final String STDIN = "-";
    public static final String STDOUT = "-";
    public static final String STDERR = "-:";
    public static final String APPEND_PREFIX = "+";
}

/*
 * Opaque marker passed from constructContainedComponent to addContainedComponent; it declares no
 * methods.
 */
package com.sun.n1.sps.plugin.export;

public interface ComponentToken {
}

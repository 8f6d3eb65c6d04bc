package com.sun.n1.sps.model.component;

/**
 * This indicates that an installation/uninstallation of a component was cancelled.
 *
 */
public interface CompCancelled extends CompStatus {
}

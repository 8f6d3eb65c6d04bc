/*
 * Runs a test unless an added platform matches the current one.
 */
package com.ellebex.util.junit;

import junit.framework.Test;

public class ExcludePlatformConstraint extends PlatformTestConstraint {
    public boolean shouldRunTest(Test test) {
        return isEmpty() || !currentPlatform();
    }
}

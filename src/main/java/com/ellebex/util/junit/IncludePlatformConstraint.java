/*
 * Runs a test if no platform was added or one added matches.
 */
package com.ellebex.util.junit;

import junit.framework.Test;

public class IncludePlatformConstraint extends PlatformTestConstraint {
    public boolean shouldRunTest(Test test) {
        return isEmpty() || currentPlatform();
    }
}

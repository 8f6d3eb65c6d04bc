package com.ellebex.util.locks;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.message.MessageManager;

/**
 * Package Info
 *
 * <code>PackageInfo</code> contains package wide constants,
 * such as the package name and resources.
 *
 */
public final class PackageInfo {
    // no instantiation
    private PackageInfo() {}

    // the root package name.
    public static final String NAME = PackageInfo.class.getPackage().getName();

    /**
     * Message keys take the form "util.locks.<NAME>", for example
     * "util.locks.EX_DEADLOCK_DETECTED".
     */
    public static final String MSG_PREFIX = "util.locks";

    // exception messages
    public static final String EX_DEADLOCK_DETECTED =
        MSG_PREFIX + ".EX_DEADLOCK_DETECTED";
    public static DeadlockException createDeadlockDetected(DeadlockCycle[] cycles) {
        // The message takes one argument, the cycles joined by ",". The exception is returned, not
        // thrown; the caller throws it.
        return new DeadlockException(
            MessageManager.messageAsString(EX_DEADLOCK_DETECTED, new Object[] {
                CollectionUtil.toString(cycles, "", ",")
            }),
            cycles
        );
    }

}

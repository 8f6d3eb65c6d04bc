package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enumerator for all possible states of a UpgradeTask.
 */
public class UpgradeTaskState extends com.ellebex.util.enum_.Enum {

    /**
     * Factory for creating UpgradeTaskState Enum instances.
     */
    public static class FACTORY extends EnumFactory {
        /**
         * Package-private, so code outside this package uses the shared Factory instance instead
         * of making its own.
         */
        FACTORY() {}

        /**
         * Return the enum with the specified key.
         */
        public UpgradeTaskState get(String key) throws NoSuchEnumException {
            return (UpgradeTaskState)super.getEnum(key);
        }

        /**
         * Return the enum with the specified key.
         */
        public UpgradeTaskState get(int key) throws NoSuchEnumException {
            return (UpgradeTaskState)super.getEnum(key);
        }

        /**
         * A zero-length array handed to getAllEnums as the element type, so the result can be cast
         * to UpgradeTaskState[].
         */
        private static final UpgradeTaskState[] EMPTY_ARR =
        new UpgradeTaskState[0];

        /**
         * Return all the enums of this type.
         */
        public UpgradeTaskState[] getAll() {
            return (UpgradeTaskState[])super.getAllEnums(EMPTY_ARR);
        }
    }

    /**
     * Factory for creating UpgradeTaskState enum instances.
     */
    public static final FACTORY Factory = new FACTORY();

    /**
     * task is initialized and ready to begin execution
     * (finding hosts)
     */
    public static final UpgradeTaskState FIND_UPGRADE_NODES =
    new UpgradeTaskState("Find upgrade nodes");

    /**
     * task is finding packages to download for nodes in its list
     */
    public static final UpgradeTaskState FIND_UPGRADE_PACKAGES =
    new UpgradeTaskState("Find upgrade packages");

    /**
     * task is deploying hosts
     */
    public static final UpgradeTaskState UPGRADING_NODES =
        new UpgradeTaskState("Upgrading nodes");

    /**
     * task is restarting nodes
     */
    public static final UpgradeTaskState RESTARTING_NODES =
        new UpgradeTaskState("Restarting nodes");

    /**
     * task has finished processing its hosts and is now complete
     * (successfully or otherwise)
     */
    public static final UpgradeTaskState COMPLETED
        = new UpgradeTaskState("Completed");

    /**
     * Constructor. Private.
     */
    private UpgradeTaskState(String key) {
        // Registers the constant under its display text as key. Factory is declared above the
        // constants, so it is already set when they are built; moving it below them would pass
        // null here.
        super(key, Factory);
    }

    /**
     * No-argument constructor. Private.
     */
    private UpgradeTaskState() {}
}

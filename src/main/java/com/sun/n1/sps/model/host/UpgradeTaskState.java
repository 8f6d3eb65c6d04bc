/*
 * Fixed set of five upgrade task states, set up like UpgradeNodeState: a nested FACTORY class, one
 * shared Factory instance and private constructors. The factory looks states up by string or int
 * value and returns them all as an UpgradeTaskState array.
 */
package com.sun.n1.sps.model.host;

import com.ellebex.util.enum_.NoSuchEnumException;
import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;

public class UpgradeTaskState extends EnumImpl {
    
    public static class FACTORY extends EnumFactoryImpl {
        FACTORY() { }
        
        public UpgradeTaskState get(String stringValue) throws NoSuchEnumException {
            return (UpgradeTaskState)super.getEnum(stringValue);
        }

        public UpgradeTaskState get(int intValue) throws NoSuchEnumException {
            return (UpgradeTaskState)super.getEnum(intValue);
        }

        /**
         * Shared zero-length array, so getAll allocates no empty array per call.
         */
        private final static UpgradeTaskState[] EMPTY_ARR = new UpgradeTaskState[0];
        
        public UpgradeTaskState[] getAll() {
            return (UpgradeTaskState[])super.getAllEnums(EMPTY_ARR);
        }
    }
    
    /**
     * Must stay above the constants: static fields initialise in textual order, and each
     * constructor passes Factory to EnumImpl, which would otherwise receive null.
     */
    public static final FACTORY Factory = new FACTORY();
    
    public static final UpgradeTaskState FIND_UPGRADE_NODES = new UpgradeTaskState("Find upgrade nodes");
    public static final UpgradeTaskState FIND_UPGRADE_PACKAGES = new UpgradeTaskState("Find upgrade packages");
    public static final UpgradeTaskState UPGRADING_NODES = new UpgradeTaskState("Upgrading nodes");
    public static final UpgradeTaskState RESTARTING_NODES = new UpgradeTaskState("Restarting nodes");
    public static final UpgradeTaskState COMPLETED = new UpgradeTaskState("Completed");
    
    /**
     * Relies on Factory already being set by the field declared above the constants.
     */
    private UpgradeTaskState(String value) {
        super(value, Factory);
    }
    
    private UpgradeTaskState() { }
}

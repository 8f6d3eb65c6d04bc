/*
 * Fixed set of upgrade node states built on EnumImpl. Each constant hands its display string and
 * the shared factory instance to the EnumImpl constructor. The nested FACTORY class looks states
 * up by string or int value and returns them all as a typed array. Unlike AppType, the nested
 * class here is named FACTORY and its instance Factory.
 */
package com.sun.n1.sps.model.host;

import com.ellebex.util.enum_.NoSuchEnumException;
import com.sun.n1.util.enum_.EnumFactoryImpl;
import com.sun.n1.util.enum_.EnumImpl;

public class UpgradeNodeState extends EnumImpl {
    
    public static class FACTORY extends EnumFactoryImpl {
        /**
         * Package-private, so only code in this package can create another factory; the shared one
         * is the static Factory field.
         */
        FACTORY() { }
        
        public UpgradeNodeState get(String stringValue) throws NoSuchEnumException {
            return (UpgradeNodeState)super.getEnum(stringValue);
        }

        public UpgradeNodeState get(int intValue) throws NoSuchEnumException {
            return (UpgradeNodeState)super.getEnum(intValue);
        }

        /**
         * Reused on every getAll call, so no empty array is allocated per call.
         */
        private final static UpgradeNodeState[] EMPTY_ARR = new UpgradeNodeState[0];
        
        public UpgradeNodeState[] getAll() {
            return (UpgradeNodeState[])super.getAllEnums(EMPTY_ARR);
        }
    }
    
    /**
     * Must stay above the constants below: static fields initialise in textual order. A constant
     * declared earlier would pass a still-null Factory to EnumImpl.
     */
    public static final FACTORY Factory = new FACTORY();

    
    public static final UpgradeNodeState UNPROCESSED = new UpgradeNodeState("Unprocessed");
    public static final UpgradeNodeState UPGRADED = new UpgradeNodeState("Upgraded");
    public static final UpgradeNodeState NOT_STARTED = new UpgradeNodeState("Not Started");
    public static final UpgradeNodeState IN_PROGRESS = new UpgradeNodeState("In Progress");
    public static final UpgradeNodeState UPGRADING = new UpgradeNodeState("Upgrading");
    public static final UpgradeNodeState FAILED = new UpgradeNodeState("Failed");
    public static final UpgradeNodeState DEPLOYED = new UpgradeNodeState("Deployed");
    public static final UpgradeNodeState SUCCESSFUL = new UpgradeNodeState("Successful");
    public static final UpgradeNodeState ACTION_REQUIRED = new UpgradeNodeState("Action Required");
    public static final UpgradeNodeState PARTIALLY_COMPLETED = new UpgradeNodeState("Partially Completed");
    
    /**
     * Relies on Factory already being set, which the field order above ensures.
     */
    private UpgradeNodeState(String value) {
        super(value, Factory);
    }
    
    /**
     * Skips the EnumImpl string and factory setup; being private, only this class can call it.
     */
    private UpgradeNodeState() { }
}

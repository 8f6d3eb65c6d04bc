/*
 * Defines the fixed set of upgrade node states as typed enum constants. Each public constructor
 * call registers the constant with the shared Factory, which can then return a state by name or
 * number or list every state.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class UpgradeNodeState
    extends com.ellebex.util.enum_.Enum
{
    /**
     * Factory must be declared above the constants: static fields start in textual order, so each
     * constant's constructor finds it already built and can register with it.
     */
    public static final FACTORY Factory = new FACTORY();

    public static final UpgradeNodeState UNPROCESSED =
        new UpgradeNodeState("Unprocessed");

    public static final UpgradeNodeState UPGRADED =
        new UpgradeNodeState("Upgraded");

    public static final UpgradeNodeState NOT_STARTED =
        new UpgradeNodeState("Not Started");

    public static final UpgradeNodeState IN_PROGRESS =
        new UpgradeNodeState("In Progress");

    public static final UpgradeNodeState UPGRADING =
        new UpgradeNodeState("Upgrading");

    public static final UpgradeNodeState FAILED =
        new UpgradeNodeState("Failed");

    public static final UpgradeNodeState DEPLOYED =
        new UpgradeNodeState("Deployed");
    
    public static final UpgradeNodeState SUCCESSFUL =
        new UpgradeNodeState("Successful");
    
    public static final UpgradeNodeState ACTION_REQUIRED =
        new UpgradeNodeState("Action Required");
    
    public static final UpgradeNodeState PARTIALLY_COMPLETED =        
        new UpgradeNodeState("Partially Completed");
    
    /**
     * This class defines our Enum's Factory.
     */
    public static class FACTORY extends EnumFactory
    {
        FACTORY() {
        }

        public UpgradeNodeState get(String name)
            throws NoSuchEnumException
        {
            // Delegates the lookup to EnumFactory and casts the result; a name that no constant
            // registered raises NoSuchEnumException.
            return (UpgradeNodeState) super.getEnum(name);
        }

        public UpgradeNodeState get(int value)
            throws NoSuchEnumException
        {
            return (UpgradeNodeState) super.getEnum(value);
        }

        /**
         * Serves only as the typed template, so getAllEnums returns an UpgradeNodeState array.
         */
        private static final UpgradeNodeState[] EMPTY_ARR =
            new UpgradeNodeState[0];
	
        public UpgradeNodeState[] getAll()
        {
            return (UpgradeNodeState[]) super.getAllEnums(EMPTY_ARR);
        }
    }
    
    private UpgradeNodeState(String inDescription) {
        super(inDescription, Factory);
    }

    private UpgradeNodeState(){
        
    }
}

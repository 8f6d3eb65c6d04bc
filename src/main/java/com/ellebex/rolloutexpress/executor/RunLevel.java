package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Typesafe enum with two values, ACTUAL and PREFLIGHT. Lookups by name or number go through
 * FACTORY.
 */
public class RunLevel extends com.ellebex.util.enum_.Enum implements RPCSerializable {
    //--------------------------------------------------------------
    //                          Constants
    //--------------------------------------------------------------
    public static final Factory FACTORY = new Factory();

    /**
     * Constant used to indicate that we are doing a regular run.
     * (I.E. the steps will actually be run on the system).
     */
    public static final RunLevel ACTUAL = new RunLevel("Actual");

    /**
     * Constant used to indicate that we are doing run preflight before running
     * the actual deployment
     */
    public static final RunLevel PREFLIGHT = new RunLevel("Preflight");

    //--------------------------------------------------------------
    //                        Constructors
    //--------------------------------------------------------------
    private RunLevel() {
        // not used
    }

    private RunLevel(String inRunLevel) {
        // Registers with FACTORY. FACTORY is declared above the constants, so static
        // initialisation has created it before ACTUAL and PREFLIGHT are built.
        super(inRunLevel, FACTORY);
    }

    //--------------------------------------------------------------
    //                      Static Subclasses
    //--------------------------------------------------------------
    public static class Factory extends EnumFactory {
        /**
         * Private, so the outer FACTORY field is the only Factory.
         */
        private Factory() {
        }

        public RunLevel get(String value) throws NoSuchEnumException {
            return (RunLevel) getEnum(value);
        }

        public RunLevel get(int value) throws NoSuchEnumException {
            return (RunLevel) getEnum(value);
        }

        /**
         * Shared empty array passed to getAllEnums as the element-type hint for getAll.
         */
        private static final RunLevel[] EMPTY_ARR = new RunLevel[0];

        public RunLevel[] getAll() {
            return (RunLevel[]) getAllEnums(EMPTY_ARR);
        }
    }
}

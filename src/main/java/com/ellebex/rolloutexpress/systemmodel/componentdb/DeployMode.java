/*
 * Type-safe enumeration of two deploy modes, REPLACE and ADD_TO. Each mode registers itself with
 * the shared FACTORY by its string value, and the factory looks modes up by string or int and
 * lists them all.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

public class DeployMode extends com.ellebex.util.enum_.Enum
{
    /**
     * Static fields initialize in textual order, so FACTORY must come before the constants whose
     * constructor passes it to the superclass.
     */
    public static final DeployMode.Factory FACTORY =
        new DeployMode.Factory();


    public static class Factory extends EnumFactory
    {
        private Factory()
        {
        }

        public DeployMode get(String enumString)
            throws NoSuchEnumException
        {
            return (DeployMode)super.getEnum(enumString);
        }

        public DeployMode get(int enumInt)
            throws NoSuchEnumException
        {
            return (DeployMode)super.getEnum(enumInt);
        }

        private static final DeployMode[] EMPTY_ARR = {};

        public DeployMode[] getAll()
        {
            return (DeployMode[])super.getAllEnums(EMPTY_ARR);
        }
    }

    public static final DeployMode REPLACE = new DeployMode("REPLACE");
    public static final DeployMode ADD_TO = new DeployMode("ADD_TO");

    private DeployMode()
    {
    }

    private DeployMode(String stringValue)
    {
        super(stringValue, FACTORY);
    }

}

/*
 * Defines the fixed set of execution block kinds as typed enum constants, each registered with a
 * single shared factory. Callers look a kind up by its string or int value through FACTORY, or
 * list every kind with getAll.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

/**
 * Enum class for execution block types (install, uninstall and control).
 */

public class NamedBlockType extends com.ellebex.util.enum_.Enum
{
    public static class Factory extends EnumFactory
    {
	private Factory()
	{
	    super();
	}

	public NamedBlockType get(String value)
            throws NoSuchEnumException
	{
	    return((NamedBlockType) getEnum(value));
	}
	

        public NamedBlockType get(int value)
            throws NoSuchEnumException
        {
            return((NamedBlockType) getEnum(value));
        }


	/**
	 * The empty typed array lets the result be cast to NamedBlockType[].
	 */
	private static final NamedBlockType[] EMPTY_ARR = new NamedBlockType[0];
	public NamedBlockType[] getAll() {
	    return((NamedBlockType[]) getAllEnums(EMPTY_ARR));
	}
    }

    /**
     * This must be declared before the constants, because static fields initialize in textual
     * order and each constant passes FACTORY to its super constructor.
     */
    public static final Factory FACTORY = new Factory();

    public static final NamedBlockType INSTALL =
	new NamedBlockType("install");
    public static final NamedBlockType UNINSTALL =
	new NamedBlockType("uninstall");
    /**
     * The string value is "call", not "control", so string lookups for this kind must use "call".
     */
    public static final NamedBlockType CONTROL =
	new NamedBlockType("call");

    private NamedBlockType(String stringValue)
    {
	super(stringValue, FACTORY);
    }

    private NamedBlockType() {} // not allowed
}

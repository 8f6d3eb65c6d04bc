/*
 * Tokens for PhysicalCriteria2String: EMPTY marks null or empty criteria; '|' joins PHYS and VIRT.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.converters;

public class PhysicalCriteriaBase
{
    protected static final String INCLUDE_PHYSICAL = "PHYS";
    protected static final String INCLUDE_VIRTUAL = "VIRT";
    protected static final String EMPTY = "EMPTY";
    protected static final String TYPE_DELIMITERS = "|,";
}

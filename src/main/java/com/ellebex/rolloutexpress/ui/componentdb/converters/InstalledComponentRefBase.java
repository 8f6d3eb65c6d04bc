package com.ellebex.rolloutexpress.ui.componentdb.converters;

/**
 * All Converters which deal with InstalledComponentRef classes should extend
 * this base class in order to express the contract of what string form should be
 * used to represent the constituent parts of the object.
 */
public abstract class InstalledComponentRefBase
{
    /**
     * Delimiter used to separate each part of the object when
     * generating a string representation.
     */
    protected static final String PART_DELIMITERS = ":";
}

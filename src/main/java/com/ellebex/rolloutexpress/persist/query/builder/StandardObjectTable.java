package com.ellebex.rolloutexpress.persist.query.builder;

/**
 * An interface for a Table that contains columns for the
 * <code>PersistentObject</code>'s attributes.
 *
 */
public interface StandardObjectTable {
    /**
     * Column for the object's name attribute.
     */
    public StringColumn cName();
    public StringColumn cDescription();
    public EnumColumn cVisibility();
}

package com.ellebex.rolloutexpress.ui.converters;

/**
 * Defines shared Strings for entity naming and IDs
 *
 */
public interface Prefixes
{
    /**
     * ID prefix in name preference identifier for an entity using its name
     */
    String NAME_PREFIX = "NM:";

    /**
     * ID prefix in name preference identifier for an entity using its ID
     */
    String ID_PREFIX = "ID:";
}

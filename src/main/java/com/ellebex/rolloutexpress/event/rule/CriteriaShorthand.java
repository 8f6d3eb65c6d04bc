/*
 * Base for named, registered criteria presets: each one fills in a CriteriaMetaData through apply
 * and reports through appliesTo whether a given criteria matches it; FACTORY points to the
 * CriteriaShorthandManager singleton that keeps them all.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.util.enum_.EnumFactory;

public abstract class CriteriaShorthand extends com.ellebex.util.enum_.Enum {
    public static final EnumFactory FACTORY = CriteriaShorthandManager.INST;

    CriteriaShorthand(String inName,
                      EnumFactory inFactory) {
        super(inName, inFactory);
    }

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract void apply(CriteriaMetaData inCriteria);

    public abstract boolean appliesTo(CriteriaMetaData inCriteria);
}

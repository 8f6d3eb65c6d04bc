package com.ellebex.rolloutexpress.config;

import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompDBTransformer;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBTransformer;

/**
 * A transformer which can map var names and return a new template.
 *
 */

class NameMapper extends TokenTransformer {
    /** Map used to map names. */
    NameMap mNameMap;

    /**
     * Creates a new name mapper that will use the given map for all
     * of its name mapping.
     */
    public NameMapper(NameMap nameMap) {
        super(new ObjectTransformerImpl());
        setNameMap(nameMap);

        // Register the component and plan transformers with the object transformer.
        ObjectTransformerImpl ti = getTransformer();
        // The created transformers are not kept; only the registration their constructors perform
        // on ti is relied on.
        new CompDBTransformer(ti);
        new PlanDBTransformer(ti);
    }

    // overrides
    Token transform(Token token) {
        // A null token maps to null.
        if (token == null) return null;
        return token.mapNames(this);
    }

    // overrides
    InstalledComponentToken transform(InstalledComponentToken target) {
        return target.mapNames(this);
    }

    // overrides
    Token clone(Token token) {
        // Each token type decides through cloneForMapNames what copy name mapping needs.
        return token.cloneForMapNames();
    }

    // overrides
    InstalledComponentToken clone(InstalledComponentToken target) {
        return target.cloneForMapNames();
    }

    public NameMap getNameMap() {
        return mNameMap;
    }

    private void setNameMap(NameMap nameMap) {
        mNameMap = nameMap;
    }

    // overrides
    public RuntimeException mapException(Exception e) {
        // Checked exceptions raised while mapping become unchecked, with the original kept as the
        // cause.
        return new RuntimeException(e);
    }

}

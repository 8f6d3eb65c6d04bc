package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.util.file.Transform;

/**
 * Applies XML transforms to the XML content of the rows in
 * RT_COMPONENT_IMPL whose components extend the resource handler type.
 */
class Pass2ResourceHandlerMigrator extends TransformMigrator {
    private static final ComponentImplTable TABLE
        = ComponentImplTable.DEFAULT;

    /**
     * Apply the resource-handler-specific XSL transforms to pass in set.
     */
    public Pass2ResourceHandlerMigrator(Transform[] transforms) {
        // The transforms rewrite the XMLContent column, only in rows chosen by getWhereClause.
        super(TABLE, transforms, TABLE.XMLContent);
    }

    protected WhereClause getWhereClause() {
        // The match is an exact equality on the type name, so rows whose type differs in any way
        // are left alone.
        return where(equals(TABLE.ExtendsTypeName, "resource handler"));
    }

}

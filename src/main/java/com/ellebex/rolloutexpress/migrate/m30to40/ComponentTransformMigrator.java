/*
 * Applies the given transforms to the XMLContent column of the component implementation table,
 * limited to rows whose ID also appears as an OBJECTID in the 3.0 RT_COMPONENT table.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.migrate.TransformMigrator;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.util.file.Transform;

class ComponentTransformMigrator
    extends TransformMigrator
{
    private static final ComponentImplTable TABLE =
	ComponentImplTable.DEFAULT;
	
    public ComponentTransformMigrator(Transform[] transforms) {
	super(TABLE, transforms, TABLE.XMLContent);	
    }

    protected WhereClause getWhereClause() {
	ComponentTempTable ciT = ComponentTempTable.DEFAULT;
	// The subquery takes every OBJECTID, with no condition on system services.
	return where(in(TABLE.ID,
			ciT.select(sList(ciT.CompID))));
    }
}

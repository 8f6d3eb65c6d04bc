package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentToCategoryLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;

/**
 * First pass of the resource handler migration. The per-row migration is
 * currently a placeholder; the class also provides helpers for looking up
 * a resource handler's categories, creating a component type for it, and
 * copying platform, description, label, author and software vendor data
 * from the resource handler's component to a new component.
 */
class Pass1ResourceHandlerMigrator extends ResourceHandlerMigrator {
    /**
     * Name of the dependency group for depending on resource handlers
     */
    public static final String DEP_NAME = "type2handler";

    public Pass1ResourceHandlerMigrator() {
        super();
    }

    /**
     * Migrates a single resource handler row.
     */
    void migrate(SystemServiceData sysServiceData)
            throws PersistenceManagerException, RPCException {
        // currently, this is simply a placeholder
        return;
    }

    /**
     * Get the categories to which a resource handler should belong by finding
     * its category links in C_COMPONENT_TO_CATEGORY_LINK and figuring out
     * which categories correspond to those links's C_PARENT_ID's.
     */
    private CategoryIDSet getCatsForSystemService(String serviceName)
    throws PersistenceManagerException {
        // Nests three subqueries: the service's component ID, then the parent IDs of that
        // component's category links, then the category IDs for those parents.
        Select refdComp = selectSystemServiceCompID(serviceName);
        ComponentToCategoryLinkTable lt = ComponentToCategoryLinkTable.DEFAULT;
        Select cats = lt.selectParentIDs(refdComp);
        return SimpleComponentMigrator.selectCatIDs(cats, lt.ParentID);
    }

    private ComponentTypeRef createRsrcHandlerCompType(Component impl,
            String name)
            throws PersistenceManagerException, RPCException {
        // Each call creates and saves a new type named after the handler. It refers to impl by
        // path, name and version.
        ComponentTypeRef compType = new ComponentTypeRef();
        compType.setSimpleName(name);
        compType.setDescription(
            "component type for resource handler " + name);
        compType.setComponentRef(toCompRef(impl));
        // Every type made here gets the same order string, group and indent level.
        compType.setOrder("000750-000000-000000");
        compType.setGroup("any custom type");
        compType.setIndentLevel(1);
        compType.save();
        return compType;
    }

    /**
     * Copy computer platform, description, label, author and software vendor
     * information from the old resource handler's component, and apply it to
     * the new component.
     */
    public void copyAttributesFromService(ComponentID compID,
                        String serviceName)
            throws PersistenceManagerException {
        // ot and it are the same DEFAULT table. The subqueries read the service's component row,
        // and the update writes the row for compID.
        ComponentImplTable ot = ComponentImplTable.DEFAULT;
        ComponentImplTable it = ComponentImplTable.DEFAULT;
        // Each value is a scalar subquery on the service's component row. If no component matches
        // the service's name and version, SQL yields NULL and that column is set to NULL.
        ScalarExp platform = scalar(
                                it.select(
                                    sList(it.Platform),
                                    where(isServiceComp(it, serviceName))));
        ScalarExp desc = scalar(
                            it.select(
                                sList(it.Description),
                                where(isServiceComp(it, serviceName))));
        ScalarExp label = scalar(
                            it.select(
                                sList(it.Label),
                                where(isServiceComp(it, serviceName))));
        ScalarExp author = scalar(
                            it.select(
                                sList(it.Author),
                                where(isServiceComp(it, serviceName))));
        ScalarExp vendor = scalar(
                            it.select(
                                sList(it.SoftwareVendor),
                                where(isServiceComp(it, serviceName))));
        // The five assignments form a single update split into two lists joined by add. Only the
        // row whose ID equals compID changes.
        execute(
            ot.update(
                uList(
                    set(ot.Platform, platform),
                    set(ot.Description, desc),
                    set(ot.Label, label))
                .add(
                    uList(
                        set(ot.Author, author),
                        set(ot.SoftwareVendor, vendor))),
                where(equals(ot.ID, compID))));
    }


}

/*
 * Supplies the fixed set of sort orders for component type ref queries. Each constant is an
 * anonymous subclass that passes a key such as "name+" and the shared FACTORY to ObjectOrder. When
 * a query needs its ORDER BY clause, the base getOrderByList finds the ComponentTypeRefSQLOps
 * table in the query context and hands it to the constant's override. That override delegates to
 * the matching orderBy method of the table, so every column choice and sort direction is made
 * there.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class ComponentTypeRefOrder extends ObjectOrder {

	/**
	 * Declared before the constants so static initialization sets it first; if it moved below
	 * them, each constant's constructor would receive null as its factory.
	 */
	public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

    /**
     * Private, so the constants in this class are the only instances; callers pick one rather than
     * building their own order.
     */
    private ComponentTypeRefOrder(String inName) { super(inName, FACTORY); }
    
    /**
     * Called by the query framework; it resolves the table, and the subclass decides only which
     * ordering that table should produce.
     */
    protected OrderByList getOrderByList(QueryContext inConstraintContext) {
        // The cast relies on the context holding a table of exactly this ops type, which is what
        // getTableOfType is asked for.
        ComponentTypeRefSQLOps table = (ComponentTypeRefSQLOps)inConstraintContext.
            getTableOfType(ComponentTypeRefSQLOps.class);

        return getOrderByList(table, inConstraintContext);
    }
    
    /**
     * Each constant implements this with a single call on the table, passing the context through
     * so the table can build the clause for the current query.
     */
    protected abstract OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                                  QueryContext inConstraintContext);


    
    
	/**
	 * Keys pair up by suffix: "+" goes with an Asc table method and "-" with the matching Desc
	 * method, as in "name+" and "name-" here.
	 */
	public static final ComponentTypeRefOrder
    BY_NAME_ASC = new ComponentTypeRefOrder("name+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByNameAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_NAME_DESC = new ComponentTypeRefOrder("name-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByNameDesc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_GROUP_ASC = new ComponentTypeRefOrder("group+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByGroupAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_GROUP_DESC = new ComponentTypeRefOrder("group-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByGroupDesc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_ORDER_ASC = new ComponentTypeRefOrder("order+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByOrderAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_ORDER_DESC = new ComponentTypeRefOrder("order-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByOrderDesc(inConstraintContext);
        }};

	/**
	 * Unlike "order+", this key sorts through the table's plugin order method rather than the
	 * plain Order column method.
	 */
	public static final ComponentTypeRefOrder
    BY_PLUGIN_ORDER_ASC = new ComponentTypeRefOrder("pluginOrder+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByPluginOrderAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_PLUGIN_ORDER_DESC = new ComponentTypeRefOrder("pluginOrder-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByPluginOrderDesc(inConstraintContext);
        }};

	/**
	 * The "compRefName" keys sort by the full name of the referenced component, as the
	 * orderByComponentRefFullName methods they call show.
	 */
	public static final ComponentTypeRefOrder
    BY_COMPONENT_REF_NAME_ASC = new ComponentTypeRefOrder("compRefName+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByComponentRefFullNameAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_COMPONENT_REF_NAME_DESC = new ComponentTypeRefOrder("compRefName-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByComponentRefFullNameDesc(inConstraintContext);
        }};

	/**
	 * Version sorting goes through the table's component ref version methods.
	 */
	public static final ComponentTypeRefOrder
    BY_COMPONENT_REF_VERSION_ASC = new ComponentTypeRefOrder("compRefVersion+") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByComponentRefVersionAsc(inConstraintContext);
        }};

	public static final ComponentTypeRefOrder
    BY_COMPONENT_REF_VERSION_DESC = new ComponentTypeRefOrder("compRefVersion-") {
        protected OrderByList getOrderByList(ComponentTypeRefSQLOps inTable, 
                                             QueryContext inConstraintContext) {
            return inTable.orderByComponentRefVersionDesc(inConstraintContext);
        }};

}

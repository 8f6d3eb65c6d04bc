package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableDependency;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetImplTable;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.regex.GlobPattern;

/**
 * General purpose operations on components.
 */
class ComponentSQLOps extends ComponentImplTable {

  public ComponentSQLOps(String tableAlias) {
    super(tableAlias);
  }
  private ComponentSQLOps() { this(null); }

  /**
   * An instance of component operations without table alias.
   */
  public static final ComponentSQLOps DEFAULT = new ComponentSQLOps();

  /** {@inheritDoc} */
  public Table instance() {
    // Always returns the shared unaliased instance.
    return DEFAULT;
  }

  /** {@inheritDoc} */
  public Table instance(String alias) {
    return new ComponentSQLOps(alias);
  }

  /**
   * Returns a cond expression selecting only components whose
   * version is in the <tt>range</tt>.
   */
  public ConditionalExpression matchesVersion(VersionRange range) {
    return range.getConditional(Version);
  }

  /**
   * Returns a cond expression selecting only components whose
   * label is in the <tt>pat</tt>, case insensitive.
   */
  public ConditionalExpression matchesLabel(GlobPattern pat) {
    // Case-insensitive, because the label is compared in lower case.
    return likeLower(Label, pat);
  }

  /**
   * Returns a cond expression selecting only components that
   * are linked to the supplied category.
   */
  public ConditionalExpression matchesCat(CategoryID catID) {
    return ComponentToCategoryLinkTable.DEFAULT.matchesCategoryID(catID, ID);
    }

  /**
   * Gets a condition that selects components with the specified
   * path, name and version.
   */
  public ConditionalExpression isFullNameAndVersion(FolderID path, String name, String version) {
    return and(and(equals(PathID, path), equals(Name, name)), matchesVersion(version));
  }

  public OrderByList orderByFullNameAsc(QueryContext ctx) {
    // As a side effect this joins the folder table into ctx under the fixed alias "fT" on PathID.
    FolderImplTable fT = new FolderImplTable("fT");
    ctx.addTable(fT);
    ctx.addAndWhereCondition(equals(fT.ID, PathID));
    OrderByList result = dictOrderAsc(fT.FullPathString);
    result.add(dictOrderAsc(Name));
    // Version is ordered descending in both directions, so the newest version comes first within a
    // path and name.
    result.add(orderByVersionDesc(ctx));
    return result;
    }

  public OrderByList orderByFullNameDesc(QueryContext ctx) {
    FolderImplTable fT = new FolderImplTable("fT");
    ctx.addTable(fT);
    ctx.addAndWhereCondition(equals(fT.ID, PathID));
    OrderByList result = dictOrderDesc(fT.FullPathString);
    result.add(dictOrderDesc(Name));
    result.add(orderByVersionDesc(ctx));
    return result;
    }


  public OrderByList orderByLabelAsc(QueryContext ctx) {
    return dictOrderAsc(Label);
  }

  public OrderByList orderByLabelDesc(QueryContext ctx) {
    return dictOrderDesc(Label);
  }


  public OrderByList orderByExtendsTypeNameAsc(QueryContext ctx) {
    // Components with no type name sort as "untyped". Ties are ordered by full name.
    OrderByList result = dictOrderAsc(ifNull(ExtendsTypeName, v("untyped")));
    result.add(orderByFullNameAsc(ctx));
    return result;
  }

  public OrderByList orderByExtendsTypeNameDesc(QueryContext ctx) {
    OrderByList result = dictOrderDesc(ifNull(ExtendsTypeName, v("untyped")));
    result.add(orderByFullNameDesc(ctx));
    return result;
  }


  /**
   * Returns a conditional selecting components that should use(operate on)
   * plugin assets for the specified platform set ID.
   */
  public ConditionalExpression matchesPlatform(HostSetID hostSet)
          throws PersistenceManagerException, RPCException
  {
    // All platforms below the platform root that contain the given host set.
    HostSetID allPlatforms = SystemPluginConstants.getInstance().ALL_PLATFORMS_ID;
    // Only platforms under the platform root that contain the host set are accepted.
    HostSetIDSet validPlatforms = allPlatforms.getDescendantsContaining(hostSet);
    return matchesPlatform(validPlatforms);
  }

  /**
   * Returns a conditional selecting components that should use(operate on)
   * plugin assets for the specified platform.
   */
  public ConditionalExpression matchesPlatform(HostID host)
          throws PersistenceManagerException, RPCException
  {
    HostSetIDSet platforms =
            SystemPluginConstants.getInstance().ALL_PLATFORMS_ID.getDescendantsContaining(host);
    return matchesPlatform(platforms);
  }

  public ConditionalExpression matchesPlatform(HostSetIDSet hostSetIDSet) {
    HostSetImplTable hst = HostSetImplTable.DEFAULT;
    HostSetID[] hostSets = hostSetIDSet.toIDArray();
    // Components are compared by their Platform column against the host set names, not their IDs.
    Select allPlatforms =
            hst.select(sList(hst.Name),
                       where(emptyIn(hst.ID, rList(hostSets))));

    return in(Platform, allPlatforms);
  }

  /**
   * Gets a condition that selects only components in the supplied
   * <tt>refs</tt>.
   */
  public ConditionalExpression matchesRefs(ComponentRef[] refs) {
    return matchesRefs(refs, this);
  }

  public static ConditionalExpression matchesRefs(ComponentRef[] refs,
                                                  ComponentImplTable t) {
    // An empty array matches nothing.
    if(refs.length == 0) {
      return none();
      }

    Select pathsAndNames = null;
    // Builds one anonymous (path, name) row per ref, chained together. Versions are not compared,
    // so every version of a named component matches.
    for (int i = 0; i < refs.length; i++) {
      ScalarExp pathLit = v(refs[i].getPath());
      ScalarExp nameLit = v(refs[i].getComponentName());
      pathsAndNames = anonSelect(sList(pathLit, nameLit), pathsAndNames);
      } 
    return in(cList(t.PathID, t.Name), pathsAndNames);
    }

  /**
   * Gets a condition that selects only those components that
   * directly use the specified type.
   */
  public ConditionalExpression usesType(ComponentTypeRefID typeID) {
    return usesAnyOfTypes(anonSelect(sList(v(typeID))));
  }

  /**
   * Gets a condition that selects all components that directly
   * use any of the specified types
   */
  public ConditionalExpression usesAnyOfTypes(Select typeIDs) {
    CompTypeRefToComponentLinkTable ctl = CompTypeRefToComponentLinkTable.DEFAULT;
    CompTypeRefToCompTypeRefLinkTable ttl = CompTypeRefToCompTypeRefLinkTable.DEFAULT;

    // Get all children of any of the type IDs, as those derived
    // types will also use the socket.
    Select derivedTypes = ttl.selectChildIDs(typeIDs);

    // select all components that either extend the
    // specified component types or extend derived types
    return or(in(ID, ctl.selectChildIDs(typeIDs)),
              in(ID, ctl.selectChildIDs(derivedTypes)));
  }

  /**
   * Gets a condition that selects all components that
   * use a type referring to any of the specified components.
   */
  public ConditionalExpression usesAnyOfComps(Select compIDs) {
    ComponentTypeRefSQLOps tt = ComponentTypeRefSQLOps.DEFAULT;
    // aliased, since this is a self join.
    ComponentSQLOps ict = new ComponentSQLOps("ict");
    Select compTypeIDs =
            tt.select(sList(tt.ID),
                      where(tt.refsComp(ict, in(ict.ID, compIDs))));
    return usesAnyOfTypes(compTypeIDs);
  }

  TableDependency getTypeUserDependency() {
    return new TableDependency() {
      public void onUpdate(Select compIDsUpdated)
              throws PersistenceManagerException
      {
        // When components change, the update count of every component whose type refers to them is
        // incremented.
        ConditionalExpression isUserOfUpdatedComps =
                usesAnyOfComps(compIDsUpdated);
        QueryBuilder.execute(incrUpdateCountWhere(isUserOfUpdatedComps));
      }
    };
  }

  /**
   * Gets a conditional expression which selects only those components
   * that are public or that live in the specified folder.
   *
   * @param  wsFolder  The folder whose components are also accepted.
   */
  public ConditionalExpression isAccessibleTo(FolderID wsFolder) {
    // Public components match from any folder. Other components match only if they live in
    // wsFolder.
    return or(equals(AccessMode, com.ellebex.rolloutexpress.systemmodel.componentdb.AccessMode.PUBLIC),
                        equals(PathID,        wsFolder));
  }
  
  /**
   * Creates a conditional expression that selects components with
   * the specified modifier.
   */
  public ConditionalExpression hasModifier(Modifier modifier) {
    return equals(Modifier, modifier);
  }


  /**
   * Gets a condition that ensures that this component extends 
   * the named type.
   */
  public ConditionalExpression extendsType(String name) {
    return equals(ExtendsTypeName, name);
  }


  /**
   * Gets a condition that evaluatest to true if this component's 
   * type extends the specified type, insensitive-to-multiply-derived 
   * types.
   */
  public ConditionalExpression isInstanceOfType(String typeName) {
    ComponentTypeRefSQLOps ctr = new ComponentTypeRefSQLOps("ctr");
    return in(ExtendsTypeName, ctr.selectNamesOfInstancesOfType(typeName));
  }


  /**
   * Gets a condition that evaluatest to true if this component's 
   * type is in the given type group, insensitive-to-multiply-derived
   * types.
   */
  public ConditionalExpression isInstanceOfTypeGroup(String group) {
    ComponentTypeRefSQLOps ctr = new ComponentTypeRefSQLOps("ctr");
    return in(ExtendsTypeName, ctr.selectNamesOfInstancesOfGroup(group));
    }


  /**
   * Marks the configuration template for the supplied component as validated.
   * 
   * @param  compID  The component to mark.
   */
  int markConfigTemplateValidated(ComponentID compID)
    throws PersistenceManagerException
  {
    // Returns the number of rows updated.
    return execute(update(uList(set(ConfigTemplateIsValidated, true)),
                          where(equals(ID, compID))));
  }
}

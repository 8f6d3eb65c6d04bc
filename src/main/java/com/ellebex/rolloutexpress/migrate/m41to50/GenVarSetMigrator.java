/*
 * Rewrites the stored variable-settings strings of the persistent variable-settings table during
 * the 4.1-to-5.0 migration. Each row is read as an ID and a settings string, and its migration is
 * deferred into a Migratable; when that runs, each "key:name=value" or "name=value" entry is
 * renamed through RenameUtil and the row is updated in place. Values of component variables are
 * also swapped through a lookup map. That map is built once, on first use, by querying which
 * installed components belong to certain plugin component types (or types derived from them), and
 * recording their variable-settings IDs against a table of old-to-new class names.
 */
package com.ellebex.rolloutexpress.migrate.m41to50;

import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.migrate.Migratable;
import com.ellebex.rolloutexpress.migrate.TableMigrator;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.IDValueProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CompTypeRefToCompTypeRefLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefImplTable;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstalledComponentTable;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GenVarSetMigrator extends TableMigrator {

  private static PersistentVariableSettingsTable TABLE =
    PersistentVariableSettingsTable.DEFAULT;

  /**
   * Lazily built map from a variable-settings ID to a map of old class name to new class name; it
   * stays null until the first lookup and is then kept for this migrator's lifetime.
   */
  private Map mInstalledValueMap;

  protected Table getTable() {
    return TABLE;
  }

  protected SelectList getSelectList() {
    return sList(
      TABLE.ID,
      TABLE.VarSettings);
  }

  protected ColumnNode getOrderColumn() {
    return TABLE.ID;
  }

  @Override
  protected Migratable processRow(ResultSet rs) throws PersistenceManagerException, SQLException {
    // The ID and settings string are read now, while the result set is on this row, and captured
    // by the anonymous Migratable for the later update.
    final ObjectID id = TABLE.ID.retrieveValue(rs);
    final String vars = TABLE.VarSettings.retrieveValue(rs);
    return new Migratable() {
      public void migrate() throws PersistenceManagerException, IOException {
        GenVarSetMigrator.this.migrate(id, vars);
      }
      public String toString() { return "ID:" + id; }
    };
  }

  private void migrate(ObjectID id, String varsStr)
    throws PersistenceManagerException, IOException {

    // Set before any entry is mapped, because the mapTypeName, mapCompVarName and mapConfigVar
    // calls below depend on the active name map.
    RenameUtil.setNameMap("component");

    Database db = PersistenceManager.getInstance().getDefaultDatabase();
    String vars[] = StringAttributeMap.arrayFromSQLString(db, varsStr);
    for (int i = 0; i < vars.length; i++) {
      vars[i] = mapEntry(id, vars[i]);
    }
    varsStr = StringAttributeMap.arrayToSQLString(vars);


    // Writes the re-serialized array back over the same row, matched by its ID.
    execute(update(
      TABLE,
      uList(set(TABLE.VarSettings, varsStr)),
      where(equals(TABLE.ID, id))));
  }

  private String mapEntry(ObjectID id, String entry)
    throws PersistenceManagerException {

    // Splits on the first '=' so a value may itself contain '='; for "a:b=c=d" the value is "c=d".
    // An entry with no '=' makes substring(0, -1) throw StringIndexOutOfBoundsException.
    int ndx = entry.indexOf('=');
    String keyAndName = entry.substring(0, ndx);
    String val = entry.substring(ndx + 1);

    ndx = keyAndName.indexOf(':');
    // With no ':' the key part is kept as written and only the value goes through mapConfigVar;
    // for "x=y" the result is "x=" plus the mapped "y".
    if (ndx == -1) {
      return keyAndName + '=' + RenameUtil.mapConfigVar(val);
    }

    // The type key is everything before the first ':', and the name is the rest; for "t:n=v" the
    // key is "t" and the name is "n", and the result is mapped(t) + ":" + mapped(n) + "=" + the
    // installed value for this row.
    String key = keyAndName.substring(0, ndx);
    String name = keyAndName.substring(ndx + 1);
    key = RenameUtil.mapTypeName(key);
    name = RenameUtil.mapCompVarName(name);

    return key + ':' + name + '=' + mapInstalledValue(id, val);
  }

  private String mapInstalledValue(ObjectID id, String val)
    throws PersistenceManagerException {

    // Falls back to the unchanged value when this row's ID was not collected for any plugin type,
    // or when the value is not one of the mapped class names.
    Map valueMap = (Map)getInstalledValueMap().get(id);
    if (valueMap == null) {
      return val;
    }

    String newVal = (String)valueMap.get(val);
    if (newVal != null) {
      return newVal;
    }

    return val;
  }

  private Map getInstalledValueMap() throws PersistenceManagerException {
    if (mInstalledValueMap == null) {
      mInstalledValueMap = new HashMap();

      // A later call replaces the inner map for an ID that an earlier call also found, so an ID
      // matching several type names keeps the map of the last one.
      populateMapWL(mInstalledValueMap, "web application", "webapp.WebApp");
      populateMapWL(mInstalledValueMap, "EJB", "ejb.EJB");
      populateMapWL(mInstalledValueMap, "enterprise application", "entapp.EntApp");
      populateMapWin(mInstalledValueMap);
    }
    return mInstalledValueMap;
  }

  ////////////////////////////////////////////////////////////////////////////
  // BEGIN Weblogic variable mapping code

  private void populateMapWL(
    Map map, String typeNameBase, String packagePrefix)
    throws PersistenceManagerException {

    // Each base name yields three type names: "web application" gives the plugin-prefixed base,
    // "web application container" and "web application settings", each paired with its own set of
    // class renames.
    String weblogicPluginName = "com.sun.weblogic#";

    populateMap(map,
                weblogicPluginName + typeNameBase,
                getTargeterMap(packagePrefix));

    populateMap(map,
                weblogicPluginName + typeNameBase + " container",
                getRegMap(packagePrefix));

    populateMap(map,
                weblogicPluginName + typeNameBase + " settings",
                getConfigMap(packagePrefix));
  }

  /**
   * Five targeting classes; with prefix "webapp.WebApp", the first key ends in
   * "webapp.WebAppTargetServerFactory".
   */
  private Map getTargeterMap(String prefix) {
    Map result = new HashMap();
    mapExecJavaWL(result, prefix + "TargetServerFactory");
    mapExecJavaWL(result, prefix + "UntargetServerFactory");
    mapExecJavaWL(result, prefix + "TargetClusterFactory");
    mapExecJavaWL(result, prefix + "UntargetClusterFactory");
    mapExecJavaWL(result, prefix + "ExportTargetsFactory");
    return result;
  }

  private Map getRegMap(String prefix) {
    Map result = new HashMap();
    mapExecJavaWL(result, prefix + "RegisterFactory");
    mapExecJavaWL(result, prefix + "ApplyConfigFactory");
    mapExecJavaWL(result, prefix + "UnregisterFactory");
    return result;
  }

  private Map getConfigMap(String prefix) {
    Map result = new HashMap();
    mapExecJavaWL(result, prefix + "ExportConfigFactory");
    return result;
  }

  /**
   * Keeps the class suffix and swaps only the package prefix, so the old and the new name differ
   * in the package alone.
   */
  private void mapExecJavaWL(Map map, String className) {
    map.put(
      "com.ellebex.rolloutexpress.plugins.weblogic.execjava." + className,
      "com.sun.n1.sig.plugin.weblogic.execjava." + className);
  }

  // END Weblogic variable mapping code
  ////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  // BEGIN Windows variable mapping code

  private void populateMapWin(Map map) throws PersistenceManagerException{
    Map winMap = new HashMap();

    mapExecJavaWin(winMap, "WebSiteFilterExportFactory");
    mapExecJavaWin(winMap, "WebSiteExportFactory");
    mapExecJavaWin(winMap, "GlobalFilterExportFactory");
    mapExecJavaWin(winMap, "GlobalSettingsExportFactory");

    populateMap(
      map,
      "com.sun.windows#metabase base ct",
      winMap);
  }

  /**
   * Same suffix-preserving rename as the other mapping helper, with the metabase packages.
   */
  private void mapExecJavaWin(Map map, String className) {
    map.put(
      "com.ellebex.rolloutexpress.plugins.win32.execjava.metabase." + className,
      "com.sun.n1.sig.plugin.windows.execjava.metabase." + className);
  }

  // END Windows variable mapping code
  ////////////////////////////////////////////////////////////////////////////

  private void populateMap(Map map, String typeName, Object obj)
    throws PersistenceManagerException {

    // The same type table appears twice in the nested query, so the two instances use the distinct
    // aliases "ictr" and "ctr" to keep their columns apart.
    ComponentTypeRefImplTable ictr =
      new ComponentTypeRefImplTable("ictr");
    Select typeID =
      ictr.select(sList(ictr.ID), where(equals(ictr.Name, typeName)));

    Select derivedTypeIDs =
      CompTypeRefToCompTypeRefLinkTable.DEFAULT.selectChildIDs(typeID);

    ComponentTypeRefImplTable ctr =
      new ComponentTypeRefImplTable("ctr");
    // Matches the named type itself or any ID that the link table returns as a child of it, so
    // components of derived types are included.
    Select derivedTypeNames =
      ctr.select(sList(ctr.Name), where(or(
        equals(ctr.Name, typeName),
        in(ctr.ID, derivedTypeIDs))));

    ComponentImplTable ct = ComponentImplTable.DEFAULT;
    Select compsOfType = ct.select(
      sList(ct.ID), where(in(ct.ExtendsTypeName, derivedTypeNames)));

    PersistentInstalledComponentTable ict =
      PersistentInstalledComponentTable.DEFAULT;
    // Chains the subqueries: type names, then components that extend them, then the
    // variable-settings IDs of installed components of those components.
    Select instVarsOfType =
      ict.select(sList(ict.VariableSettingsID),
                 where(in(ict.ComponentID, compsOfType)));

    IDValueProcessor idProcessor = new IDValueProcessor(
      ict.VariableSettingsID);

    execute(instVarsOfType, idProcessor);
    Iterator ids = idProcessor.getRetrievedValues().iterator();
    while (ids.hasNext()) {
      // Every collected ID is mapped to the same obj instance, so IDs share one inner map rather
      // than copies of it.
      map.put(ids.next(), obj);
    }
  }

}

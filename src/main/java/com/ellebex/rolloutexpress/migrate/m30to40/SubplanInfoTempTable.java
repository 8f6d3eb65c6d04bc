/*
 * Describes the schema of a temporary table that links each subplan to the components and variable
 * settings created for it. Each column field maps a logical name to a physical column, the
 * constructor registers all six, and DEFAULT is a shared alias-less instance. Permission checks do
 * nothing.
 */
package com.ellebex.rolloutexpress.migrate.m30to40;

import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * This is a table that is used to temporarily hold references to the
 * components and variable settings generated for each subplan.
 */
public class SubplanInfoTempTable
  extends Table {

  public final transient StringColumn     SubplanInfoID = new StringColumn(this, "SubplanInfoID") {
    public String getColumnName() { return "OBJECTID"; }
  };
  public final transient StringColumn     SubplanName = new StringColumn(this, "SubplanName") {
    public String getColumnName() { return "C_SUBPLAN_NAME"; }
  };
  public final transient StringColumn     Targets = new StringColumn(this, "Targets") {
    public String getColumnName() { return "C_TARGETS"; }
  };
  public final transient StringColumn     SubplanID = new StringColumn(this, "SubplanID") {
    public String getColumnName() { return "C_SUBPLAN_ID"; }
  };
  public final transient StringColumn     GeneratedVariableSettingsIDs = new StringColumn(this, "GeneratedVariableSettingsIDs") {
    public String getColumnName() { return "C_VARSET_IDS"; }
  };
  public final transient StringColumn     ComponentIDs = new StringColumn(this, "ComponentIDs") {
    public String getColumnName() { return "C_COMPONENT_IDS"; }
  };

  /**
   * Field initializers run before this body, so each addColumn receives an already built column.
   */
  public SubplanInfoTempTable(String alias) {
    super(alias);

    addColumn(SubplanInfoID);
    addColumn(SubplanName);
    addColumn(Targets);
    addColumn(SubplanID);
    addColumn(GeneratedVariableSettingsIDs);
    addColumn(ComponentIDs);
  }

  private SubplanInfoTempTable() {
    this(null);
  }

  /**
   * Globally defined Singleton shared Instance.
   */
  public static final SubplanInfoTempTable DEFAULT = new SubplanInfoTempTable();

  /**
   * getJavaClass returns null, so no Java class is tied to these rows.
   */
  public Class getJavaClass() { return null; }
  /**
   * instance() returns the shared DEFAULT, while instance(alias) builds a new aliased table each
   * call.
   */
  public Table instance() { return DEFAULT; }
  public Table instance(String alias) {
    return new SubplanInfoTempTable(alias);
  }
  public String getTableName() { return "RT_SUBPLAN_INFO"; }

  public void checkReadPermission() { }
  public void checkWritePermission() { }
  public void checkDeletePermission() { }
}

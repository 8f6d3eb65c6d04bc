/*
 * Maps ExecutionPlanToExecutionPlanNameRef rows to a table with ChildName, ParentID and ChildPath
 * columns; the observer query reads it to find plans that refer to another plan by name and path.
 * DEFAULT is the shared unaliased instance, and instance(alias) makes aliased copies.
 * retrieveObject turns the current ResultSet row into the mapped reference object through the base
 * class.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.util.NameRefTable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * MappedClassTable
 *
 * @target-class com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanToExecutionPlanNameRef
 *
 */
public class ExecutionPlanToExecutionPlanNameRefTable extends NameRefTable {
   private static final long serialVersionUID = -3788620765653498152L;

   //column names
   public final transient StringColumn ChildName;
   public final transient IDColumn ParentID;
   public final transient StringColumn ChildPath;
   /**
    * Built through the private no-arg constructor, so it has a null alias.
    */
   public static final ExecutionPlanToExecutionPlanNameRefTable DEFAULT =
      new ExecutionPlanToExecutionPlanNameRefTable();

   /**
    * Names the class that retrieveObjectFrom builds for each row.
    */
   public Class getJavaClass() {
      return ExecutionPlanToExecutionPlanNameRef.class;
   }

   //column accessors
   public StringColumn cChildName() {
      return ChildName;
   }

   public IDColumn cParentID() {
      return ParentID;
   }

   public StringColumn cChildPath() {
      return ChildPath;
   }

   public ExecutionPlanToExecutionPlanNameRefTable(String inAlias) {
      super(inAlias);
      // Each column is tied to this instance and its alias, then registered with addColumn in this
      // order.
      ChildName = new StringColumn(this, "ChildName");
      addColumn(ChildName);
      ParentID = new IDColumn(this, "ParentID");
      addColumn(ParentID);
      ChildPath = new StringColumn(this, "ChildPath");
      addColumn(ChildPath);
   }

   private ExecutionPlanToExecutionPlanNameRefTable() {
      this(null);
   }

   /**
    * Casts the base result to the class given by getJavaClass.
    */
   public ExecutionPlanToExecutionPlanNameRef retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException {
      return (ExecutionPlanToExecutionPlanNameRef)retrieveObjectFrom(inRS);
   }

   public Table instance() {
      return DEFAULT;
   }

   public Table instance(String inAlias) {
      return new ExecutionPlanToExecutionPlanNameRefTable(inAlias);
   }

}

/*
 * Maps ExecutionPlanToComponentNameRef rows to a table with ChildName, ParentID and ChildPath
 * columns; the observer query reads it to find plans that refer to a component by name and path.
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
 * @target-class com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanToComponentNameRef
 *
 */
public class ExecutionPlanToComponentNameRefTable extends NameRefTable {
   private static final long serialVersionUID = -7995192640555844724L;

   //column names
   public final transient StringColumn ChildName;
   public final transient IDColumn ParentID;
   public final transient StringColumn ChildPath;
   /**
    * Built through the private no-arg constructor, so it has a null alias.
    */
   public static final ExecutionPlanToComponentNameRefTable DEFAULT =
      new ExecutionPlanToComponentNameRefTable();

   /**
    * Names the class that retrieveObjectFrom builds for each row.
    */
   public Class getJavaClass() {
      return ExecutionPlanToComponentNameRef.class;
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

   public ExecutionPlanToComponentNameRefTable(String inAlias) {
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

   private ExecutionPlanToComponentNameRefTable() {
      this(null);
   }

   /**
    * Casts the base result to the class given by getJavaClass.
    */
   public ExecutionPlanToComponentNameRef retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException {
      return (ExecutionPlanToComponentNameRef)retrieveObjectFrom(inRS);
   }

   public Table instance() {
      return DEFAULT;
   }

   public Table instance(String inAlias) {
      return new ExecutionPlanToComponentNameRefTable(inAlias);
   }

}

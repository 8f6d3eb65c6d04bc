/*
 * Describes the stored layout of ExecNativeOutput beans as eight named columns and turns result
 * rows back into those beans. Each column field is built against this table, and the alias
 * constructor registers all eight with the base Table. The cX accessors return those same column
 * objects, and getJavaClass names the bean class. retrieveObject narrows the base class's row
 * object to ExecNativeOutput.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.LongColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DBStdOutput and DBStdError hold the escaped text. They pair with the bean's
 * getDBStdOutput/getDBStdError accessors, not with its raw fields. There is no column for the
 * failure exception or the no-output and no-error flags.
 */
public class ExecNativeOutputTable extends Table
{
   /**
    * The column fields are transient, so Java serialization leaves them out of the stream.
    */
   private static final long serialVersionUID = -3536926782117939509L;

   public final transient IDColumn StepID = new IDColumn(this, "StepID");
   public final transient LongColumn OutStartIdx = new LongColumn(this, "OutStartIdx");
   public final transient IDColumn TaskID = new IDColumn(this, "TaskID");
   public final transient StringColumn ExitCode = new StringColumn(this, "ExitCode");
   public final transient StringColumn DBStdError = new StringColumn(this, "DBStdError");
   public final transient LongColumn ErrStartIdx = new LongColumn(this, "ErrStartIdx");
   public final transient StringColumn DBStdOutput = new StringColumn(this, "DBStdOutput");
   public final transient IDColumn TargetID = new IDColumn(this, "TargetID");

   /**
    * DEFAULT has a null alias and is what instance() returns. instance(alias) builds a new table
    * on every call.
    */
   public static final ExecNativeOutputTable DEFAULT = new ExecNativeOutputTable();

   public Class getJavaClass() {
      return ExecNativeOutput.class;
   }

   public IDColumn cStepID() { return StepID; }
   public LongColumn cOutStartIdx() { return OutStartIdx; }
   public IDColumn cTaskID() { return TaskID; }
   public StringColumn cExitCode() { return ExitCode; }
   public StringColumn cDBStdError() { return DBStdError; }
   public LongColumn cErrStartIdx() { return ErrStartIdx; }
   public StringColumn cDBStdOutput() { return DBStdOutput; }
   public IDColumn cTargetID() { return TargetID; }

   /**
    * The column field initializers run before this body, so each addColumn call gets a built
    * column. A new column needs both a field and an addColumn call here.
    */
   public ExecNativeOutputTable(String alias) {
      super(alias);
      addColumn(StepID);
      addColumn(OutStartIdx);
      addColumn(TaskID);
      addColumn(ExitCode);
      addColumn(DBStdError);
      addColumn(ErrStartIdx);
      addColumn(DBStdOutput);
      addColumn(TargetID);
   }

   private ExecNativeOutputTable() {
      this(null);
   }

   public ExecNativeOutput retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException
   {
      // The cast fails with ClassCastException if the base Table builds an object of any other
      // class.
      return (ExecNativeOutput) retrieveObjectFrom(inRS);
   }

   public Table instance() {
      return DEFAULT;
   }

   /**
    * Passing null gives a table laid out like DEFAULT, but as a new object rather than DEFAULT
    * itself.
    */
   public Table instance(String alias) {
      return new ExecNativeOutputTable(alias);
   }

}

package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.DateColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query-builder table for DifferenceJob rows. It adds a settings ID and start/complete date
 * columns to the columns Table supplies itself, such as the ID column used in
 * DifferenceSettingsOrder.
 */
public class DifferenceJobTable 
  extends Table
{
  private static final long serialVersionUID = 2896368424358520221L;

  // constructor
   public DifferenceJobTable(String alias)
   {
    super(alias);
    // Instance field initializers run before this constructor body, so the column fields are
    // already non-null when registered.
    addColumn(DifferenceSettingsID);
    addColumn(DifferenceStart);
    addColumn(DifferenceComplete);
   }


   /* Generated method follows */
   /**
    * Get the Java Class that this Table maps to.
    * @return The Java Class that objects retrieved into by Select & co. should have.
    */
   public Class getJavaClass()
   {
     return DifferenceJob.class;
   }

   /* Generated method follows */
   /**
    * Use this method to retrieve an object from a ResultSet that
    * was selected from SQL defined using the column objects
    * from this table.
    * rs must be positioned at the row to retrieve
    * the object from (<CODE>rs.next()</CODE> must have been
    * called).
    * @param inRS Results of a select to get the values from.
    * @return The object retrieved.
    */
   public DifferenceJob retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException
   {
      return (DifferenceJob) retrieveObjectFrom(inRS);
   }

   /**
    * Columns this table represents.
    */
      public final transient IDColumn DifferenceSettingsID
    = new IDColumn(this, "DifferenceSettingsID");
      public final transient DateColumn DifferenceStart
    = new DateColumn(this, "DifferenceStart");
      public final transient DateColumn DifferenceComplete
    = new DateColumn(this, "DifferenceComplete");

   /**
    * Get the instance of the Table without an alias.
    * @return A Table for this Table (with no alias).
    */
   public Table instance()
   {
     // DEFAULT is the shared instance; its alias is null.
     return DEFAULT;
   }

   /* Generated method follows */
   /**
    * Getter method.
    */
   public IDColumn cDifferenceSettingsID()
   {
   return DifferenceSettingsID;
   }

   /* Generated method follows */
   /**
    * Getter method.
    */
   public DateColumn cDifferenceStart()
   {
   return DifferenceStart;
   }

   /* Generated method follows */
   /**
    * Getter method.
    */
   public DateColumn cDifferenceComplete()
   {
   return DifferenceComplete;
   }

   /* Generated method follows */
   /**
    * Get the instance of the Table with the given alias.
    * @param inAlias The name to be used to alias this Table
    * when used in a SQL expression.
    * @return A Table for this Table with the given alias.
    */
   public Table instance(String inAlias)
   {
     // Each alias gets a fresh table, so one query can use this table twice under different
     // aliases, as the active orderings do.
     return new DifferenceJobTable(inAlias);
   }

    /**
    * Constructor.
    */
    private DifferenceJobTable()
   {
    // A null alias gives the unaliased form used for DEFAULT.
    this(null);
  }

    public static final DifferenceJobTable DEFAULT = new DifferenceJobTable();
}

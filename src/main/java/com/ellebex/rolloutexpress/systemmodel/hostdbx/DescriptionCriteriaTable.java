/*
 * Maps description criteria to a table of four columns: comparison type, value pattern string,
 * owning host search ID and the SQL form of the pattern. Each instance is built for a table alias.
 * A shared DEFAULT has a null alias, and instance(alias) makes new aliased tables. retrieveObject
 * reads a row through the base class and casts the result to DescriptionCriteria, the class that
 * getJavaClass names.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapping for <code>DescriptionCriteria</code> objects.
 */
public class DescriptionCriteriaTable extends AttributeCriteriaTable
{
   private static final long serialVersionUID = -1368870979213175863L;

   public Class getJavaClass()
   {
      return DescriptionCriteria.class;
   }

   /**
    * The columns are transient, so they are left out of Java serialization of the table. Field
    * initializers run before the constructor body, so addColumn never receives null.
    */
   public final transient EnumColumn ComparisonType = new EnumColumn(this, "ComparisonType");
   public final transient StringColumn ValuePatternString = new StringColumn(this, "ValuePatternString");
   public final transient IDColumn HostSearchID = new IDColumn(this, "HostSearchID");
   public final transient StringColumn ComparisonValuePatternSQL = new StringColumn(this, "ComparisonValuePatternSQL");

    public EnumColumn cComparisonType() { return ComparisonType; }
    public StringColumn cValuePatternString() { return ValuePatternString; }
    public IDColumn cHostSearchID() { return HostSearchID; }
    public StringColumn cComparisonValuePatternSQL() { return ComparisonValuePatternSQL; }


   public DescriptionCriteriaTable(String inTableAlias)
   {
      super(inTableAlias);
      addColumn(ComparisonType);
      addColumn(ValuePatternString);
      addColumn(HostSearchID);
      addColumn(ComparisonValuePatternSQL);
   }


   /**
    * DEFAULT constructor - disallowed. Only the static DEFAULT is used
    */
   private DescriptionCriteriaTable()
   {
      // Chains with a null alias and is only reached when building DEFAULT.
      this(null);
   }

   public static final DescriptionCriteriaTable DEFAULT = new DescriptionCriteriaTable();

   public DescriptionCriteria retrieveObject(ResultSet inResultSet) throws ClassMapException, SQLException
   {
      return (DescriptionCriteria)retrieveObjectFrom(inResultSet);
   }


   public Table instance()
   {
      return DEFAULT;
   }

   public Table instance(String inTableAlias)
   {
      return new DescriptionCriteriaTable(inTableAlias);
   }

}

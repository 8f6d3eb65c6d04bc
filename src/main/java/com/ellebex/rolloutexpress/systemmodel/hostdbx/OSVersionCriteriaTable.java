package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapping for OSVersionCriteria objects.
 */
public class OSVersionCriteriaTable extends AttributeCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final OSVersionCriteriaTable DEFAULT = new OSVersionCriteriaTable();

  // ---- MEMBERS -----------------------------------------------------------
  /**
   * Returns our associated Java class.
   *
   * @return  Class
   */
  public Class getJavaClass() {
    // Rows read through this table become OSVersionCriteria objects, and retrieveObject casts to
    // this class, so the two must name the same type.
    return OSVersionCriteria.class;
  }

  /**
   * comparisonType.
   *
   * @creates  EnumColumn(OSVersionCriteriaTable)
   */
  public final transient EnumColumn ComparisonType = new EnumColumn(this, "ComparisonType");

  /**
   * Return the comparisonType.
   * @return  EnumColumn(OSVersionCriteriaTable)
   */
  public EnumColumn cComparisonType() { return ComparisonType; }


  /**
   * valuePatternString.
   *
   * @creates  StringColumn(OSVersionCriteriaTable)
   */
  public final transient StringColumn ValuePatternString = new StringColumn(this, "ValuePatternString");

  /**
   * Return the valuePatternString.
   * @return  StringColumn(OSVersionCriteriaTable)
   */
  public StringColumn cValuePatternString() { return ValuePatternString; }


  /**
   * hostSearchID.
   *
   * @creates  IDColumn(OSVersionCriteriaTable)
   */
  public final transient IDColumn HostSearchID = new IDColumn(this, "HostSearchID");

  /**
   * Return the hostSearchID.
   * @return  IDColumn(OSVersionCriteriaTable)
   */
  public IDColumn cHostSearchID() { return HostSearchID; }


  /**
   * comparisonValuePatternSQL.
   *
   * @creates  StringColumn(OSVersionCriteriaTable)
   */
  public final transient StringColumn ComparisonValuePatternSQL = new StringColumn(this, "ComparisonValuePatternSQL");

  /**
   * Return the comparisonValuePatternSQL.
   * @return  StringColumn(OSVersionCriteriaTable)
   */
  public StringColumn cComparisonValuePatternSQL() { return ComparisonValuePatternSQL; }


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a OSVersionCriteriaTable table with an alias.
   * @param alias  the alias to use for the table
   */
  public OSVersionCriteriaTable(String alias) {
    // super must come first. The column fields are initialized right after it returns, so they
    // already exist when addColumn runs below.
    super(alias);
    // add all compositor columns to the table
    addColumn(ComparisonType);
    addColumn(ValuePatternString);
    addColumn(HostSearchID);
    addColumn(ComparisonValuePatternSQL);

  }

  /**
   * Constructs a OSVersionCriteriaTable table without an alias.
   */
  private OSVersionCriteriaTable() {
    // This private constructor backs only the DEFAULT instance, which has a null alias. Aliased
    // tables come from instance(String).
    this(null);
  }

  /**
   * The cast throws ClassCastException if the mapped object is not an OSVersionCriteria. It relies
   * on getJavaClass returning that class.
   */
  public OSVersionCriteria retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
    return (OSVersionCriteria)retrieveObjectFrom(inRS);
  }

  // ---- TABLE INSTANCE ACCESS ---------------------------------------------
  /**
   * {@inheritDoc}
   */
  public Table instance() {
    // This always returns the same unaliased DEFAULT object, never a fresh table.
    return DEFAULT;
  }
    
  /**
   * {@inheritDoc}
   */
  public Table instance(String alias) {
    // Every call builds a new table whose columns are bound to it, so each alias gets its own
    // column objects.
    return new OSVersionCriteriaTable(alias);
  }

}

package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.EnumColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapping for OSArchCriteria objects.
 */
public class OSArchCriteriaTable extends AttributeCriteriaTable {
  // ---- CLASS MEMBERS -----------------------------------------------------
  /**
   * A single static "default" instance of this class is used throughout
   * the system for the instance() method.
   */
  public static final OSArchCriteriaTable DEFAULT = new OSArchCriteriaTable();

  // ---- MEMBERS -----------------------------------------------------------
  /**
   * Returns our associated Java class.
   *
   * @return  Class
   */
  public Class getJavaClass() {
    // Rows read through this table become OSArchCriteria objects, and retrieveObject casts to this
    // class, so the two must name the same type.
    return OSArchCriteria.class;
  }

  /**
   * valuePatternString.
   *
   * @creates  StringColumn(OSArchCriteriaTable)
   */
  public final transient StringColumn ValuePatternString = new StringColumn(this, "ValuePatternString");

  /**
   * Return the valuePatternString.
   * @return  StringColumn(OSArchCriteriaTable)
   */
  public StringColumn cValuePatternString() { return ValuePatternString; }


  /**
   * comparisonType.
   *
   * @creates  EnumColumn(OSArchCriteriaTable)
   */
  public final transient EnumColumn ComparisonType = new EnumColumn(this, "ComparisonType");

  /**
   * Return the comparisonType.
   * @return  EnumColumn(OSArchCriteriaTable)
   */
  public EnumColumn cComparisonType() { return ComparisonType; }


  /**
   * comparisonValuePatternSQL.
   *
   * @creates  StringColumn(OSArchCriteriaTable)
   */
  public final transient StringColumn ComparisonValuePatternSQL = new StringColumn(this, "ComparisonValuePatternSQL");

  /**
   * Return the comparisonValuePatternSQL.
   * @return  StringColumn(OSArchCriteriaTable)
   */
  public StringColumn cComparisonValuePatternSQL() { return ComparisonValuePatternSQL; }


  /**
   * hostSearchID.
   *
   * @creates  IDColumn(OSArchCriteriaTable)
   */
  public final transient IDColumn HostSearchID = new IDColumn(this, "HostSearchID");

  /**
   * Return the hostSearchID.
   * @return  IDColumn(OSArchCriteriaTable)
   */
  public IDColumn cHostSearchID() { return HostSearchID; }


  // ---- CONSTRUCTORS ------------------------------------------------------
  /**
   * Constructs a OSArchCriteriaTable table with an alias.
   * @param alias  the alias to use for the table
   */
  public OSArchCriteriaTable(String alias) {
    // super must come first. The column fields are initialized right after it returns, so they
    // exist when they are added. This table registers ValuePatternString first, unlike its sibling
    // tables.
    super(alias);
    // add all compositor columns to the table
    addColumn(ValuePatternString);
    addColumn(ComparisonType);
    addColumn(ComparisonValuePatternSQL);
    addColumn(HostSearchID);

  }

  /**
   * Constructs a OSArchCriteriaTable table without an alias.
   */
  private OSArchCriteriaTable() {
    // This private constructor backs only the DEFAULT instance, which has a null alias. Aliased
    // tables come from instance(String).
    this(null);
  }

  /**
   * The cast throws ClassCastException if the mapped object is not an OSArchCriteria. It relies on
   * getJavaClass returning that class.
   */
  public OSArchCriteria retrieveObject(ResultSet inRS) throws ClassMapException, SQLException {
    return (OSArchCriteria)retrieveObjectFrom(inRS);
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
    return new OSArchCriteriaTable(alias);
  }

}

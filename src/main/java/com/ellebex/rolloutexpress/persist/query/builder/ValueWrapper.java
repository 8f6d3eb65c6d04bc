/*
 * Turns a Java value into the literal text it will take in SQL. That text is computed once in the
 * constructor and appended unchanged each time writeSQL is called. Conversion is delegated to the
 * attribute map for the value's type. String, Date and ObjectID results are wrapped in single
 * quotes, while int, long, float, double, boolean and enum results are written bare.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.attribute.BooleanAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.DateAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.DoubleAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.EnumAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.FloatAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IDAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IntAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.LongAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.util.Date;

/**
 * This class wraps a Java value and can be used within SQL statements.
 */
public class ValueWrapper implements ScalarExp {
    
  private String valueString;

  /**
   * Private, so the bare SQL keyword NULL is reachable outside this class only through the shared
   * NULL constant below.
   */
  private ValueWrapper() {
    valueString = "NULL";
  }

  static final ValueWrapper NULL = new ValueWrapper();
    
  public ValueWrapper(int value) {
    valueString = IntAttributeMap.convertToString(value);
  }
    
  public ValueWrapper(long value) {
    valueString = LongAttributeMap.convertToString(value);
  }
    
  public ValueWrapper(float value) {
    valueString = FloatAttributeMap.convertToString(value);
  }
    
  public ValueWrapper(double value) {
    valueString = DoubleAttributeMap.convertToString(value);
  }
    
  public ValueWrapper(boolean value) {
    valueString = BooleanAttributeMap.convertToString(value);
  }
    
  public ValueWrapper(String value) {
    // The quotes go around whatever StringAttributeMap returns, so the converted text itself must
    // not already carry them.
    valueString = "'" + StringAttributeMap.convertToString(value) + "'";
  }
    
  public ValueWrapper(Date value) {
    PersistenceManager.getInstance().getDefaultDatabase();
    valueString = "'" + DateAttributeMap.convertToString(value) + "'";
  }
    
  public ValueWrapper(ObjectID value) {
    valueString = "'" + IDAttributeMap.convertToString(value) + "'";
  }
    
  public ValueWrapper(com.ellebex.util.enum_.Enum value) {
    valueString = EnumAttributeMap.convertToString(value);
  }
    
  /**
   * The trailing space keeps this literal apart from whatever clause text follows it in the
   * statement.
   */
  public void writeSQL(SQLStatement stmt) {
    stmt.addSQLClause(valueString).addSQLClause(" ");
  }
    
}

package com.ellebex.util.sql;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Maps an integer column to an int field.
 */
public class IntegerColumnDefinition extends ColumnDefinition {

    public IntegerColumnDefinition(String inColumnName, String inFieldName) {
        super(inColumnName, inFieldName);
    }



    /**
     * @see ColumnDefinition#getColumnType()
     */
    public int getColumnType() {
        // Type code for this subclass. The other subclasses use 3, 4 and 5.
        return 1;
    }



    /**
     * This method will take a value from the incoming ResultSet and
     * store it in the appropriate field in the incoming Object
     *
     * @see ColumnDefinition#setFieldFromRow(Field, Object, ResultSet)
     */
    public void setFieldFromRow(Field inField, Object inObject, ResultSet inResultSet) {
        try {
            // getInt returns 0 for SQL NULL, so a NULL column and a stored 0 give the same field
            // value.
            int theValue = inResultSet.getInt(getColumnName());
            inField.setInt(inObject, theValue);
        } catch (Exception e) {
            logError(2, "During setFieldFromRow for " + getColumnName(), e);
        }
    }



    /**
     * This method will store the value of the incoming Object's field
     * into the hashtable.  The hashtable allows us to be a bit more abstracted
     * than if we were just creating a string.
     *
     * @see ColumnDefinition#setRowFromField(Field, Object, Hashtable)
     */
    public void setRowFromField(Field inField, Object inObject, Hashtable inValues) {
        try {
            int theValue = inField.getInt(inObject);
            // Stored as decimal text, for example -42 becomes "-42".
            inValues.put(getColumnName(), "" + theValue);
        } catch (Exception e) {
            logError(2, "During setRowFromField for " + getColumnName(), e);
        }
    }

    /**
     * This method will store the value of the incoming Object's field
     * into the PreparedStatement's correct slot.  This is just a specifically
     * designed too for use with the PreparedStatement, so its actually a
     * bit cleaner than the setRowFromField().
     *
     * @see ColumnDefinition#setPreparedStatementValue(Field, Object, int, PreparedStatement)
     */
    public void setPreparedStatementValue(Field inField, Object inObject, int inIndex, PreparedStatement inStatement) {
        try {
            int theValue = inField.getInt(inObject);
            // Bound as an int, so the value keeps its full 32-bit range.
            inStatement.setInt(inIndex, theValue);
        } catch (Exception e) {
            logError(2, "During setPreparedStatementValue for " + getColumnName(), e);
        }
    }


}

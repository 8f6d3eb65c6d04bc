package com.ellebex.util.sql;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Maps an integer column holding 1 or 0 to a boolean field.
 */
public class BooleanColumnDefinition extends ColumnDefinition {

    public BooleanColumnDefinition(String inColumnName, String inFieldName) {
        super(inColumnName, inFieldName);
    }



    /**
     * @see ColumnDefinition#getColumnType()
     */
    public int getColumnType() {
        return 4;
    }



    /**
     * This method will take a value from the incoming ResultSet and
     * store it in the appropriate field in the incoming Object
     *
     * @see ColumnDefinition#setFieldFromRow(Field, Object, ResultSet)
     */
    public void setFieldFromRow(Field inField, Object inObject, ResultSet inResultSet) {
        try {
            int theValue = inResultSet.getInt(getColumnName());
            // Only 1 maps to true. Values such as 0, 2 and -1, and SQL NULL (read by getInt as 0),
            // all give false.
            inField.setBoolean(inObject, theValue == 1);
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
            boolean theValue = inField.getBoolean(inObject);
            // Stored as the text "1" or "0", to match the read side, which accepts only 1 as true.
            int val = (theValue) ? 1 : 0;
            inValues.put(getColumnName(), "" + val);
        } catch (Exception e) {
            logError(2, "During setRowFromField for " + getColumnName(), e);
        }
    }

    /**
     * This method will store the value of the incoming Object's field
     * into the PreparedStatement's correct slot.
     *
     * @see ColumnDefinition#setPreparedStatementValue(Field, Object, int, PreparedStatement)
     */
    public void setPreparedStatementValue(Field inField, Object inObject, int inIndex, PreparedStatement inStatement) {
        try {
            boolean theValue = inField.getBoolean(inObject);
            int val = (theValue) ? 1 : 0;
            // Binds the same 1/0 encoding as an int, so a value written here reads back unchanged.
            inStatement.setInt(inIndex, val);
        } catch (Exception e) {
            logError(2, "During setPreparedStatementValue for " + getColumnName(), e);
        }
    }

}

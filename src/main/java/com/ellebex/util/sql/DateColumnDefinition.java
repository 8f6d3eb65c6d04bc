package com.ellebex.util.sql;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class DateColumnDefinition extends ColumnDefinition {

    /** The date format used to print dates */
    static SimpleDateFormat sDateFormat =
        new SimpleDateFormat("hh:mm a MMM/dd/yyyy");

    /** The mysql date format */
    static SimpleDateFormat sMySQLDateFormat =
        new SimpleDateFormat("yyyy-MM-dd h:mm:ss");

    public static String formatDate(Date inDate) {
        // A null date gives the empty string.
        if (inDate == null)
            return "";
        else return sDateFormat.format(inDate);
    }

    public DateColumnDefinition(String inColumnName, String inFieldName) {
        super(inColumnName, inFieldName);
    }



    /**
     * @see ColumnDefinition#getColumnType()
     */
    public int getColumnType() {
        // Type code for this subclass. The other subclasses use 1, 4 and 5.
        return 3;
    }



    /**
     * This method will take a value from the incoming ResultSet and
     * store it in the appropriate field in the incoming Object
     *
     * @see ColumnDefinition#setFieldFromRow(Field, Object, ResultSet)
     */
    public void setFieldFromRow(Field inField, Object inObject, ResultSet inResultSet) {
        try {
            Timestamp theValue = inResultSet.getTimestamp(getColumnName());
            // Both SQL NULL and a timestamp of 0 milliseconds set the field to null. The field
            // must accept java.sql.Date.
            if ((theValue != null) && (theValue.getTime() != 0)) {
                java.sql.Date theDate = new java.sql.Date(theValue.getTime());
                inField.set(inObject, theDate);
            }
            else
                inField.set(inObject, null);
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
            Object theValue = inField.get(inObject);
            if (theValue == null) {
                // Null becomes the text "null", for use inside SQL, not a Java null.
                inValues.put(getColumnName(), "null");
            }
            else {


                // This bit will go ahead and be our "standard" ... if
                // you need to do the MySQL extensions, you can override that.
                inValues.put(
                    getColumnName(),
                    "to_date('" + sDateFormat.format((Date)theValue) +
                    "', '" + "HH:MI AM MON/DD/YYYY" + "')"
                    );
            }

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
            Object theValue = inField.get(inObject);
            // Only a java.sql.Date is bound, with its time of day; a null value binds SQL NULL.
            // A java.util.Date ends in a logged exception, and the parameter is left unset.
            if (theValue == null) {
                inStatement.setNull(inIndex, java.sql.Types.TIMESTAMP);
            } else if (theValue instanceof java.sql.Date) {
                inStatement.setTimestamp(inIndex, new Timestamp(((java.sql.Date)theValue).getTime()));
            } else throw new Exception("DateColumn Unable to set date; " +
                "value was of type " + theValue.getClass());
        } catch (Exception e) {
            logError(2, "During setPreparedStatementValue for " + getColumnName(), e);
        }
    }


}

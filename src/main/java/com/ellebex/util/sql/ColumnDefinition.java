package com.ellebex.util.sql;

import com.ellebex.util.logger.Logger;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * This abstract superclass specifies the kind of behavior all the
 * subclasses (specific to their column type) must have.
 *
 * <PRE>
     Database Column          Object Field
     ---------------          ------------
     mColumnName              mFieldName

     setFieldFromRow(Field f, Object o, ResultSet r)
     setPreparedStatementValue(Field f, Object o, int index, PreparedStatement p)
     setRowFromField(Field f, Object o, Hashtable hshtbl)
 * </PRE>
 *
 * This class stores a column to field mapping, and provides
 * the methods that control this mapping.
 *
 * It is also important to note that the index passed to
 * setPreparedStatementValue is the PreparedStatement parameter
 * index, which starts at 1.
 */
public abstract class ColumnDefinition
{
    /**
     * This is the name of the column in the database that this column
     * definition represents.
     */
    protected String mColumnName;

    /**
     * This is the name of the field in the object that this column
     * definition represents.
     */
    protected String mFieldName;

    /**
     * The only constructor needs to specify the column names that should
     * be used.
     */
    public ColumnDefinition(String inColumnName, String inFieldName)
    {
        // Names are stored as given, with no null or blank check. Subclasses use mColumnName
        // directly as the ResultSet label and the Hashtable key.
        mColumnName = inColumnName;
        mFieldName = inFieldName;
    }

    /**
     * Gets the name of the field in the database that this field
     * represents.
     *
     * @return the column name
     */
    public String getColumnName()
    {
        // This is the ResultSet column label and the key under which setRowFromField stores its
        // value.
        return mColumnName;
    }

    /**
     * Tells the subclass what type it will represent.  This value
     * tells other classes what format this class is based on.
     *
     * @return the type of this class
     */
    public abstract int getColumnType();



    /**
     * Gets the name of the field in the object that this field
     * represents.
     *
     * @return the field name
     */
    public String getFieldName()
    {
        // Callers use this name to look up the reflected Field they pass to the set methods.
        return mFieldName;
    }



    /**
     * Logs a non-fatal error through the Logger.  This should only be
     * used for logging exceptions that may occur.
     *
     * @param aDetailLevel the logging detail level (not used)
     * @param aString a pre-exception string
     * @param anException the exception that occurred
     */
    public static void logError(int aDetailLevel, String aString, Exception anException)
    {
        // aDetailLevel is ignored. The text and exception are joined with no separator, so column
        // AGE logs as "During setFieldFromRow for AGEjava.sql.SQLException: ...". Every subclass
        // catches all exceptions and reports them here. Failures never reach the caller, and the
        // target field, row or parameter is simply left unset.
        if (Logger.isErrorEnabled("com.ellebex.util.sql"))
            Logger.error(aString + anException, "com.ellebex.util.sql");
    }



    /**
     * This method takes the incoming field, and from that gets the value
     * of the incoming Object.  It then stores the value (as it should be
     * written to the database) in the incoming hashtable, keyed by the
     * column name.
     *
     * @param inField the field of the object we are querying
     * @param inObject the object that has the above field we will get
     * @param inValues the table of fields (aka row) that we will be storing
     *  our value in.
     */
    public abstract void setRowFromField(Field inField, Object inObject, Hashtable inValues);



    /**
     * This method will take a value from the incoming ResultSet and
     * store it in the appropriate field in the incoming Object.  This
     * is the other half of setRowFromField in that this method pulls a named
     * (and presumably existing) field out of the table and places it in the
     * field.  It is up to the specific implementation to make sure that
     * the value in the ResultSet is of the appropriate type and can be set.
     *
     * @param inField the field that we are changing in the Object
     * @param inObject the object that we will be storing this value into
     * @param inResultSet the dataset that contains all the requested values
     */
    public abstract void setFieldFromRow(Field inField, Object inObject, ResultSet inResultSet);



    /**
     * This method will store the value of the incoming Object's field
     * into the PreparedStatement's correct slot.  This is just a specifically
     * designed too for use with the PreparedStatement, so its actually a
     * bit cleaner than the setRowFromField().
     *
     * @param inField the field we are going to extract the value from
     * @param inObject the object that contains this field whose value
     *  we are interested in
     * @param inIndex the index for the PreparedStatement that
     *  we will store the value in.  It is up to the caller to make sure
     *  that this number makes sense in the context of the statement and
     *  that this is the appropriate column.
     * @param inStatement the PreparedStatement that will store the value.
     */
    public abstract void setPreparedStatementValue(Field inField, Object inObject, int inIndex, PreparedStatement inStatement);
}

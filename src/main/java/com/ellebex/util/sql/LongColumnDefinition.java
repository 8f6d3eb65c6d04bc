package com.ellebex.util.sql;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

/******************************************************************************
 * The column definition for a long value.
 **/
public class LongColumnDefinition extends ColumnDefinition
{
	/// Constructor
	public LongColumnDefinition (String inColumnName, String inFieldName)
	{
		super (inColumnName, inFieldName);
	}

	/// Subclasses return the type of the column
	public int getColumnType ()
	{
		return 6;
	}

	/// Sets the value of this column into the given field from the result set
	public void setFieldFromRow (Field inField, Object inObject, ResultSet inResultSet)
	{
		try {
			if (inField.getType().isArray()) {
				// Array values come back as text like {1,2,3}
				String theArrayStr = inResultSet.getString(getColumnName());
				StringTokenizer strTok = new StringTokenizer(theArrayStr, "{}\",");
				int theArraySize = strTok.countTokens();
				long[] theValue = new long[theArraySize];
				for (int i = 0; i < theArraySize; i++) {
					String theToken = strTok.nextToken();
					theValue[i] = Long.parseLong(theToken);
				}
				inField.set(inObject, theValue);
			} else {
				long theValue = inResultSet.getLong(getColumnName());
				inField.setLong(inObject, theValue);
			}
		} catch (Exception e) {
			logError (2, "During setFieldFromRow for " + getColumnName(), e);
		}
	}

	/// Sets the value of this column into the given Hashtable from the given object
	public void setRowFromField (Field inField, Object inObject, Hashtable inValues)
	{
		try {
			if (inField.getType().isArray()) {
				Object theArray = inField.get(inObject);
				String theArrayStr = "NULL";
				if (theArray != null) {
					int arrLen = Array.getLength(theArray);
					theArrayStr = "'{";
					for (int i = 0; i < arrLen; i++) {
						long theVal = Array.getLong(theArray, i);
						if (i > 0) {
							theArrayStr += "," + theVal;
						} else {
							theArrayStr += theVal;
						}
					}
					theArrayStr += "}'";
				}
				inValues.put(getColumnName(), theArrayStr);
			} else {
				long theValue = inField.getLong (inObject);
				inValues.put (getColumnName(), ""+theValue);
			}
		} catch (Exception e) {
			logError (2, "During setRowFromField for " + getColumnName(), e);
		}
	}

	/// Sets the value of this column into the given PreparedStatement from the given object
	public void setPreparedStatementValue (Field inField, Object inObject, int inIndex, PreparedStatement inStatement)
	{
		try {
			if (inField.getType().isArray()) {
				throw new Exception ("Array of longs in a prepared statement is not supported yet.");
			} else {
				long theValue = inField.getLong (inObject);
				inStatement.setLong (inIndex, theValue);
			}
		} catch (Exception e) {
			logError (2, "During setPreparedStatementValue for " + getColumnName(), e);
		}
	}
}

/*
 * Maps long attributes to the database's long column type, holding a single value as a Long or an
 * array as long[]. It follows the same read and write pattern as the int mapping: getLong for
 * single values, separator-split text parsed per token for arrays, and braced quoted lists on
 * output.
 */
package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class LongAttributeMap extends AttributeMap
{
    public LongAttributeMap(Element inElement,
                            ClassMap inMappedObjectClassMap)
    {
        super(inElement, inMappedObjectClassMap);
    }

    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // A null array is written as null.
        long theArray[] = (long[])getValue(inObject);
        if (theArray == null) return null;
        return arrayToSQLString(theArray);
    }

    protected String getAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // The stored value must be a Long; it is unboxed before formatting.
        final Long theValue = (Long)getValue(inObject);
        return convertToString(theValue.longValue());
    }

    protected void setArrayValueFromResultSetImpl(Object ioObject,
                                                  ResultSet inRS,
                                                  String inColumnName)
        throws ClassMapException, SQLException
    {
        String theArrayStr = inRS.getString(inColumnName);
        // A NULL column clears the attribute.
        if (theArrayStr == null) {
            setValue(ioObject, null);
            return;
        }
        StringTokenizer strTok = new StringTokenizer(theArrayStr,
                                                     getClassMap().getDatabase()
                                                     .getArraySeparatorTokenizer());
        int theArraySize = strTok.countTokens();
        long theArrayValue[] = new long[theArraySize];

        for (int i = 0; i < theArraySize; i++)
        {
            String theToken = strTok.nextToken();
            // Tokens must be plain decimal longs; Long.parseLong throws NumberFormatException on
            // spaces or other text.
            theArrayValue[i] = convertFromString(theToken);
        }

        setValue(ioObject, theArrayValue);
    }

    protected void setValueFromResultSetImpl(Object ioObject,
                                             ResultSet inRS,
                                             String inColumnName)
        throws ClassMapException, SQLException
    {
        // JDBC getLong returns 0 for SQL NULL, so a NULL column becomes Long 0.
        setValue(ioObject, new Long(inRS.getLong(inColumnName)));
    }

    protected void generateSQLColumnType(Database inDatabase, 
                                         StringBuffer ioBuffer)
        throws ClassMapException
    {
        ioBuffer.append(getDatabase().getLongColumnType());
    }

    /**
     * Converts an array of longs into a SQL array string.
     *
     * @param inArray array to convert into SQL array string
     *
     * @return SQL array string.
     */
    public String arrayToSQLString(long[] inArray)
    {
        // For example, {7, 8} becomes ` {"7", "8"} `, and an empty array gives ` {} `.
        String theArrayString = " {";
        
        for (int i=0; i < inArray.length; i++)
        {
            theArrayString += ((i > 0) ? (", ") : "") + "\"" +
                              convertToString(inArray[i]) + "\"";
        }
        theArrayString += "} ";

        return theArrayString;
    }

    private long convertFromString(String inStringLong)
        throws ClassMapException
    {
        // NumberFormatException is unchecked, so it is not wrapped in ClassMapException.
        return Long.parseLong(inStringLong);
    }

    /**
     * Decimal text, for example -5 gives "-5".
     */
    public static String convertToString(long inLong)
    {
        return Long.toString(inLong);
    }

}

/*
 * Maps int attributes to an integer column, holding a single value as an Integer or an array as
 * int[]. Reading takes either getInt on the column or the column text split on the database's
 * array separators. Writing produces decimal text, or a braced list of quoted numbers for arrays.
 */
package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class IntAttributeMap extends AttributeMap
{
    public IntAttributeMap(Element inElement,
                           ClassMap inMappedObjectClassMap)
    {
        super(inElement, inMappedObjectClassMap);
    }

    public IntAttributeMap(ClassMap inMappedObjectClassMap,
                           String inAttributeName,
                           String inColumnName,
                           boolean inIsArray,
                           boolean inIsNullable,
                           boolean inIsUnique,
                           boolean inIsPrimaryKey)
    {
        super(inMappedObjectClassMap,
              inAttributeName,
              inColumnName,
              inIsArray,
              inIsNullable,
              inIsUnique,
              inIsPrimaryKey);
    }

    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // A null array is written as null rather than as an empty literal.
        int theArray[] = (int[])getValue(inObject);
        if (theArray == null) return null;
        return arrayToSQLString(theArray);
    }

    protected String getAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // The stored value must be an Integer; it is unboxed before formatting.
        Integer theValue = (Integer)getValue(inObject);
        return convertToString(theValue.intValue());
    }

    protected void setArrayValueFromResultSetImpl(Object ioObject,
                                                  ResultSet inRS,
                                                  String inColumnName)
        throws ClassMapException, SQLException
    {
        // A NULL column clears the attribute.
        String theArrayStr = inRS.getString(inColumnName);
        if (theArrayStr == null) {
            setValue(ioObject, null);
            return;
        }
        // Each token must be a plain decimal integer with no surrounding spaces; Integer.parseInt
        // throws NumberFormatException otherwise.
        StringTokenizer strTok = new StringTokenizer(theArrayStr,
                                                     getClassMap().getDatabase()
                                                     .getArraySeparatorTokenizer());
        int theArraySize = strTok.countTokens();
        int theArrayValue[] = new int[theArraySize];

        for (int i = 0; i < theArraySize; i++)
        {
            String theToken = strTok.nextToken();
            theArrayValue[i] = Integer.parseInt(theToken);
        }

        setValue(ioObject, theArrayValue);
    }

    protected void setValueFromResultSetImpl(Object ioObject,
                                             ResultSet inRS,
                                             String inColumnName)
        throws ClassMapException, SQLException
    {
        // JDBC getInt returns 0 for SQL NULL, so a NULL column becomes Integer 0 here.
        setValue(ioObject, new Integer(inRS.getInt(inColumnName)));
    }

    protected void generateSQLColumnType(Database inDatabase, 
                                         StringBuffer ioBuffer)
        throws ClassMapException
    {
        ioBuffer.append(getDatabase().getIntColumnType());
    }


    /**
     * Converts an array of ints into a SQL array string.
     *
     * @param inArray array to convert into SQL array string
     *
     * @return SQL array string.
     */
    public static String arrayToSQLString(int[] inArray)
    {
        // For example, {1, -2} becomes ` {"1", "-2"} ` and an empty array becomes ` {} `.
        String theArrayString = " {";
        
        for (int i=0; i < inArray.length; i++)
        {
            theArrayString += ((i > 0) ? (", ") : "") + "\"" +
                              inArray[i] + "\"";
        }
        theArrayString += "} ";

        return theArrayString;
    }

    /**
     * NumberFormatException from parseInt is unchecked and passes through without being wrapped in
     * ClassMapException.
     */
    private int convertFromString(String inStringInt)
        throws ClassMapException
    {
        return Integer.parseInt(inStringInt);
    }

    /**
     * Plain decimal form, for example -42 gives "-42".
     */
    public static String convertToString(int inInt)
    {
        return Integer.toString(inInt);
    }


}

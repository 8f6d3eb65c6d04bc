package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Maps a boolean attribute, or a boolean array when isArray is set, to the database's boolean
 * column type.
 */
public class BooleanAttributeMap extends AttributeMap {

    /**
     * Construct a new Boolean AttributeMap from the given XML Element attribute
     * value pairs.
     *
     *
     * @param inElement the element from the XML file for this attribute.
     * @param inMappedObjectClassMap the Class Map instance for the object
     *        we are mapping.
     */
    public
    BooleanAttributeMap(Element inElement, ClassMap inMappedObjectClassMap) {
	super(inElement, inMappedObjectClassMap);
    }

    /**
     * Generate the string format for an array of boolean's
     * @param inObject the object from which we will get this atribute value.
     *
     * @return String
     */
    protected String
    getArrayAsSQLStringImpl(Object inObject)
    throws ClassMapException {
	// The value must be a primitive boolean array. A Boolean array fails this cast.
	boolean[] theArray = (boolean[])getValue(inObject);
	if (theArray == null) return null;
	return arrayToSQLString(theArray);
    }

    /**
     * Get a Boolean as a SQL String.
     *
     *
     *
     * @param inObject the object from which we will get this atribute value.
     *
     * @return String the String representation of our internal object..
     */
    protected String
    getAsSQLStringImpl(Object inObject) throws ClassMapException {
	// The getter's boxed Boolean is unboxed for convertToString, so the value must not be null.
	Boolean theValue = (Boolean)getValue(inObject);
	return convertToString(theValue);
    }

    /**
     * Get the value of an array of boolean's from the result set.
     *
     *
     *
     * @param ioObject the object for which this value is being set.
     *
     * @param inRS the result set from which we will retrieve the value.
     * @param inColumnName the column name from which to retrieve the value
     *        for the given result set row.
     * @throws java.sql.SQLException
     */
    protected void
    setArrayValueFromResultSetImpl(Object ioObject, ResultSet inRS,
	    String inColumnName) throws ClassMapException, SQLException {
	// Tokens are split on the database's array separators, and each token is parsed by
	// convertFromString.
	String theArrayStr = inRS.getString(inColumnName);
	if (theArrayStr == null) {
	    setValue(ioObject, null);
	    return;
	}

	// We parse the array Boolean from the array.
	StringTokenizer strTok = new StringTokenizer(theArrayStr,
	    getClassMap().getDatabase().getArraySeparatorTokenizer());
	int theArraySize = strTok.countTokens();
	boolean[] theArrayValue = new boolean[theArraySize];

	String theToken;
	for (int i = 0; i < theArraySize; i++) {
	    theToken = strTok.nextToken();
	    // Only the exact tokens "true" and "t" become true. "TRUE", "1" and any other token become
	    // false.
	    theArrayValue[i] = this.convertFromString(theToken);
	}
	setValue(ioObject, theArrayValue);
    }

    /**
     * Set the value for a boolean attribute from the result set.
     *
     *
     *
     * @param ioObject the object for which this value is being set.
     *
     * @param inRS the result set from which we will retrieve the value.
     * @param inColumnName the column name from which to retrieve the value
     *        for the given result set row.
     * @throws java.sql.SQLException
     */
    protected void
    setValueFromResultSetImpl(Object ioObject, ResultSet inRS, String inColumnName)
    throws ClassMapException, SQLException {
	// JDBC getBoolean returns false for SQL NULL, so a null column is stored as false, never as
	// null.
	setValue(ioObject, new Boolean(inRS.getBoolean(inColumnName)));
    }

    /**
     * Get the string value used in our SQL to represent a Column Type..
     *
     *
     * @param ioBuffer the String buffer to which we will append the
     *        SQL Column Type.
     */

    protected void
    generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer)
    throws ClassMapException {
	// The type is taken from the class map's database, not from inDatabase.
	ioBuffer.append(getDatabase().getBooleanColumnType());
    }

    /**
     * Format an array of booleans as a SQL array string.
     *
     *
     * @param inArray the boolean values
     *
     * @return String the SQL array representation of the values.
     */


    public String arrayToSQLString(boolean[] inArray) {
	// For example, {true, false} becomes ` {"true", "false"} `, and an empty array becomes ` {} `.
	String theArrayString = " {";
	for (int i = 0; i < inArray.length; i++) {
	    theArrayString += (i > 0) ? ", " : "";
	    theArrayString += "\"" + convertToString(inArray[i]) + "\"";
	}
	theArrayString += "} ";

	return theArrayString;
    }

    /**
     * Convert the String Boolean to a primitive boolean.
     *
     *
     * @param inStringBoolean the string to be converted into a boolean
     *
     * @return boolean true if the string is "true" or "t".
     */
    private boolean
    convertFromString(String inStringBoolean) throws ClassMapException {
	boolean outValue = false;

	// The comparison is case-sensitive and a null string gives false.
	if (inStringBoolean != null &&
	    (inStringBoolean.equals("true") || inStringBoolean.equals("t"))) {
	    outValue = true;
	}

	return outValue;
    }

    /**
     * Convenience method for converting boolean to a string will be used
     * widely across the board.
     *
     *
     * @param inBoolean the boolean we wish to convert
     *
     * @return String the string representatio0n.
     */
    public static String convertToString (boolean inBoolean) {
	String outValue;

	boolean theBoolean = inBoolean;

	outValue = theBoolean ? "true" : "false";
	return outValue;
    }
}

package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Maps a float attribute. Scalars are held as Float objects and arrays as primitive float[].
 */
public class FloatAttributeMap extends AttributeMap {



        //--------------------------------------------------
        // - Initialize Methods
        //--------------------------------------------------

        /**
         * Creates a new attribute map for the <code>Float</code> type based
         * on the given <code>Element</code>.
         *
         * @param inElement the <code>Element</code> containing configuration
         *      data for this <code>AttributeMap</code>.
         */
        public FloatAttributeMap(Element inElement, ClassMap inMappedObjectClassMap)
        {

        super(inElement, inMappedObjectClassMap);
        }


        //--------------------------------------------------
        // - Methods
        //--------------------------------------------------

    /**
     * Returns a string representation of the float array stored in the given
     * object.
     *
     * @param inObject mapped object to read value from
     * @return a string representation of the float array stored in the given
     *      object.
     * @throws ClassMapException on error getting value
     */
    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException {

        float[]  theArray = (float[]) getValue(inObject);
        if (theArray == null) return null;

        return arrayToSQLString(theArray);
    }


        /**
         * Returns a string representing the value of the data property
         * of the given object.
         *
         * @param inObject the object to convert to a string value
         * @return a string representation of the data property of inObject
         * @throws ClassMapException on error getting value
         */
        protected String getAsSQLStringImpl(Object inObject)
            throws ClassMapException  {
        // The stored Float is unboxed to call convertToString(float).
        Float theFloat = (Float)getValue(inObject);
        return convertToString(theFloat);
        }


    /**
     * Reads the value of this attribute from the given
     * <code>ResultSet</code> to the given object.
     *
     * @param ioObject the object to read database data into
     * @param inRS <code>ResultSet</code> to read data from
     * @param inColumnName the column name in the
     *      <code>ResultSet</code> to read.
     * @throws SQLException on SQL errors accessing the given results.
     */
    protected void setArrayValueFromResultSetImpl(Object ioObject, ResultSet inRS,
                                              String inColumnName)
        throws ClassMapException, SQLException {

        String  theArrayStr = inRS.getString(inColumnName);
        if (theArrayStr == null) {
            setValue(ioObject, null);
            return;
        }
        int i = 0;
        // StringTokenizer drops empty tokens between adjacent separators, so the array holds only
        // non-empty elements.
        StringTokenizer strTok =  new StringTokenizer(theArrayStr,   getClassMap().getDatabase().getArraySeparatorTokenizer());
        int theArraySize = strTok.countTokens();
        // The array is sized from countTokens before reading, so each slot is filled once.
        float[] theArrayValue = new float[theArraySize];
        while (strTok.hasMoreTokens()) {
           String theToken =  strTok.nextToken();
           theArrayValue[i++] = convertFromString(theToken);
        }

        setValue(ioObject, theArrayValue);

    }

        /**
         * Reads the value of this attribute from the given
         * <code>ResultSet</code> to the given object.
         *
         * @param ioObject the object to read database data into
         * @param inRS <code>ResultSet</code> to read data from
         * @param inColumnName the column name in the
         *      <code>ResultSet</code> to read.
         * @throws SQLException on SQL errors accessing the given results.
         */
        protected void setValueFromResultSetImpl(Object ioObject, ResultSet inRS,
                                                 String inColumnName)
            throws ClassMapException, SQLException {

        // By JDBC convention, getFloat returns 0 for SQL NULL, so a NULL column is stored as Float
        // 0.0, not null.
        setValue(ioObject, new Float(inRS.getFloat(inColumnName)));
        }

        /**
         * Generates the SQL column type representation of this attribute in the
         * context of the given <code>Database</code>.
         *
         * @param inDatabase type of database we're generating SQL for
         * @param ioBuffer buffer to place the String into
         * @throws ClassMapException on error generating the SQL column type
         */
        protected void generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer)
        throws ClassMapException {
            ioBuffer.append(getDatabase().getFloatColumnType());
    }

    public String arrayToSQLString(float[] inArray) {

    // For {1.5f, 2.0f}, this produces ' {"1.5", "2.0"} ', including the leading and trailing
    // spaces.
    String theArrayString = " {";

    for (int i = 0; i < inArray.length; i++) {
            theArrayString = theArrayString +
            (( i > 0)?", ":"") + "\"" + convertToString(inArray[i] ) + "\"";
    }

    theArrayString = theArrayString + "} ";

    return theArrayString;
    }

        private float convertFromString(String inStringFloat) throws ClassMapException {

            // Float.parseFloat accepts forms such as "NaN", "Infinity" and "1.0E10". Bad text
            // throws an unchecked NumberFormatException that is not wrapped.
            return Float.parseFloat(inStringFloat);
    }

    public static String convertToString(float inFloat) {
        // Float.toString prints only the digits needed to identify the float. For example, 0.1f
        // gives "0.1", not the longer double expansion.
        return Float.toString(inFloat);
    }
    }

package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Maps a double attribute. Scalars are held as Double objects and arrays as primitive double[].
 */
public class DoubleAttributeMap extends AttributeMap {



    //--------------------------------------------------
    // - Initialize Methods
    //--------------------------------------------------

    /**
     * Creates a new attribute map for the <code>Double</code> type based
     * on the given <code>Element</code>.
     *
     * @param inElement the <code>Element</code> containing configuration
     *      data for this <code>AttributeMap</code>.
     */
    public DoubleAttributeMap(Element inElement, ClassMap inMappedObjectClassMap) {

        super(inElement, inMappedObjectClassMap);
    }


    //--------------------------------------------------
    // - Methods
    //--------------------------------------------------

    /**
     * Returns a string representation of the double array stored in the given
     * object.
     *
     * @param inObject mapped object to read value from
     * @return a string representation of the double array stored in the given
     *      object.
     * @throws ClassMapException on error getting value
     */
    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException {

        double[]  theArray = (double[]) getValue(inObject);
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
        // The stored Double is unboxed to call convertToString(double).
        Double theValue = (Double)getValue(inObject);
        return convertToString(theValue);
    }

    private double convertFromString(String inStringDouble) throws ClassMapException {
        double outValue ;

        // The literal NaN maps to Double.NaN. Other text goes to Double.parseDouble, which throws
        // an unchecked NumberFormatException for bad input; it is not wrapped in
        // ClassMapException.
        if (inStringDouble.equals("NaN") ){
            outValue = Double.NaN;
        }
        else
        {
            outValue = Double.parseDouble(inStringDouble);
        }

        return outValue;
    }


    public static String convertToString(double inDouble) {
        // Double.toString output can be read back exactly by Double.parseDouble. For example, 0.1
        // gives "0.1", 1e10 gives "1.0E10" and NaN gives "NaN".
        return Double.toString(inDouble);
    }


    /**
     * Reads the value of this attribute from the given
     * <code>ResultSet</code> to the given object.
     *
     * @param ioObject the object to read database data into
     * @param inRS <code>ResultSet</code> to read data from
     * @param inColumnName the column name in the
     *      <code>ResultSet</code> to read.
     * @throws SQLException for SQL errors accessing the given results
     */
    protected void setArrayValueFromResultSetImpl(Object ioObject, ResultSet inRS,
                                              String inColumnName)
        throws ClassMapException, SQLException  {

        String  theArrayStr = inRS.getString(inColumnName);
        if (theArrayStr == null) {
            setValue(ioObject, null);
            return;
        }
        int i = 0;
        // StringTokenizer drops empty tokens between adjacent separators, so the array holds only
        // non-empty elements.
        StringTokenizer strTok =  new StringTokenizer(theArrayStr, getClassMap().getDatabase().getArraySeparatorTokenizer());
        int theArraySize = strTok.countTokens();
        // The array is sized from countTokens before reading, so each slot is filled once.
        double[] theArrayValue = new double[theArraySize];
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
     * @throws SQLException for SQL errors accessing the given results
     */
    protected void setValueFromResultSetImpl(Object ioObject, ResultSet inRS,
                                         String inColumnName)
        throws ClassMapException, SQLException {


        // By JDBC convention, getDouble returns 0 for SQL NULL, so a NULL column is stored as
        // Double 0.0, not null.
        setValue(ioObject, new Double(inRS.getDouble(inColumnName)));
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
        ioBuffer.append(getDatabase().getDoubleColumnType());
    }


    public String arrayToSQLString(double[] inArray) {
    // For {1.5, 2.0}, this produces ' {"1.5", "2.0"} ', including the leading and trailing spaces.
    String theArrayString = " {";

    for (int i = 0; i < inArray.length; i++) {
        theArrayString = theArrayString +
            (( i > 0)?", ":"") + "\"" + convertToString(inArray[i]) + "\"";
    }

    theArrayString = theArrayString + "} ";

    return theArrayString;
    }


    /**
     * This value equals Double.MIN_NORMAL, the smallest normalized positive double.
     */
    public static final double NORMALIZED_DOUBLE_MIN = 2.2250738585072014E-308D;
    /**
     * This value is slightly below Double.MAX_VALUE.
     */
    public static final double NORMALIZED_DOUBLE_MAX = 1.79769313486231E308D;
}

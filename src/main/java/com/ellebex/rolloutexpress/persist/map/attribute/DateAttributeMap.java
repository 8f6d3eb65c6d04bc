package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * This attribute map maps a <code>Date</code> attribute of a mapped class,
 * stored using the <code>java.sql.Timestamp</code> string format.
 *
 */
public class DateAttributeMap extends AttributeMap implements Messages {


    //--------------------------------------------------
    // Constants
    //--------------------------------------------------

    /**
     * The name of the column that traditionally
     * provides a timestamp for the underlying tables.
     */
    public static final String TIMESTAMP_COLNAME = "C_TIMESTAMP";


    /**
     * The name of the class attribute associated with information from
     * the {@link #TIMESTAMP_COLNAME}.
     */
    public static final String TIMESTAMP_ATTRIBNAME = "TimeStamp";



    //--------------------------------------------------
    // Initialize Methods
    //--------------------------------------------------


    /**
     * Creates a new <code>DateAttributeMap</code> with
     * the specified data.
     *
     * @param inMappedObjectClassMap the <code>ClassMap</code> containing
     *      this object.
     * @param inAttributeName the name of this attribute.
     * @param inColumnName the name of the database column where
     *      this attribute is stored.
     * @param inIsArray if true, the attribute is an array.
     * @param inIsNullable if true, the attribute is permitted to be null
     * @param inIsUnique if true, the attribute must be unique in its table
     * @param inIsPrimaryKey if true, this attribute is the primary key for the
     *      table.
     */
    public DateAttributeMap(ClassMap inMappedObjectClassMap,
                            String inAttributeName, String inColumnName,
                            boolean inIsArray, boolean inIsNullable,
                            boolean inIsUnique, boolean inIsPrimaryKey) {

        // Called by code that builds the map directly rather than from XML; array and key flags
        // pass straight to the base class.
        super(inMappedObjectClassMap, inAttributeName, inColumnName,
              inIsArray, inIsNullable, inIsUnique, inIsPrimaryKey);
    }


    /**
     * Creates a new attribute map for the <code>Date</code> type based
     * on the given <code>Element</code>.
     *
     * @param inElement the <code>Element</code> containing configuration
     *      data for this <code>AttributeMap</code>.
     * @param inMappedObjectClassMap the <code>ClassMap</code> containing
     *      this object.
     */
    public DateAttributeMap(Element inElement, ClassMap inMappedObjectClassMap) {

        super(inElement, inMappedObjectClassMap);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Creating new Date Attribute Map.", this);
        }
    }


    //--------------------------------------------------
    // Methods
    //--------------------------------------------------

    /**
     * Returns a string representation of the date array stored in the given
     * object.
     *
     * @param inObject mapped object to read value from
     * @return a string representation of the date array stored in the given
     *      object.
     * @throws ClassMapException on error getting value
     */
    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException {

        Date[]  theArray = (Date[]) getValue(inObject);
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
        throws ClassMapException {

        // A null date yields a null string, because convertToString returns null for null.
        return convertToString((Date)getValue(inObject));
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

        // Array elements are separated by the database's array separator characters.
        // StringTokenizer drops empty tokens, so adjacent separators do not produce elements.
        String  theArrayStr = inRS.getString(inColumnName);
        if (theArrayStr == null) {
            setValue(ioObject, null);
            return;
        }
        int i = 0;
        StringTokenizer strTok =  new StringTokenizer(theArrayStr, getClassMap().getDatabase().getArraySeparatorTokenizer());
        // The array is sized from the token count before any token is read, so the loop fills
        // every slot exactly once.
        int theArraySize = strTok.countTokens();
        Date[] theArrayValue = new Date[theArraySize];
        while (strTok.hasMoreTokens()) {
           String theToken =  strTok.nextToken();
           // Elements are parsed with the database date format, not Timestamp.valueOf as single
           // values are.
           theArrayValue[i++] = convertArrayDateFromString(theToken);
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

        // A SQL NULL column becomes a null Date; see getDate.
        setValue(ioObject,
                 getDate(inRS, inColumnName));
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

        ioBuffer.append(getDatabase().getDateColumnType());
    }

    /**
     * Return as sql string for a array of dates.
     *
     * @param inArray input array of dates
     * @return string represenation of item
     */

    private String arrayToSQLString(Date[] inArray) {
    // Produces the form {"a", "b"} with a leading and trailing space. Each element is in Timestamp
    // text form and quoted, and elements after the first are preceded by a comma and space.
    String theArrayString = " {";

    for (int i = 0; i < inArray.length; i++) {
            // A null element becomes the text null inside quotes, because convertToString returns
            // null and string concatenation prints it.
            theArrayString = theArrayString +
                 (( i > 0)?", ":"") + "\"" + convertToString(inArray[i] ) + "\"";
    }

    theArrayString = theArrayString + "} ";

    return theArrayString;
    }


    /**
     * Converts the given date data, formatted as a string,
     * into a <code>Date</code>.
     *
     * @param inStringDate a date in <code>Timestamp</code> string format
     *
     * @return the given date data value
     * @throws ClassMapException On date parsing errors
     */
    public static Date convertFromString(String inStringDate)
        throws ClassMapException {

            // Null passes through as null instead of raising a parse error.
            if (inStringDate == null) {
                return null;
            }

        {
            try {
                // Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
                // IllegalArgumentException otherwise. That exception is wrapped so callers see a
                // ClassMapException.
                Timestamp theTS =  Timestamp.valueOf(inStringDate);
                // Callers receive a plain Date, not the Timestamp subclass.
                return fixTimeStamp(theTS);
            } catch (IllegalArgumentException iae) {
                throw new ClassMapException(
                        new ROXMessage("pm.dam.SQL_DATE_PARSE_ERROR"), iae, 1);
            }


        }
    }

    /**
     * Converts a date string in the format corresponding to the database to dates
     *
     * @param inStringDate a date formatted as a string using the database format
     *
     * @return the given date data value
     * @throws ClassMapException On date parsing errors
     */
    public static Date convertArrayDateFromString(String inStringDate)
        throws ClassMapException {

        {
            try {
                // This is static, so it uses the PersistenceManager's default database format, not
                // the format of the map's own database.
                return PersistenceManager.getInstance().getDefaultDatabase().getDateFormat().parse(inStringDate);
            } catch (ParseException e) {
               throw new ClassMapException(
                        new ROXMessage("pm.dam.SQL_DATE_PARSE_ERROR"), e, 1);
            }


        }
    }

    /**
     * Obtains the string representation of the given <code>Date</code>
     * in <code>Timestamp</code> string format.
     *
     * @param inDate the date to format
     * @return the appropriate date format
     */
    public static String convertToString(Date inDate) {

        if (inDate == null) {
            return null;
        }
        // Timestamp.toString prints yyyy-mm-dd hh:mm:ss.f in the JVM default time zone. A value on
        // a whole second ends in ".0", and one 500 ms past it ends in ".5".
        Timestamp theTS = new Timestamp(inDate.getTime());


        // The guard avoids building the debug string when debug logging is off.
        if (Logger.isDebugEnabled(DateAttributeMap.class)) {
            Logger.debug("Converting Timestamp " + inDate + ":ts:" + theTS,
                         DateAttributeMap.class);
        }

        return  theTS.toString();

    }

    /**
     * Fetches a date from the given <code>ResultSet</code> under
     * the given column name.
     *
     * @param inRS <code>ResultSet</code> to read data from
     * @param inColumnName column name identifying the data to access.
     * @return the <code>Date</code> value contained at inColumnName in inRS
     * @throws SQLException on SQL errors accessing the given results.
     */
    public static Date getDate(ResultSet inRS, String inColumnName)
        throws SQLException {

        // The column is read as text and parsed with Timestamp.valueOf. A non-null value in any
        // other format throws IllegalArgumentException, and it is not wrapped here.
        String  dateString = inRS.getString(inColumnName);
        if (dateString != null) {
            Timestamp theTS = Timestamp.valueOf(dateString);
            return fixTimeStamp(theTS);
        }
        return null;
    }

    /**
     * Converts a Time Stamp into a plain <code>Date</code> holding the
     * same time value.
     * @param inTS the Time Stamp
     * @return a date with the same time as the given Time Stamp
     */
    public static Date fixTimeStamp(Timestamp inTS) {
        // Timestamp.getTime includes the milliseconds held in the nanos field. Any precision finer
        // than a millisecond is lost in the returned Date.
        return new Date(inTS.getTime());
    }

    /**
     * Fetches a date from the given <code>ResultSet</code> under
     * the column indexed by the given argument,
     *
     * @param inRS <code>ResultSet</code> to read data from
     * @param inColumnIndex column index to access
     * @return the <code>Date</code> value contained at inColumnIndex in inRS
     * @throws SQLException on SQL errors accessing the given results.
     */
    public static Date getDate(ResultSet inRS, int inColumnIndex)
        throws SQLException {

        // Same rules as the column-name version: SQL NULL gives null, and unparseable text throws
        // IllegalArgumentException.
        String  dateString = inRS.getString(inColumnIndex);
        if (dateString != null) {
            Timestamp theTS = Timestamp.valueOf(dateString);
            return fixTimeStamp(theTS);
        }
        return null;
    }

    /**
     * Initialize this attribute after creation and property set from
     * XML or constructor.  Date arrays are rejected here.
     */
    public void init()
        throws ClassMapException {

        // Base initialization runs first, so its checks and failures come before the array check.
        super.init();

        // Any mapping that declares a date array fails here, after base initialization has
        // completed.
        if (isArray()) {
            throw new ClassMapException (
                new ROXMessage("pm.dam.DATE_ARRAYS_NOT_SUPPORTED"));
        }
    }


}

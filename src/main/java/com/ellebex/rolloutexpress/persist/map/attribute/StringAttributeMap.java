package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.PostgresSQLDatabase;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Maps a String attribute to a sized string column. Arrays are written as a quoted, escaped array
 * literal.
 */
public class StringAttributeMap extends AttributeMap
{
    private final static int DEFAULT_STRING_LENGTH = 256;
    private final static String ATTRIBUTE_NAME_STRING_LENGTH = "stringLength";

    private final static char PM_ESCAPE_CHAR = '|';

    /**
     * Stays 256 unless the XML gives stringLength.
     */
    int                       mStringLength    = DEFAULT_STRING_LENGTH;

    public StringAttributeMap(Element inElement,
                              ClassMap inMappedObjectClassMap)
    {
        super(inElement, inMappedObjectClassMap);

        // get the length of the string
        String stringLengthStr = inElement.getAttribute(ATTRIBUTE_NAME_STRING_LENGTH);
        // An absent or empty stringLength keeps the default; a non-numeric value makes the
        // constructor throw NumberFormatException.
        if (stringLengthStr != null && stringLengthStr.length() > 0)
        {
            mStringLength = Integer.parseInt(stringLengthStr);
        }
        if ( Logger.isDebugEnabled( this ) )
        {
            Logger.debug( "Creating new String Attribute Map.  StringLength: " + mStringLength,this );
        }
    }

    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        String theArray[] = (String[])getValue(inObject);
        return arrayToSQLString(theArray);
    }

    /**
     * escape strings in the form "..." to get around the breaking of array-like
     * strings with start/end doublequotes to read the values
     * For Postgres Databases:
     * 1.  single quotes will be escaped by adding an additional single quote ('')
     * 2.  double quotes are written as the PM_ESCAPE_CHAR (|) followed by two single quotes
     */
    private static String escapeDoubleQuotes(String inString)
    {
        // Output is embedded in a single-quoted SQL literal, and array values get no other
        // quoting, so single quotes are handled here. The literal turns each `''` back into `'`,
        // so a"b is written a|''b and stored as a|'b. No raw double quote survives, so the
        // reader's search for the closing quote finds the real one.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inString.length(); i++)
        {
            char ch = inString.charAt(i);
            if (ch == '"')
            {
                sb.append(PM_ESCAPE_CHAR);
                sb.append("\'\'");
            }
            else if (ch == PM_ESCAPE_CHAR)
            {
                // Doubling the escape char lets the reader tell a literal | from an encoded double
                // quote: a|b is stored as a||b.
                sb.append(PM_ESCAPE_CHAR);
                sb.append(PM_ESCAPE_CHAR);
            }
            else if (ch == '\'')
            {
                sb.append('\'');
                sb.append('\'');
            }
            else if (ch == '\\') // replace one backslash with four
            {
                sb.append("\\\\\\\\");
            }
            else
            {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    private static String unescapeDoubleQuotes(Database inDB, String inString)
    {
        // inDB must be a PostgresSQLDatabase, or this cast throws ClassCastException.
        PostgresSQLDatabase theDB = (PostgresSQLDatabase)inDB;
        // Only when the reported minor version is 2 does a backslash consume and keep the next
        // character; otherwise the backslash is kept as is.
        boolean backslashesAreEscaped = (theDB.getPGMinorVersion() == 2);

        StringBuffer sb = new StringBuffer();
        char chars[] = inString.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            switch (chars[i])
            {
                case '\\':
                    if (backslashesAreEscaped)
                    {
                        sb.append(chars[++i]);
                    }
                    else
                    {
                        sb.append(chars[i]);
                    }
                    break;

                // `|'` decodes to `"`. A | followed by any other character yields that character,
                // so `||` becomes `|`.
                case PM_ESCAPE_CHAR:
                    switch (chars[++i])
                    {
                        case '\'':
                            sb.append('\"');
                            break;
                        default:
                            sb.append(chars[i]);
                            break;
                    }
                    break;

                default:
                    sb.append(chars[i]);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * escape single quotes and backslashes for Postgres strings 
     * 
     * @return String with escape sequence for any single quotes and backslashes found
     */
    private static String escapeSingleQuotes(String inString)
    {
        // Null in, null out, so a null attribute stays null in the generated SQL.
        if (inString == null)
        {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inString.length(); i++)
        {
            char ch = inString.charAt(i);
            // Example: O'Brien becomes O''Brien and a\b becomes a\\b for a single-quoted literal.
            if (ch == '\'')
            {
                sb.append('\'');
                sb.append('\'');
            }
            else if (ch == '\\')
            {
                sb.append("\\\\");
            }
            else
            {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    public static String convertToString(String inString)
    {
        return escapeSingleQuotes(inString);
    }

    protected String getAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // Scalar reads use raw getString, because the database has already removed this literal
        // escaping.
        return escapeSingleQuotes((String)getValue(inObject));
    }

    protected void setArrayValueFromResultSetImpl(Object ioObject,
                                                  ResultSet inRS,
                                                  String inColumnName)
        throws ClassMapException, SQLException
    {
        // get the string array from the database
        String arrayString = inRS.getString(inColumnName);

        // convert the string to an array
        String stringArray[] = arrayFromSQLString(getDatabase(), arrayString);

        // set the value in the generic object
        setValue(ioObject, stringArray);
    }

    protected void setValueFromResultSetImpl(Object ioObject,
                                             ResultSet inRS,
                                             String inColumnName)
        throws ClassMapException, SQLException
    {
        setValue(ioObject, inRS.getString(inColumnName));
    }

    protected void generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer)
        throws ClassMapException
    {
        ioBuffer.append(getDatabase().getStringColumnType() + "(" + mStringLength + ")");
    }

    /**
     * Converts the Java String to an SQL string for the postgresql array
     * This method will use the double quotes since we might have data with , in it
     * <p>
     * Retrieve an Array of Strings in java
     * e.g. String[] javaArray = {"123,abc", "456,abc", "789,abc"};
     * result = {"123,abc", "456,abc", "789,abc"}
     *
     */
    public static String arrayToSQLString(Object inArray[])
    {
        // A null array gives null, but an empty array gives ` {} `.
        if (inArray == null)
        {
            return null;
        }

        String theArrayString = " {";
        for (int i = 0; i < inArray.length; i++)
        {
            String element = (String)inArray[i];
            theArrayString += ((i > 0) ? (", ") : "") + "\"" +
                              escapeDoubleQuotes(element) +
                              "\"";
        }
        theArrayString += "} ";

        return theArrayString;
    }

    /**
     * Converts the SQL string to java.String array
     * Use method when the value is in string format like
     * {123, 2090292320, 11111111, 500292352}
     * Elements enclosed in double quotes may contain commas.
     */
    public static String[] arrayFromSQLString(Database inDB, String inString)
    {
        // if we dont have data, return null
        if (inString == null || inString.trim().length() <= 0)
        {
            // Null or blank input gives null rather than an empty array.
            return null;
        }

        Vector stringVector = new Vector();
        // strip off {'s and }'s
        int i = inString.indexOf("{") + 1; // skip over the opening brace
        while (i > 0 && i < inString.length())
        {
            char ch = inString.charAt(i);

            if (ch == '\"')
            {
                i++;
                // Relies on the writer never leaving a raw double quote inside an element.
                int idx = inString.indexOf('\"', i);
                stringVector.add(unescapeDoubleQuotes(inDB, inString.substring(i, idx)));
                // Assumes exactly one delimiter directly follows the closing quote, as in
                // {"a,b",c}.
                i = idx + 2; // skip over the closing " and the following delimiter
            }
            else
            {
                // unquoted element ends at the next , or }
                int idx = inString.indexOf(',', i);
                if (idx < 0)
                {
                    idx = inString.indexOf('}', i);
                    if (idx < 0)
                    {
                        idx = inString.length();
                    }
                }
                String tmp = inString.substring(i, idx);
                // Blank unquoted pieces are dropped, so {a,,b} reads as [a, b].
                if (tmp.trim().length() > 0)
                {
                    stringVector.add(unescapeDoubleQuotes(inDB, tmp));
                }
                i = idx + 1; // skip over , or }
            }
        }

        String stringArray[] = new String[stringVector.size()];
        stringArray = (String[])stringVector.toArray(stringArray);

        return stringArray;
    }

}

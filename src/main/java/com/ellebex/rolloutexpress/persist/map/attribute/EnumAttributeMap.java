package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.enum_.Enum;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.string.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Maps an Enum attribute as its integer code from toInt, stored in an int column. Codes are turned
 * back into values through the static FACTORY field of the enum class.
 */
public class EnumAttributeMap
    extends AttributeMap
    implements Messages
{
    //--------------------------------------------------
    // Constants
    //--------------------------------------------------

    /**
     * The name of the attribute in XML that stores the class name
     * for the enum class.
     */
    static final String ATTRIBUTE_NAME_ENUM_CLASS_NAME = "enumClassName";

    /**
     * Name of the field contained in the Enum class
     * that contains the static reference to the EnumFactory
     * class for Enum facilitation
     */

    public static final String ENUM_FACTORY_FIELD_NAME = "FACTORY";

    /**
     * Number of ID digits required.
     */
    public static final int ID_LENGTH = 56;

    //--------------------------------------------------
    // Member Variables
    //--------------------------------------------------

    private String mEnumClassName = null;

    /**
     * Describes the Enum Factory capabilities. This is a reference to a static
     * EnumFactory in the Enum class specified by the XML configuration file.
     *
     */
    private EnumFactory mEnumFactory;

    /**
     * Set by the class-based constructor, or loaded by name in init when it is still null.
     */
    private Class mEnumClass;

    //--------------------------------------------------
    // Initialization methods
    //--------------------------------------------------

    public EnumAttributeMap(Element inElement, ClassMap inMappedObjectClassMap)
    {
        super(inElement, inMappedObjectClassMap);
        // A blank or missing name is not rejected here; init rejects it when no class was
        // supplied.
        mEnumClassName = inElement.getAttribute(ATTRIBUTE_NAME_ENUM_CLASS_NAME);
    }

    /**
     * Initialize this attribute after creation and property set from
     * XML or constructor.  Loads the enum class if needed and looks up
     * its static EnumFactory.
     */
    public void init()
        throws ClassMapException
    {
        // Base initialization runs before any enum reflection.
        super.init();

        try
        {
            // Load the class specified.
            if (mEnumClass == null) {

                // make sure they at least gave us something.
                if(mEnumClassName == null || mEnumClassName.trim().length() < 1)
                    throw new ClassMapException( new ROXMessage("pm.eam.NO_ENUM_CLASS_NAME",
                            new String[] { getAttributeName(), getClassMap().getClassName() }));

                // Classes are loaded by name only when no class was supplied. A class given to the
                // constructor skips the name check.
                mEnumClass = Class.forName(mEnumClassName);
            }

            // Find the declared field FACTORY in the enum class.
            Field field = mEnumClass.getDeclaredField(ENUM_FACTORY_FIELD_NAME);

            // The field must be static so it can be read without an instance.
            if(!Modifier.isStatic(field.getModifiers()))
                throw new ClassMapException( new ROXMessage("pm.eam.ENUM_FACTORY_NOT_STATIC",
                        new String[] { getAttributeName(), getClassMap().getClassName() }));

            // get(null) works only because the field is static. An inaccessible field throws
            // IllegalAccessException, which is reported below as NO_ENUM_FACTORY. getDeclaredField
            // finds only a field declared on the class itself, not an inherited one.
            mEnumFactory = (EnumFactory) field.get(null);

            // A null factory is rejected here, so later conversions never run with a null factory.
            if (mEnumFactory == null)
                throw new ClassMapException( new ROXMessage("pm.eam.ENUM_FACTORY_NOT_INIT",
                        new String[] { getAttributeName(), getClassMap().getClassName() }));

            return;
        }
        catch (IllegalAccessException iae)
        {
            // All four reflection failures share the NO_ENUM_FACTORY message and keep the original
            // exception as the cause.
            throw new ClassMapException(
                new ROXMessage("pm.eam.NO_ENUM_FACTORY",
                        new String[] { getAttributeName(), getClassMap().getClassName() }), iae);
        }
        catch (SecurityException se)
        {
            throw new ClassMapException(
                new ROXMessage("pm.eam.NO_ENUM_FACTORY",
                        new String[] { getAttributeName(), getClassMap().getClassName() }), se);
        }
        catch (NoSuchFieldException nsfe)
        {
            throw new ClassMapException(
                new ROXMessage("pm.eam.NO_ENUM_FACTORY",
                        new String[] { getAttributeName(), getClassMap().getClassName() }), nsfe);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new ClassMapException(
                new ROXMessage("pm.eam.NO_ENUM_FACTORY",
                        new String[] { getAttributeName(), getClassMap().getClassName() }), cnfe);
        }
    }

    /**
     * Creates an EnumAttributeMap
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
     * @param enumClass the Enum class of this attribute
     */
    public EnumAttributeMap(
        ClassMap inMappedObjectClassMap, String inAttributeName, String inColumnName,
        boolean inIsArray, boolean inIsNullable, boolean inIsUnique, boolean inIsPrimaryKey,
        Class enumClass)
    {

        super(inMappedObjectClassMap, inAttributeName, inColumnName,
              inIsArray, inIsNullable, inIsUnique, inIsPrimaryKey);

        // init must still run, because mEnumFactory is set only there and every conversion uses
        // it.
        mEnumClass = enumClass;
    }

    //--------------------------------------------------
    // Methods
    //--------------------------------------------------

    /**
     * Generates the SQL column type representation of this attribute in the
     * context of the given <code>Database</code>.
     *
     * @param inDatabase type of database we're generating SQL for
     * @param ioBuffer buffer to place the String into
     * @throws ClassMapException on error generating the SQL column type
     */
    protected void generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer)
        throws ClassMapException  {

        // The column is an int because values are stored as their toInt code.
        ioBuffer.append( inDatabase.getIntColumnType() );
    }


    /**
     * Returns a string representing the value of the data property
     * of the given object.
     *
     * @param inObject the object to convert to a string value
     * @return a string representation of the data property of inObject
     * @throws ClassMapException on error getting value
     */
    @Override
    protected String getAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        // A null enum gives a null string.
        Enum theValue = (Enum)getValue(inObject);
        return convertToString(theValue);
    }

    /**
     * Reads the value of this attribute from the given
     * <code>ResultSet</code> to the given object.  Assumes
     * the given <code>ResultSet</code> has already been advanced
     * to the first record.
     *
     * @param ioObject the object to read database data into
     * @param inRS the <code>ResultSet</code> to read data from
     * @param inColumnName the column name in the
     *      <code>ResultSet</code> to read.
     * @throws SQLException for SQL errors accessing the given results
     * @throws ClassMapException on mapping errors occurring while
     *      extracting data from inObject.
     */
    @Override
    protected void setArrayValueFromResultSetImpl(
        Object ioObject, ResultSet inRS, String inColumnName)
        throws SQLException, ClassMapException
    {
        String  theArrayStr = inRS.getString(inColumnName);

        // A null or whitespace-only column gives a null array, not an empty one.
        if ((theArrayStr == null) || (theArrayStr.trim().length() == 0)) {
            setValue(ioObject, null);
            return;
        }

        int i = 0;
        StringTokenizer strTok =
            new StringTokenizer(theArrayStr,
                                getClassMap().getDatabase().getArraySeparatorTokenizer());
        int theArraySize = strTok.countTokens();
        // The array is created with mEnumClass as its runtime component type, so it has the
        // concrete enum array type rather than plain Enum[]. The cast requires mEnumClass to
        // extend Enum.
        Enum[] theArrayValue = (Enum[])Array.newInstance(mEnumClass, theArraySize);

        // The loop runs exactly countTokens times, so nextToken never runs out.
        for (; i < theArraySize; i++)
        {
            String theToken = strTok.nextToken();

            // An empty token becomes a null element. Any other token must be an integer code, or
            // Integer.parseInt throws NumberFormatException.
            theArrayValue[i] = (StringUtil.isEmpty(theToken.trim()) ? null : getEnumValue(theToken));
        }

        setValue(ioObject, theArrayValue);
    }

    /**
     * Returns a string representation of the enum array stored in the given
     * object.
     *
     * @param inObject mapped object to read value from
     * @return a string representation of the enum array stored in the given object.
     * @throws ClassMapException on error getting value
     */
    @Override
    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        Enum[] theArray = (Enum[])getValue(inObject);
        // A null array gives a null string, not an empty literal.
        if ( theArray == null ) return null;

        // For codes 3 and null, this produces ' {"3", " "} '.
        StringBuffer theArrayString = new StringBuffer(" {");

        for (int i = 0; i < theArray.length; i++)
        {
            if (i > 0) theArrayString.append(", ");
            theArrayString.append('"');

            String str;

            if ((theArray[i] == null) || StringUtil.isEmpty(str = convertToString(theArray[i]))) {
                // Do NOT allow strings to be zero length ever here.
                theArrayString.append(' ');
            } else {
                theArrayString.append(str);
            }

            theArrayString.append('"');
        }

        theArrayString.append("} ");

        return theArrayString.toString();
    }

    /**
     * Reads the value of this attribute from the given
     * <code>ResultSet</code> to the given object.  Assumes
     * the given <code>ResultSet</code> has already been advanced
     * to the first record.
     *
     * @param ioObject the object to read database data into
     * @param inRS <code>ResultSet</code> to read data from
     * @param inColumnName the column name in the
     *      <code>ResultSet</code> to read.
     * @throws SQLException for SQL errors accessing the given results.
     * @throws ClassMapException on mapping errors occurring while
     *      extracting data from inObject.
     */
    @Override
    protected void setValueFromResultSetImpl(Object ioObject, ResultSet inRS, String inColumnName)
        throws SQLException, ClassMapException
    {
        // SQL NULL gives a null enum. A non-numeric value throws NumberFormatException.
        setValue(ioObject, getEnumValue(inRS.getString(inColumnName)));
    }

    ////////////////////////////////////////////////////////////////////////
    // Utility methods

    /**
     * The EnumFactory describes the primary enum capabilities.
     * (i.e. creating an enum from a string, etc).
     *
     * @return the EnumFactory associated with this EnumMapAttribute.
     */
    public EnumFactory getEnumFactory()
    {
        return mEnumFactory;
    }

    /**
     * Obtain an enum from the enum factory
     */
    private Enum getEnumValue(String inStr)
    {
        // Requires init to have completed, since mEnumFactory is null until then.
        return convertFromString(mEnumFactory, inStr);
    }

    /**
     * Obtain an Enum from a string representation.
     */
    public static Enum convertFromString(EnumFactory inFactory, String inStr)
    {
        // The text is parsed as a decimal int code and passed to the factory; for example, "7"
        // calls getEnum(7). Null text gives null without calling the factory.
        return (inStr == null ? null : (Enum)inFactory.getEnum(Integer.parseInt(inStr)));
    }

    /**
     * Returns the string representation of an Enum.
     */
    public static String convertToString(Enum inEnum)
    {
        // This is the inverse of convertFromString: a value whose toInt is 7 becomes "7".
        return (inEnum == null ? null : String.valueOf(inEnum.toInt()));
    }
}

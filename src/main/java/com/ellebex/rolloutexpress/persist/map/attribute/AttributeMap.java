package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.logger.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The Attribute Map Class helps for the basic mapping for an Atribute
 * of an Object.  It also has some abstract methods to allow the extensing
 * classes to work with particular attributes (strings and String Arrays,
 *
 */
public abstract class AttributeMap implements Messages {

    /**
     * The prefix that an accesser or mutator has to the attribute name
     * from the XML file.
     */
    public static final String SETTER_PREFIX = "set";

    /**
     * The getter prefix.
     */
    public static final String GETTER_PREFIX = "get";

    /**
     * The getter prefix for boolean values.
     */
    public static final String BOOLEAN_GETTER_PREFIX = "is";

    /**
     * The prefix for a member variable.  If neither a setter, getter,
     * or boolean getter is found, this will be the member prefix.
     */
    public static final String MEMBER_PREFIX = "m";

    /**
     * This is the XML Element Attribute name for the attribute name.
     */
    static final String ATTRIBUTE_NAME_ATTRIBUTE_NAME = "attributeName";

    /**
     * This is the XML Element Attribute name for the Column Name.
     */
    static final String ATTRIBUTE_NAME_COLUMN_NAME = "columnName";

    /**
     * The XML attribute name for whether the value for this mapped attribute
     * is an array.
     */
    static final String ATTRIBUTE_NAME_IS_ARRAY = "isArray";

    /**
     * The XML attribute name for whether the value for this mapped attribute
     * is unique.
     */
    static final String ATTRIBUTE_NAME_IS_UNIQUE = "unique";

    /**
     * The XML attribute name for whether the value for this mapped attribute
     * is a primary key.
     */
    static final String ATTRIBUTE_NAME_IS_PRIMARY_KEY = "primaryKey";

    /**
     * The XML attribute name for whether the value for this mapped attribute
     * is nullable.
     */
    static final String ATTRIBUTE_NAME_IS_NULLABLE = "nullable";

    /**
     * The XML attribute name for the noAuto flag of this mapped attribute.
     */
    static final String ATTRIBUTE_NAME_IS_NOT_AUTO = "noAuto";

    /**
     * The Attribute name as found in the Persistence Mapping XML File.
     */
    private String mAttributeName;

    /**
     * The Column Name for this attribute in the Table Mapped for this
     * Attribute's classMap.
     */
    private String mColumnName;

    /**
     * The ClassMap object associated with the object whose class is mapped
     * for this atribute map.
     */
    private ClassMap mClassMap;

    /**
     * Whether the value for this attribute is an array to be persisted
     * into an array column.
     */
    private boolean mIsArray;

    /**
     * Whether this attribute value is nullable.  Values not defined as
     * nullable cannot have a null value (empty string is ok).
     */
    private boolean mIsNullable;

    /**
     * Whether the values have to be unique across the rows in the table for
     * this attribute.
     */
    private boolean mIsUnique;

    /**
     * Whether this attribute is a primary key.
     */
    private boolean mIsPrimaryKey;

    /**
     * Whether this attribute is flagged noAuto in the mapping file.
     */
    private boolean mIsNotAuto;

    /**
     * The getter method for the attribute mapped.  This assumes that
     * the getter and setters follow a template like:
     * "something.get/setAttributeName(attributeType)"
     */
    protected AttributeAccesser mGetter = null;

    /**
     * The setter method for the attribute mapped.
     */
    protected AttributeAccesser mSetter = null;

    /**
     * Create a new AttributeMap parsed from the attribute name value pairs
     * of the element.
     *
     *
     * @param inElement the element form the XML Mapping File.
     * @param inMappedObjectClassMap the ClassMap for the object instance
     *        whose class we are mapping.
     *
     *
     */
    public
    AttributeMap(Element inElement, ClassMap inMappedObjectClassMap) {

	// The attribute name is appended unchanged to the prefixes. For example, "Name" gives getName,
	// isName, setName and mName, and case must match exactly.
	mAttributeName = inElement.getAttribute(ATTRIBUTE_NAME_ATTRIBUTE_NAME);
	mColumnName = inElement.getAttribute(ATTRIBUTE_NAME_COLUMN_NAME);
	mClassMap = inMappedObjectClassMap;

	// Every flag defaults to false when its XML attribute is absent.
	mIsArray = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_ARRAY);

	mIsNullable = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_NULLABLE);

	mIsUnique = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_UNIQUE);

	mIsPrimaryKey = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_PRIMARY_KEY);

	mIsNotAuto = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_NOT_AUTO);

	if (Logger.isDebugEnabled(this))
	    Logger.debug("Creating new Attribute Map.  AttributeName: "
		+ mAttributeName + " ColumnName: " + mColumnName + " isArray "
		+ mIsArray + "Is Unquie " + mIsUnique
		+ " Is Primary KEy " + mIsPrimaryKey
		+ " is nullable " + mIsNullable, this);
    }

    /**
     * Create a new AttributeMap object ot help in creating help
     * classes
     *
     * @param inMappedObjectClassMap
     * @param inAttributeName
     * @param inColumnName
     * @param inIsArray
     * @param inIsNullable
     * @param inIsUnique
     * @param inIsPrimaryKey
     */
    protected
    AttributeMap(ClassMap inMappedObjectClassMap,
		 String inAttributeName,
		 String inColumnName,
		 boolean inIsArray,
		 boolean inIsNullable,
		 boolean inIsUnique,
		 boolean inIsPrimaryKey) {
	// This constructor never sets mIsNotAuto, so it stays false.
	mAttributeName = inAttributeName;
	mColumnName = inColumnName;
	mClassMap = inMappedObjectClassMap;

	mIsArray = inIsArray;
	mIsNullable = inIsNullable;
	mIsUnique = inIsUnique;
	mIsPrimaryKey = inIsPrimaryKey;

	if (Logger.isDebugEnabled(this))
	    Logger.debug("Creating new Attribute Map.  AttributeName: "
		+ mAttributeName + " ColumnName: " + mColumnName + " isArray "
		+ mIsArray + "Is Unquie " + mIsUnique
		+ " Is Primary KEy " + mIsPrimaryKey
		+ " is nullable " + mIsNullable, this);
    }

    /**
     * Retrieves the boolean for the specified attribute of the
     * element is the value is "true", this method returns "true",
     * otherwise it returns false.
     *
     *
     *
     * @param inElement element that encapsulates the boolean attribute.
     * @param inAttributeName the boolean attribute
     *
     * @return boolean the boolean value for the attribute.
     */
    protected boolean
    retrieveBooleanAttribute(Element inElement, String inAttributeName) {
	String outAttribute = inElement.getAttribute(inAttributeName);
	// With DOM, a missing attribute is an empty string and yields false. "TRUE" yields true, and
	// "yes" or "1" yields false.
	return outAttribute == null ? false :
	    outAttribute.toLowerCase().equals("true");
    }

    /**
     * Does all the mess of figuring out attributes and types on startup.
     *
     *
     * @throws ClassMapException thrown if any part cannot be resolved.
     */
    public void
    init()
    throws ClassMapException {
	// The getter must be resolved before the setter because initSetter uses the getter's return
	// type as the setter's parameter type.
	initGetter(mClassMap.getMappedClass());
	initSetter(mClassMap.getMappedClass());
    }

    /**
     * Set this attribute's value for the object based on the result
     * set row.
     *
     *
     * @param ioObject the object instance for which to set the value.
     * @param inRS the ResultSet from autoQuery execution.
     * @param inColumnName the column name or alias from this attribute
     *        map's column name value.
     *
     * @throws SQLException if there is a SQL exception during the read
     *         of the data base.
     */
    public void
    setValueFromResultSet(Object ioObject, ResultSet inRS, String inColumnName)
	throws ClassMapException, SQLException {
	if (isArray()) {
	    setArrayValueFromResultSetImpl(ioObject, inRS, inColumnName);
	} else {
	    setValueFromResultSetImpl(ioObject, inRS, inColumnName);
	}
    }

    /**
     * Get the value for this attribute, and format it as a string to
     * be used as part of a SQL statement.  If this attribute is an array,
     * then the value will be an array of strings as a SQL string.  If
     * the attribute is not an array, it will return a string of the form
     * "'<String value of attribute>'"
     *
     *
     *
     * @param inObject the object instance for which this attribute will
     *        be used.
     *
     * @return String the string value of the Atribute bein maped for this
     *         object instance.
     * @throws ClassMapException
     */
    public String
    getAsSQLString(Object inObject) throws ClassMapException {

	String returnValue;

	if (isArray()) {
	    returnValue = getArrayAsSQLStringImpl(inObject);
	} else {
	    returnValue = getAsSQLStringImpl(inObject);
	}

	// Non-null values get single quotes, for example ` {"a"} ` becomes `' {"a"} '`. A null stays
	// null, without quotes.
	if (returnValue != null)
	    returnValue = "'" + returnValue + "'";

	return returnValue;
    }

    /**
     * Generate A SQL column Definition which will be used for part of the
     * table construction.  It will add the column name and the column type
     * from the getSQLColumnType method.  Note that this method does not append
     * any comma or column separators so external code must handle this.
     *
     *
     * @param ioBuffer the SQL stament being build for defining the table.
     *
     * @throws ClassMapException
     */
    public void
    generateSQLColumnDefinition(Database inDatabase, StringBuffer ioBuffer)
                                throws ClassMapException{

	// For example, an array column "flags" gives "flags<TAB><type>[]". No separator is added
	// before or after.
	ioBuffer.append(getColumnName() + "\t");
	generateSQLColumnType(inDatabase, ioBuffer);
	if (isArray())
	    ioBuffer.append("[]");
    }

    /**
     * Get the AttributeName from the Mapping File.
     *
     *
     * @return String the attribute name.
     */
    public String
    getAttributeName() {
	return mAttributeName;
    }

    /**
     * Get the Column Name for this Attribute Map in the Mapped Table.
     *
     *
     * @return String the column name.
     */
    public String
    getColumnName() {
	return mColumnName;
    }

    /**
     * Get the Fully Qualified Column Name for this Atribute map in the
     * Mapped Table.  It will be of the form "<tableName>.<Column Name>"
     *
     *
     * @return String the fully qualified column name.
     */
    public String
    getFullyQualifiedColumnName() {
	// This requires the class map to have a table map. The result is, for example, "T.col".
	return getClassMap().getTableMap().getTableName() + "." +
	    getColumnName();
    }

    /**
     * Get the Class Map for the object we are mapping.
     *
     *
     * @return ClassMap The ClassMap reference.
     */
    public ClassMap
    getClassMap() {
	return mClassMap;
    }

    /**
     * Return the database for the class Map.
     *
     *
     * @return Database
     */
    protected Database
    getDatabase() {
	return getClassMap().getDatabase();
    }

    /**
     * Returns whether this Attribute's cardidality is > 1.
     *
     *
     * @return boolean True if the cardinality of this attribute is > 1.
     */
    public boolean
    isArray() {
	return mIsArray;
    }


    /**
     * Returns whether this attribute is flagged noAuto in the mapping file.
     *
     *
     * @return boolean True if the attribute is flagged noAuto.
     */
    public boolean
    isNotAuto() {
        return mIsNotAuto;
    }

    //--------------------------------------------------------------------------
    /* Some functionality that must be done by the child classes.*/

    /**
     * Set the value of this attribute based on the Value from the ResultSet.
     *
     *
     * @param ioObject the object instance for which this attribute will
     *        be used.
     *
     * @param inRS the ResultSet from which this value will be retrieved.
     * @param inColumnName the column name or alias from this attribute
     *        in the ResultSet row.
     * @throws java.sql.SQLException
     */
    protected abstract void
    setValueFromResultSetImpl(Object ioObject, ResultSet inRS, String inColumnName)
	throws ClassMapException, SQLException;

    /**
     * Set the values of this attribute based on the values of the
     * Result set rows.
     *
     *
     * @param ioObject the object instance for which this attribute will
     *        be used.
     *
     * @param inRS the ResultSet from which this value will be retrieved.
     * @param inColumnName the column name or alias from this attribute
     *        in the ResultSet row.
     * @throws java.sql.SQLException
     */
    protected abstract void
    setArrayValueFromResultSetImpl(Object ioObject, ResultSet inRS, String inColumnName)
	throws ClassMapException, SQLException;


    /**
     * Convert the value of this attribute (either array or not) to a
     * string formatted to be used as a value in a SQL statement (can
     * be null).  Note that for an array, this should start with " {"
     * and end with "} " and delimit each element with ", ".
     *
     *
     * @param inObject the object instance for which we will get the value.
     *
     * @return String the String SQL formated String for this attribute's
     *         value.
     */
    protected abstract String
    getAsSQLStringImpl(Object inObject) throws ClassMapException;

    /**
     * Generate a string format f the array.
     *
     *
     * @param inObject the object instance for which we will get the value.
     *
     * @return String
     */
    protected abstract String
    getArrayAsSQLStringImpl(Object inObject) throws ClassMapException;

    /**
     * Append the SQL Column Type for the class type of this attribute.
     *
     *
     * @param ioBuffer the StringBuffer to which we will append this value.
     * @throws ClassMapException
     */
    protected abstract void
    generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer) throws
                          ClassMapException;


    /**
     * Initialize the Getter of this AttributeMap instance.  It tries, in
     * order, "get<AttributeName>()", "is<AttributeName>()" and finally the
     * member variable "m<AttributeName>".
     *
     *
     * @param inMappedObjectClass
     * @throws ClassMapException if an exception occurs internally.
     *
     */
    protected void
    initGetter(Class inMappedObjectClass) throws ClassMapException {

	Method theGetterMethod = null;

	// First Try to locate the method which retrieves it.
	try {
	    // Lookups go through retrieveMethod, which also finds non-public methods declared in
	    // superclasses.
	    theGetterMethod =
		retrieveMethod(inMappedObjectClass, GETTER_PREFIX + mAttributeName,
		new Class[0]);
            mGetter = new AttributeAccesser(theGetterMethod);
	} catch (NoSuchMethodException e) {
            // nothing - will handle on the next level.
        }

	// The "is" form is tried only when no "get" method exists, so "get" wins when both are
	// present.
	if (mGetter == null) {
	    // If not, then try the boolean getter name.
	    try {
		theGetterMethod =
		    retrieveMethod(inMappedObjectClass, BOOLEAN_GETTER_PREFIX + mAttributeName,
		    new Class[0]);
                mGetter = new AttributeAccesser(theGetterMethod);
	    } catch (NoSuchMethodException e) {
		// nothing - will handle on the next level.
            }
	}

	Field theGetterField = null;

	if (mGetter == null) {
	    // Finally, tget hte member variable as a last resort.
	    try {
		// Any failure here leaves mGetter null, so the exception below reports the attribute and
		// class.
		theGetterField =
		    retrieveField(inMappedObjectClass, MEMBER_PREFIX + mAttributeName);
                mGetter = new AttributeAccesser(theGetterField);
	    } catch (Exception e) {
		// nothing - will handle out here.
            }
	}

	if (mGetter == null) {
	    throw new ClassMapException(new ROXMessage("pm.am.NO_GETTER_METHOD",
		new String[] {getAttributeName(), inMappedObjectClass.getName()}));
	}
    }

    /**
     * Initialize the setter of this AttributeMap instance.  It tries
     * "set<AttributeName>(<getter type>)" and, if not found, the member
     * variable "m<AttributeName>".
     *
     *
     * @param inMappedObjectClass the Class whose attribute this wraps.
     *
     * @throws ClassMapException if an exception occurs internally.
     */
    protected void
    initSetter(Class inMappedObjectClass) throws ClassMapException {
	Class setterParameters[] = new Class[1];
	// The setter parameter must exactly equal the getter's return type. A setter that takes a
	// subtype or supertype is not found.
	setterParameters[0] = mGetter.getReturnType();

	Method theSetterMethod = null;
	try {
	    theSetterMethod =
		retrieveMethod(inMappedObjectClass, SETTER_PREFIX + mAttributeName,
		setterParameters);
            mSetter = new AttributeAccesser(theSetterMethod);
	} catch (NoSuchMethodException e) {
	    // if we have an error, we will just keep processing
        }

	// Our last ditch to try to set the value is to do the member.
	Field theSetterField = null;
	if (mSetter == null) {
	    // The field fallback applies whenever no matching setter method exists, even if the getter
	    // was a method.
	    try {
		theSetterField =
		    retrieveField(inMappedObjectClass, MEMBER_PREFIX + mAttributeName);
                mSetter = new AttributeAccesser(theSetterField);
	    } catch (Exception e) {
		// nothing - will handle out here.
            }
	}

	if (mSetter == null) {
	    throw new ClassMapException(new ROXMessage("pm.am.NO_SETTER_METHOD",
		new String[] {getAttributeName(), inMappedObjectClass.getName()}));
	}
    }

    /**
     * Get the field with the specifed name.  Searches through the
     * superclasses.
     *
     *
     * @param inClass       the class for which we want to retrieve the field.
     * @param inFieldName   the name of the field.
     *
     * @return Field        the field in the class with the given name.
     */
    private static Field
    retrieveField(Class inClass, String inFieldName) {
	Field currField = null;

	Class currClass = inClass;
	// The walk runs up to Object. The first declaration found wins, so a subclass field hides a
	// superclass field with the same name.
	while (currField == null && currClass != null) {
	    try {
		currField = currClass.getDeclaredField(inFieldName);
	    } catch (NoSuchFieldException e) {
		// no need to handle, just move to the next class.
	    } finally {
		// The finally block advances even after a match, and the loop then stops because currField
		// is non-null.
		currClass = currClass.getSuperclass();
	    }
	}

	// in most cases, the field will not be accesible (not public), so we
	// will just override that.
	currField.setAccessible(true);
	return currField;
    }

    /**
     * Get the method with the specifed name.  Searches through the
     * superclasses.
     *
     * @param inClass           the class for which we want to retrieve the
     *                          method.
     *
     * @param inMethodName      the name of the method.
     * @param inParameterTypes  the type of parameters accepted by the method.
     *
     * @return Method           the method in the class with the given name.
     *
     * @exception NoSuchMethodException        if the method was not found.
     */
    private Method
    retrieveMethod(Class inClass, String inMethodName, Class[] inParameterTypes)
    throws NoSuchMethodException {
	Method currMethod = null;

	Class currClass = inClass;
	while (currMethod == null && currClass != null) {
	    try {
		// getDeclaredMethod matches parameter types exactly. The most-derived declaration wins.
		currMethod = currClass.getDeclaredMethod(inMethodName, inParameterTypes);
	    } catch (NoSuchMethodException e) {
		// no need to handle, just move to the next class.
	    } finally {
		currClass = currClass.getSuperclass();
	    }
	}


	if (currMethod == null) {
	    ROXMessage theMessage = new ROXMessage("pm.METHOD_NOT_FOUND",
		new String[] {inClass + "." + inMethodName + ":" + inParameterTypes.length});
	    throw new NoSuchMethodException(theMessage.getMessageString());
	}

	// in most cases, the method will not be accesible, so we will just
	// override that.
	currMethod.setAccessible(true);
	// Access checks are lifted so that private or protected getters and setters can be invoked.
	return currMethod;
    }

    /**
     * Get the bject value for this attribute from the Object provided
     * by taking the atribute value from a get method in the object.
     *
     *
     * @param inObject the object whose attribute value we are trying
     *        to get.
     *
     * @return Object The return value is the value of the attribute as
     *         retrieved through the get method, and in the case where it
     *         is a base type - f.ex int, float, etc, it will be wrapped
     *         up by the primitive wraper class.
     */
    public Object
    getValue(Object inObject) throws ClassMapException {

	Object value = null;
	try {
            // Reflection errors and exceptions thrown by the getter are all wrapped with the
            // attribute and class names.
            value = mGetter.get(inObject);
	} catch (Exception e) {
	    throw new ClassMapException(new ROXMessage("pm.am.CANT_INVOKE_GETTER",
		new String[] {mAttributeName, mClassMap.getClassName()}),
	    e, 1);
	}

	return value;
    }

    /**
     * Set the object value for this attribute on the Object provided
     * through the setter method or member variable.
     *
     *
     * @param ioObject the object whose attribute value we are setting.
     * @param inValue the value we are setting.
     *
     * @throws ClassMapException
     */
    public void
    setValue(Object ioObject, Object inValue) throws ClassMapException {

	try {
              // A null passed for a primitive setter or field throws here and is wrapped like any
              // other failure.
              mSetter.set(ioObject, inValue);
	} catch (Exception e) {
	    throw new ClassMapException(new ROXMessage("pm.am.CANT_INVOKE_SETTER",
		new String[] {mAttributeName, mClassMap.getClassName()}),
	    e, 1);
	}
    }

    /**
     * Copy the value of this attribute from <code>fromObject</code> to <code>
     * toObject</code>. The value is copied by reference, so the copied object
     * have to be immutable (like strings, long, etc).
     *
     *
     *
     * @param fromObject The source object.
     * @param toObject The target object.
     * @throws ClassMapException
     */

    public void
    copyValue(Object fromObject, Object toObject) throws ClassMapException {
        // A non-array value is shared by reference. An array gets a new array of the same
        // component type, but its elements are still shared.
        if (!isArray())
            setValue(toObject, getValue(fromObject));
        else {
            Object obj = getValue(fromObject);
            Object newArray = null;
            if (obj != null) {
                int length = Array.getLength(obj);
                newArray = Array.newInstance(obj.getClass().getComponentType(),
                                             length);
                System.arraycopy(obj, 0, newArray, 0, length);
            }
            setValue(toObject, newArray);
        }
    }


    /* debugging
     */

    public String toString() {
        return "AttribMap:" + mAttributeName + ":Col:" +
               mColumnName + ":Array:" + mIsArray + ":Nullable:" +
               mIsNullable + ":PrimaryKey:" + mIsPrimaryKey +
               ":Unique:" + mIsUnique;
    }
}

package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

// IMPL NOTE: Should we allow an Atribute to be both a one-to-many (owner link)
// And have the other end be used in a many-to-one relationship.

/**
 * Used for association or aggregation attributes.  The Column for this
 * attribute contains the ID for the PersistentObject for this attribute.
 * Caveat: We only support a 1-to-1 relationship here at such time as
 *         we need to support something else, this will be modified.
 *
 *
 */
public class AssociationAttributeMap extends AttributeMap
implements Messages {
    /**
     * The XML attribute for the assoociation class name.
     */
    static final String ATTRIBUTE_NAME_ASSOCIATION_CLASS_NAME =
	"associationClassName";

    /**
     * The XML attribute for the whether this attribute is lazy fetched.
     */
    static final String ATTRIBUTE_NAME_IS_LAZY_FETCH = "lazyFetch";

    /**
     * Returns the TargetClassMap.
     * @return ClassMap the target class map
     */
    public ClassMap
    getTargetClassMap() {
	return mTargetClassMap;
    }

    /**
     * The class name of the target of this association, as found in the
     * Persistence Mapping XML File.
     */
    private String mTargetClassName;

    /**
     * The ClassMap instance for the target of this association.
     */
    private ClassMap mTargetClassMap;

    /**
     * True if this attribute is a lazy fetch attribute.  Only non-array
     * association attributes can be lazy fetch.
     */
    private boolean mIsLazyFetch = true;

    /**
     * The Persistence Manager object for this persistence session.
     */
    private PersistenceManager mPM;

    /**
     * Construct a new Association AttributeMap object.
     *
     *
     * @param inElement the attribute element from the persistence mapping xml
     *        file.
     */
    public
    AssociationAttributeMap(Element inElement, ClassMap inMappedObjectClassMap,
			    PersistenceManager inPM) {

	// The parent constructor reads the attribute name, column name and the array, nullable,
	// unique, primary key and noAuto flags from this same element.
	super(inElement, inMappedObjectClassMap);

	// Only the target class name is stored here. It is resolved to a ClassMap in init through the
	// persistence manager.
	mTargetClassName = inElement.getAttribute(ATTRIBUTE_NAME_ASSOCIATION_CLASS_NAME);

	// The attribute is lazy fetch only when the XML value is "true" in any letter case. Any other
	// value, or a missing one, gives false and replaces the field's default of true.
	mIsLazyFetch = retrieveBooleanAttribute(inElement,
	    ATTRIBUTE_NAME_IS_LAZY_FETCH);

	mPM = inPM;
    }

    /**
     * Make the final connection to the TargetClassMap based on the
     * Association's TargetClassName.
     *
     *
     * @throws ClassMapException thrown if a name cannot be fully resolved.
     */
    public void
    init() throws ClassMapException {
	// The getter and setter are resolved first because getValue and setValue, which every other
	// method here uses, depend on them.
	super.init();

	if (mTargetClassName == null || mTargetClassName.length() == 0) {
	    throw new ClassMapException(
		new ROXMessage("pm.aam.NO_CLASS_NAME",
		new String[] {getClassMap().getClassName()}));
	} else {
	    // Null here means the persistence manager holds no class map under the configured name.
	    mTargetClassMap = mPM.getClassMap(mTargetClassName);
	    if (mTargetClassMap == null) {
		throw new ClassMapException(
		    new ROXMessage("pm.aam.NO_CLASS_MAP_FOR_ASSOCATION",
		    new String[] {getClassMap().getClassName()}));
	    }
	}
    }

    /**
     * Get the object ID of the associated object as a string, to be used
     * as part of a SQL statement.
     *
     *
     * @param inObject the object instance for which this attribute will
     *        be used.
     *
     * @return String the object ID of the associated object, or null if
     *         there is no associated object or ID.
     */
    protected String
    getAsSQLStringImpl(Object inObject) throws ClassMapException {

	String arrayStr = null;
	// The attribute value must be a PersistentObject or null, or this cast throws
	// ClassCastException.
	PersistentObject theTarget = (PersistentObject)getValue(inObject);
	ObjectID objID = null;

	if (theTarget != null) {
	    if ((objID = theTarget.getObjectID()) != null) {
		String objIDStr = objID.toString();
		// A missing target, a null ID and an empty ID string all give null, so getAsSQLString then
		// adds no quotes.
		if (!(StringUtil.isEmpty(objIDStr)))
		    arrayStr = objIDStr;
	    }
	}

	return arrayStr;
    }

    /**
     * Format the object IDs of the associated objects as a SQL array string.
     *
     *
     *
     * @param inObject Object
     * @throws ClassMapException
     * @return String
     */
    protected String
    getArrayAsSQLStringImpl(Object inObject) throws ClassMapException {

	// In array mode the attribute value must be a PersistentObject array or null. A null array
	// gives null, not an empty " {} ".
	PersistentObject theArray[] = (PersistentObject[])getValue(inObject);
	if (theArray == null)
	    return null;

	// For example, a target with ID "id1" followed by a null entry gives ` {"id1", " "} `, which
	// getAsSQLString then wraps in single quotes.
	StringBuffer theArrayString = new StringBuffer(" {" );
	for (int i = 0; i < theArray.length; i++) {
	    if (i > 0)
		theArrayString.append(", ");

	    // Every entry is wrapped in double quotes; a missing ID
	    // becomes a quoted blank.
	    theArrayString.append('"');

	    String str;
	    // Because of short-circuit evaluation, str is assigned only after the entry and its ID are
	    // known to be non-null.
	    if (theArray[i] != null
		&& theArray[i].getObjectID() != null
		&& !(StringUtil.isEmpty(str = theArray[i].getObjectID().toString()))) {

		theArrayString.append(str);
	    } else {
		theArrayString.append(' ');
	    }
	    theArrayString.append('"');
	}

	theArrayString.append("} ");

	return theArrayString.toString();
    }

    /**
     * Set the value of this attribute based on the Value from the ResultSet.
     *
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
    protected void
    setValueFromResultSetImpl(Object ioObject,
			      ResultSet inRS,
			      String inColumnName)
		throws ClassMapException, SQLException {

	try {
	    // Only the ID is read. The target is a new instance that carries just that ID, with none
	    // of its other attributes loaded.
	    String theIDStr = inRS.getString(inColumnName);
	    if (theIDStr != null) {
		ObjectID theID = getTargetClassMap().getIDFactory().
		    generateObjectID(theIDStr);
		PersistentObject theTarget = (PersistentObject)
			getTargetClassMap().newInstance();
		theTarget.setObjectID(theID);
		setValue(ioObject, theTarget);
	    } else {
		setValue(ioObject, null);
	    }
	} catch (Exception e) {
	    ROXMessage theMessage = new ROXMessage("pm.aam.ERROR_DURING_SET",
						   new String[] {getAttributeName()});

	    if (Logger.isErrorEnabled(this))
		Logger.error(theMessage.getMessageString(), e, this);

	    throw new ClassMapException(theMessage, e, 1);
	}
    }

    /**
     * Set the value of this array attribute based on the values
     * from the ResultSet.
     *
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
    protected void
    setArrayValueFromResultSetImpl(Object ioObject, ResultSet inRS,
	    String inColumnName)
		throws ClassMapException, SQLException {

	try {
	    String theArrayStr = inRS.getString(inColumnName);
	    // A null or all-blank column sets the attribute to null, not to an empty array.
	    if (theArrayStr != null && theArrayStr.trim().length() != 0) {
		// We parse the array primitives from the array.
		StringTokenizer strTok = new StringTokenizer(theArrayStr,
		    getClassMap().getDatabase().getArraySeparatorTokenizer());
		// StringTokenizer skips empty runs between separators, so the array length equals the
		// number of non-empty tokens.
		int theArraySize = strTok.countTokens();
		// The array is created with the target's mapped class as its component type so that its
		// runtime type matches the typed setter or field.
		PersistentObject[] theArrayValue =
		    (PersistentObject[])Array.newInstance(
		    getTargetClassMap().getMappedClass(), theArraySize);
		String theToken;

		for (int i = 0; i < theArraySize; i++) {
		    theToken = strTok.nextToken();
		    if (StringUtil.isEmpty(theToken.trim())) {
			theArrayValue[i] = null;
		    } else {
			theArrayValue[i] =
			    (PersistentObject)getTargetClassMap().newInstance();
			ObjectID theID = getTargetClassMap().getIDFactory().
			    generateObjectID(theToken);
			theArrayValue[i].setObjectID(theID);
		    }
		}
		setValue(ioObject, theArrayValue);
	    } else {
		setValue(ioObject, null);
	    }
	} catch (Exception e) {
	    ROXMessage theMessage = new ROXMessage("pm.aam.ERROR_DURING_ARRAY_SET",
						   new String[] {getAttributeName()});

	    if (Logger.isErrorEnabled(this))
		Logger.error(theMessage.getMessageString(), e, this);

	    throw new ClassMapException(theMessage, e, 1);
	}
    }


    protected void
    generateSQLColumnType(Database inDatabase, StringBuffer ioBuffer)
            throws ClassMapException {
        // The column type is always that of an ObjectID, whatever the target class. The caller
        // appends "[]" for array attributes.
        ioBuffer.append(ObjectID.generateSQLColumnTypeDefinition(inDatabase));
    }

    /**
     * Get the Class Map for the target of this association.
     *
     *
     * @return ClassMap The ClassMap reference.
     */

    public ClassMap
    getMappedClass() {
      // Returns the target's ClassMap, not the owner's. It is null until init has run.
      return mTargetClassMap;
    }



    /**
     * Copy this association from <code>fromObject</code> to
     * <code>toObject</code> as "empty" objects of the target class that
     * only carry the object IDs of the original associated objects.
     *
     *
     *
     * @param fromObject The source object.
     * @param toObject The target object.
     * @throws ClassMapException
     */

    public void
    copyValue(Object fromObject, Object toObject) throws ClassMapException {
        // The copy receives fresh target instances that carry only the IDs, so the source's target
        // objects are never shared with the copy.
        if (!isArray()) {
            Object obj = getValue(fromObject);
            if (obj != null) {
                obj = createEmptyMappedObject((PersistentObject)obj);
            }
            setValue(toObject, obj);

        } else {
            Object obj = getValue(fromObject);
            Object newArray = null;
            if (obj != null) {
                int length = Array.getLength(obj);
                // The source array's component type is kept so that the typed setter accepts the
                // new array.
                newArray = Array.newInstance(obj.getClass().getComponentType(),
                                             length);
                for (int i = 0; i < length; i++) {
                    Object tmp = Array.get(obj, i);
                    if (tmp != null) {
                        tmp = createEmptyMappedObject((PersistentObject)tmp);
                    }
                    Array.set(newArray, i, tmp);
                }
            }
            setValue(toObject, newArray);
        }
    }


    private PersistentBean
    createEmptyMappedObject(PersistentObject obj) throws ClassMapException {
        PersistentBean po = getTargetClassMap().newInstance();
        // The ID is moved through the owning class map's bean manager. No other attribute of the
        // source target is copied.
        getClassMap().getBeanManager().setObjectID(po, getClassMap().getBeanManager().getObjectID(obj));
        if (Logger.isDebugEnabled(this))
            Logger.debug("Created empty object for:" + obj.getObjectID(), this);
        return po;
    }

}

/*
 * Maps an attribute that holds object IDs, singly or as an array, to a string column sized by
 * ID_LENGTH. The IDs belong to a target class whose class map is named in the XML element and
 * resolved by init, or passed in directly by the second constructor. Reading parses column text
 * through that target map's ID factory, and writing uses each ID's toString form. init must run
 * before any read or write on an XML-built instance, because every conversion goes through
 * mTargetClassMap.
 */
package com.ellebex.rolloutexpress.persist.map.attribute;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.util.string.StringUtil;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class IDAttributeMap extends AttributeMap
{

    /**
     * Name of the XML attribute that holds the target class name; the first constructor reads it.
     */
    static final String ATTRIBUTE_NAME_ID_CLASS_NAME = "objectClassName";
    
    /**
     * Width of the string column generated for ID values.
     */
    public static final int ID_LENGTH = 56;
    
    private PersistenceManager  mPM              = null;
    
    /**
     * Comes from the XML element; DOM getAttribute gives an empty string when the attribute is
     * absent, which init rejects as blank.
     */
    private String              mTargetClassName = null;
    /**
     * Set by the second constructor or resolved by init; null until one of them runs.
     */
    private ClassMap            mTargetClassMap;
    /**
     * Cached runtime class of the target factory's IDs; filled lazily by getIDClass.
     */
    private Class               mIDClass;

    public IDAttributeMap(Element inElement,
                          ClassMap inMappedObjectClassMap,
                          PersistenceManager inPM)
    {
        super(inElement, inMappedObjectClassMap);

        mTargetClassName = inElement.getAttribute(ATTRIBUTE_NAME_ID_CLASS_NAME);

        mPM = inPM;
    }
    
    /**
     * Resolves the target class map only when it is still null, so instances built with the second
     * constructor skip the lookup. Throws ClassMapException with key NO_ID_CLASS_NAME for a blank
     * name, or NO_ID_CLASS_MAP when the persistence manager has no map for that name.
     */
    public void init()
        throws ClassMapException
    {
        super.init();

        //
        // get the class map for the target class
        //

        if (mTargetClassMap == null)
        {
            if (mTargetClassName == null || mTargetClassName.trim().length() < 1)
            {
                throw new ClassMapException(new ROXMessage("pm.idam.NO_ID_CLASS_NAME",
                                                           new String[] {getClassMap().getClassName()} ));
            }
            mTargetClassMap = mPM.getClassMap(mTargetClassName);
            if (mTargetClassMap == null)
            {
                throw new ClassMapException(
                                new ROXMessage(
                                               "pm.idam.NO_ID_CLASS_MAP",
                                               new String[] {mTargetClassName, getClassMap().getClassName()} ));
            }
        }
    }

    /**
     * Generates a throwaway ID to learn the factory's concrete ID class. Array reads use it so the
     * array's component type matches those IDs rather than plain ObjectID.
     */
    private Class getIDClass()
    {
        if (mIDClass == null)
        {
            mIDClass = mTargetClassMap.getIDFactory()
                .generateObjectID().getClass();
        }
        return mIDClass;
    }
    
    public IDAttributeMap(ClassMap inMappedObjectClassMap,
                          String inAttributeName,
                          String inColumnName,
                          boolean inIsArray,
                          boolean inIsNullable,
                          boolean inIsUnique,
                          boolean inIsPrimaryKey,
                          ClassMap inTargetClassMap)
    {
        super(inMappedObjectClassMap,
              inAttributeName,
              inColumnName,
              inIsArray,
              inIsNullable,
              inIsUnique,
              inIsPrimaryKey);

        mTargetClassMap = inTargetClassMap;
    }

    protected void generateSQLColumnType(Database inDatabase, 
                                         StringBuffer ioBuffer)
        throws ClassMapException
    {
        // Gives the database's string type with length 56, so a type name T becomes T(56).
        ioBuffer.append(getDatabase().getStringColumnType() + "(" + ID_LENGTH + ")");
    }

    protected String getAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        String idString = convertToString((ObjectID) getValue(inObject));
        // Empty ID text is stored as null rather than as an empty string.
        return StringUtil.isEmpty(idString) ? null : idString;
    }

    protected void setArrayValueFromResultSetImpl(Object ioObject,
                                                  ResultSet inRS,
                                                  String inColumnName)
        throws SQLException, ClassMapException
    {
        // A null or whitespace-only column clears the attribute instead of producing an empty
        // array.
        String theArrayStr = inRS.getString(inColumnName);
        if ((theArrayStr == null) || (theArrayStr.trim().length() == 0))
        {
            // no value for this column, so null out the attribute
            setValue(ioObject, null);
        }
        else
        {
            StringTokenizer strTok = new StringTokenizer(theArrayStr,
                                                         getClassMap().getDatabase()
                                                         .getArraySeparatorTokenizer());
            // StringTokenizer skips empty runs between separators, so the array length equals the
            // count of non-empty tokens.
            int theArraySize = strTok.countTokens();
            ObjectID theArrayValue[] =
                (ObjectID[]) Array.newInstance(getIDClass(), theArraySize);

            for (int i = 0; i < theArraySize; i++)
            {
                String theToken = strTok.nextToken();
                // A whitespace-only token keeps its slot as a null element; any other token is
                // parsed by the target ID factory.
                theArrayValue[i] = StringUtil.isEmpty(theToken.trim()) ? null : getIDValue(theToken);
            }

            setValue(ioObject, theArrayValue);
        }
    }
    
    protected String getArrayAsSQLStringImpl(Object inObject)
        throws ClassMapException
    {
        ObjectID theArray[] = (ObjectID[])getValue(inObject);
        
        if (theArray == null)
        {
            return null;
        }
        
        // Builds a quoted array literal. For example, IDs printing as A and B where B is replaced
        // by null give ` {"A", " "} `.
        StringBuffer theArrayString = new StringBuffer(" {");
        
        for (int i=0; i < theArray.length; i++)
        {
            if (i > 0)
            {
                theArrayString.append(", ");
            }
            
            // put doublequotes around every string element in array
            theArrayString.append('\"');
            String idString;
            // idString is assigned only when the element is non-null, because || short-circuits; a
            // null or empty ID becomes a quoted space so the element count is kept.
            if ((theArray[i] == null) ||
                (StringUtil.isEmpty(idString = convertToString(theArray[i]))))
            {
                // If the ID string is empty or null, put space in array.
                theArrayString.append(' ');
            }
            else
            {
                theArrayString.append(idString);
            }
            theArrayString.append('\"');
        }
        theArrayString.append("} ");
        
        return theArrayString.toString();
    }

    protected void setValueFromResultSetImpl(Object ioObject,
                                             ResultSet inRS,
                                             String inColumnName)
        throws SQLException, ClassMapException 
    {
        // A NULL column yields a null ID through convertFromString.
        setValue(ioObject, getIDValue(inRS.getString(inColumnName)));
    }


    private ObjectID getIDValue(String inObjectIDStr)
        throws ClassMapException
    {
        return convertFromString(mTargetClassMap.getIDFactory(), inObjectIDStr);
    }


    /**
     * Null text maps to null; otherwise the given factory builds the ID from the text.
     */
    public static ObjectID convertFromString(ObjectIDFactory inIDFactory, String inObjectIDStr)
    {
        return ((inObjectIDStr == null) ? null : inIDFactory.generateObjectID(inObjectIDStr));
    }

    public static String convertToString(ObjectID inObjectID)
    {
        return (inObjectID == null) ? null : inObjectID.toString();
    }

    /**
     * Returns the target class map, not the map of the class that owns this attribute.
     */
    public ClassMap getMappedClass()
    {
        return mTargetClassMap;
    }

}

package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.Messages;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.map.attribute.AssociationAttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.AttributeMap;
import com.ellebex.rolloutexpress.persist.map.attribute.IDAttributeMap;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;

import java.sql.ResultSet;
import java.sql.SQLException;

//this class is not a XXXColumn.  It's not corresponding to a single XXXAttributeMap.
//we expect that when ATTRIBUTENAME = ID, we'll use IDColumn, and use IDAttributeMap.
//otherwise we'll use the corresponding XXXColumn and XXXAttributeMap
public class IDColumn extends ColumnNode
implements Messages
{
    /**
     * get the column name, it will use ID_COL_NAME, and attrName as ID_ATTR_NAME
     */
    //TODO: ??? this should be a Column, not an Attribute so columnName should be ID, not OBJECTID
    public static final String ID_COL_NAME = "OBJECTID";
    /**
     * Attribute name used by the one-argument constructor for the table's own object id.
     */
    public static final String ID_ATTR_NAME = "ID";

    /**
     * create an IDColumn object that is mapped to inTable according to the
     * information in inAttributeName.
     */
    public IDColumn(Table inTable, String inAttributeName)
    {
        super(inTable, inAttributeName);
    }

    /**
     * create an IDColumn object that is for the id of objects that is already
     * mapped to inTable.
     */
    public IDColumn(Table inTable)
    {
        super(inTable, ID_ATTR_NAME);
    }

    public String getColumnName()
    {
        // With no attribute map, the id column name is the fixed ID_COL_NAME rather than one taken
        // from a mapping.
        if (getAttributeMap() == null)
        {
            return ID_COL_NAME;
        }
        else
        {
            return super.getColumnName();
        }
    }
    
    /**
     * Picks the ID factory from where the column comes from. With no attribute map it uses the
     * table's class map. With an IDAttributeMap or AssociationAttributeMap it uses that map's
     * mapped class.
     */
    public ObjectID retrieveValue(ResultSet inResultSet)
    throws ClassMapException, SQLException
    {
        AttributeMap aMap = getAttributeMap();
        ObjectIDFactory idFactory = null;

        if (aMap == null)
        {
            idFactory = getTable().getClassMap().getIDFactory();
        }
        else if (aMap instanceof IDAttributeMap)
        {
            IDAttributeMap idAttrMap = (IDAttributeMap) aMap;
            idFactory = idAttrMap.getMappedClass().getIDFactory();
        }
        else if (aMap instanceof AssociationAttributeMap)
        {
            AssociationAttributeMap assocAttrMap = (AssociationAttributeMap) aMap;
            idFactory = assocAttrMap.getMappedClass().getIDFactory();
        }
        // Any other attribute map type leaves idFactory null, as does a class that returns no
        // factory. Both raise ClassMapException.
        if (idFactory == null)
        {
            throw new ClassMapException(
                new ROXMessage(
                    "pm.idam.UNKOWN_ATTRIBUTE_MAP",
                    new String[] { aMap == null ? ID_COL_NAME : aMap.getColumnName()})); 
        }
        // The id is read as a string and turned into an ObjectID by the chosen factory.
        return getValue(inResultSet, idFactory, getSQLColumnName());
    }    
    
    public static ObjectID getValue(ResultSet inResultSet, ObjectIDFactory inFactory, String columnName) 
    throws SQLException
    {
        return IDAttributeMap.convertFromString(inFactory, inResultSet.getString(columnName));
    }

    public static ObjectID getValue(ResultSet inResultSet, ObjectIDFactory inFactory, int columnIndex)
    throws SQLException
    {
        // Same conversion as the by-name overload, but addressed by 1-based JDBC column position.
        return IDAttributeMap.convertFromString(inFactory, inResultSet.getString(columnIndex));
    }
    
    private IDColumn() {}
}

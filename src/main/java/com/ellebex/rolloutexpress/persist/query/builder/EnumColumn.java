package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.map.attribute.EnumAttributeMap;
import com.ellebex.util.enum_.Enum;
import com.ellebex.util.enum_.EnumFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>This column will handle an enumerated type column.</p>
 *
 */
public class EnumColumn extends ColumnNode {

    /**
     * <p>Constructs an instance of EnumColumn.</p>
     * @param inTable the table which contains the enum attribute
     * @param inAttributeName the name of the enum attribute
     */
    public EnumColumn(Table inTable, String inAttributeName) {
        super( inTable, inAttributeName);
    }
    
    /**
     * <p>retrieves the value of this enum column.</p>
     * @param inResultSet the result set to retrieve the value from
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public Enum retrieveValue( ResultSet inResultSet )
        throws SQLException
    {
        // The cast requires the attribute to be mapped by an EnumAttributeMap; any other map
        // throws ClassCastException.
        EnumAttributeMap map = (EnumAttributeMap) getAttributeMap();
        return getValue ( inResultSet, map.getEnumFactory(),
                          getSQLColumnName() );
    }
    
    /**
     * <p>retrieves the value of this enum column. This is useful when the
     * naming of that enum attribute in the result set is not the standard
     * convention.</p>
     *
     * @param inResultSet the result set to retrieve the value from
     * @param inFactory the enum factory used to create the enum instance.
     * @param columnName the name of the column in the resultset containing
     *                   the value for this enum column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static Enum getValue(ResultSet inResultSet, EnumFactory inFactory,
                                String columnName)
        throws SQLException
    {
        // The static forms need the factory passed in, because they have no column to get the map
        // from.
        return EnumAttributeMap.convertFromString(
            inFactory,
            inResultSet.getString(columnName));
    }
    
    /**
     * <p>retrieves the value of this enum column. This is useful when the
     * position of that enum attribute is known to be the n-th column in the
     * result set.</p>
     * @param inResultSet the result set to retrieve the value from
     * @param inFactory the enum factory used to construct enum instances.
     * @param columnIndex the index of the column in the resultset containing
     *                   the value for this enum column.
     * @return the retrieved value
     * @exception SQLException if an error occurs retrieving the value
     */
    public static Enum getValue(ResultSet inResultSet, EnumFactory inFactory,
                                int columnIndex)
        throws SQLException
    {
        return EnumAttributeMap.convertFromString(
            inFactory,
            inResultSet.getString(columnIndex));
    }
    
    private EnumColumn() {
        // hidden
    } 
    
}

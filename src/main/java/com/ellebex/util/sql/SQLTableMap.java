package com.ellebex.util.sql;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SQLTableMap {

    // Used for connecting SQLObjects to SQLTableMaps

    protected static Hashtable sMapRegistrationTable = new Hashtable();
    protected Class mClass;
    protected String mTableName;
    protected Hashtable mMappings;	// hash of <columnName>:<ColumnDefinition>
    protected Vector mKeys;			// Vector of names of keys
    protected Hashtable mDefaultInserts;
    protected Hashtable mReadOnlys;

    public SQLTableMap(Class inForClass, String inTableName) {
        mClass = inForClass;
        mTableName = inTableName;
        mMappings = new Hashtable();
        mKeys = new Vector();
        mDefaultInserts = new Hashtable();
        mReadOnlys = new Hashtable();
        sMapRegistrationTable.put(inForClass, this);
    }

    /**
     * Hand back a list of the database mappings records for
     * this mapping.  Do not mutate.
     */

    public Hashtable getMappings() {
        return mMappings;
    }

    /**
     * Get the name of the table this object is mapped to.
     */

    public String getTableName() {
        return mTableName;
    }

    /**
     * Returns the class that this SQLTableMap is mapping.
     */

    public Class getMappedClass() {
        return mClass;
    }

    /**
     * Give out a vector of objects that are the keys for this object.
     * The object returned is a vector of strings which are the database
     * field names of the keys.
     */

    public Vector getKeys() {
        return mKeys;
    }

    /**
     * If this is true, inserts should leave this for defaults --
     * usually used to default DATE objects.
     */

    public boolean isDefaultInsert(String inColumnName) {
        return mDefaultInserts.get(inColumnName) != null;
    }

    /**
     * If this is true, we should never write to this column.
     */

    public boolean isReadOnly(String inColumnName) {
        return mReadOnlys.get(inColumnName) != null;
    }

    /**
     * Generate Java source for a getter and setter of every mapped field.
     */

    public String getAccessorCode() {
        StringBuffer sb = new StringBuffer();
        Enumeration elems = mMappings.elements();

        sb.append("     //------------ Accessors\n");
        while (elems.hasMoreElements()) {
            ColumnDefinition cd = (ColumnDefinition)elems.nextElement();
            String varName = cd.getFieldName();
            String tag = varName.substring(1);
            String type = "ERROR";

            switch (cd.getColumnType()) {
                case 1:
                    type = "int"; break;
                case 2:
                    type = "String"; break;
                case 3:
                    type = "java.sql.Date"; break;
                case 4:
                    type = "boolean"; break;
                case 5:
                    type = "byte []"; break;
                case 6:
                    type = "long"; break;
            }
            sb.append("\tpublic " + type + " get" + tag);
            sb.append("() {\n");
            sb.append("\t\treturn " + varName + ";\n\t}\n");
            sb.append("\tpublic void set" + tag);
            sb.append("(" + type + " inVal) {\n");
            sb.append("\t\t" + varName + " = inVal;\n\t}\n");
        }
        return sb.toString();
    }

    public ColumnDefinition getColumnForField(String inFieldName) {
        Enumeration e = mMappings.elements();
        while (e.hasMoreElements()) {
            ColumnDefinition cd = (ColumnDefinition) e.nextElement();
            if (cd.getFieldName().equals(inFieldName)) {
                return cd;
            }
        }
        return null;
    }

    //---- Functions used for declaring the mapping

    public void declareKey(String inKey) {
        mKeys.addElement(inKey);
    }

    public void allowDefaultInsert(String inKey) {
        mDefaultInserts.put(inKey, "y");
    }

    public void declareReadOnly(String inKey) {
        mReadOnlys.put(inKey, "y");
    }

    /**
     * <p> Declare that the SQL column <columnName> of type
     * <columnType> (1 int, 2 String, 3 Date, 4 boolean, 5 blob, 6 long)
     * corresponds to the field <fieldName> in the class declared in the
     * constructor. Unknown types are ignored.
     */

    public void declareColumn(String inColumnName, int inColumnType,
                              String inFieldName) {
        switch (inColumnType) {
            case 1:
                mMappings.put(
                    inColumnName,
                    new IntegerColumnDefinition(inColumnName, inFieldName));
                break;

            case 2:
                mMappings.put(
                    inColumnName,
                    new StringColumnDefinition(inColumnName, inFieldName));
                break;

            case 3:
                mMappings.put(
                    inColumnName,
                    new DateColumnDefinition(inColumnName, inFieldName));
                break;

            case 4:
                mMappings.put(
                    inColumnName,
                    new BooleanColumnDefinition(inColumnName, inFieldName));
                break;

            case 5:
                mMappings.put(
                    inColumnName,
                    new BlobColumnDefinition(inColumnName, inFieldName));
                break;

            case 6:
                mMappings.put(
                    inColumnName,
                    new LongColumnDefinition(inColumnName, inFieldName));
                break;
        }
    }

    /**
     * Find the object map for an object -- perform a reverse
     * lookup from an object instance to the map registered for its class.
     */

    protected static SQLTableMap findObjectMap(Object inObj)  throws SQLException {
        Class myClass = inObj.getClass();
        SQLTableMap ret =
            (SQLTableMap)sMapRegistrationTable.get(myClass);
        if (ret == null) {
            throw new SQLException(
                "Error: couldn't find object map for object" +
                    " of " + myClass +
                    ".  Unable to use SQLObject methods.");
        }
        return ret;
    }
}

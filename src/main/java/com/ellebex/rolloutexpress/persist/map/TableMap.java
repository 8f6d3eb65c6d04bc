package com.ellebex.rolloutexpress.persist.map;

/**
 * 
 * Simple Class which is used to hold the name of a database table in a database 
 *
 */
public class TableMap
{
    private String mTableName;
    
    public TableMap(String inTableName)
    {
        // A null table name throws here. "users" is stored as "USERS".
        mTableName = inTableName.toUpperCase();
    }
    
    public String getTableName()
    {
        return mTableName;
    }
}

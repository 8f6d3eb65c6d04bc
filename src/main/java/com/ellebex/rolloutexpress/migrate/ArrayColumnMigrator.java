/*
 * Moves array values stored as one encoded string per source row into a target table. getTable,
 * getSelectList and getOrderColumn describe a scan of the source ID and array columns, ordered by
 * ID. processRow turns each row into a Migratable, and the target is written only when its migrate
 * method runs. The array is parsed when the row is read. Which write is made depends on whether a
 * target array-value column was given.
 */
package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.attribute.StringAttributeMap;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.SetList;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  Migrates Array Values out of the AttributeMap. If an array value is empty,
 * must leave value unchanged (null), as apparently the scripts create AttributeMaps
 * for these, with empty string as the array attribute
 * 
 */
public class ArrayColumnMigrator extends TableMigrator
{
   private Table mSourceTable;
   private StringColumn mSourceIDColumn;
   private StringColumn mSourceColumn;
   
   private Table mTargetTable;
   private IDColumn mTargetColumn;
   private IDColumn mTargetArrayValueColumn;


   /**
    * Leaves out the array-value column, so migrate updates existing target rows instead of
    * inserting new ones.
    */
   public ArrayColumnMigrator(Table inSourceTable,
      StringColumn inSourceIDColumn, StringColumn inSourceColumn, 
      Table inTargetTable, IDColumn inTargetColumn)
   {
      this(inSourceTable,inSourceIDColumn, inSourceColumn, 
           inTargetTable, inTargetColumn, null);
   }
    
   public ArrayColumnMigrator(Table inSourceTable,
      StringColumn inSourceIDColumn, StringColumn inSourceColumn, 
      Table inTargetTable, IDColumn inTargetColumn, 
      IDColumn inTargetArrayValueColumn)
   {
      mSourceTable = inSourceTable;
      mSourceIDColumn = inSourceIDColumn;
      mSourceColumn = inSourceColumn;
      mTargetTable = inTargetTable;
      mTargetColumn = inTargetColumn;
      mTargetArrayValueColumn = inTargetArrayValueColumn;
   }    
   
   protected Table getTable()
   {
      return mSourceTable;
   }
   
   protected SelectList getSelectList()
   {
      return sList(mSourceIDColumn, mSourceColumn);
   }

   protected ColumnNode getOrderColumn()
   {
      return mSourceIDColumn;
   }    

   protected Migratable processRow(ResultSet rs)
      throws PersistenceManagerException, SQLException
   {
      
      // The owning object's ID; it is the value written into mTargetColumn for every element of
      // the array.
      final ObjectID objectID = new ObjectID(mSourceIDColumn.retrieveValue(rs));
      final String arrayValue = mSourceColumn.retrieveValue(rs);
      
      // A null or blank array yields no Migratable, so nothing in the target changes; a value made
      // only of spaces counts as empty.
      if (arrayValue == null || arrayValue.trim().length() <= 0)
      {         
         return null;
      }
      
      // Decoded using the default database's SQL format; each element is later read as an
      // ObjectID.
      final String[] value = StringAttributeMap.arrayFromSQLString(
         PersistenceManager.getInstance().getDefaultDatabase(), arrayValue);
      
      return new Migratable()
      {
         public void migrate() throws PersistenceManagerException, IOException
         {
            for (int i = 0; i < value.length; i++)
            {
               ObjectID id = new ObjectID(value[i]);

               // If we have the array value table (i.e., position), then 
               // insert into it
               if (mTargetArrayValueColumn != null)
               {

                  // For source row A holding elements X and Y, this inserts (X, A) and then (Y, A)
                  // as (mTargetArrayValueColumn, mTargetColumn) pairs, one statement per element
                  // in array order.
                  QueryBuilder.execute(
                     mTargetTable.insert(
                        QueryBuilder.cList(mTargetArrayValueColumn, mTargetColumn),
                        QueryBuilder.vList(
                           QueryBuilder.v(id),
                           QueryBuilder.v(objectID)
                        )
                     )
                  );
               }
               else
               {
                  // Otherwise we set the target column (colID) directly
                  QueryBuilder.execute(
                     mTargetTable.update(
                        getUpdateList(objectID, i),
                        QueryBuilder.where(Table.equals(mTargetTable.ID, id))
                     )
                  );
               }               
            }
         }
      };            
   }
   
   /**
    * Builds the SET clause for the update branch. The index argument is not used here, so every
    * element's row gets the same owning ID: rows X and Y both get mTargetColumn set to A. It is
    * protected, so it can be overridden.
    */
   protected SetList getUpdateList(ObjectID inObjectID, int index)
   {
      return uList(
         set(mTargetColumn, inObjectID)
      );
   }

}

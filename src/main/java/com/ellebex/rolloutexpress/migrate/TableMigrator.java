package com.ellebex.rolloutexpress.migrate;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Migrates every row of one table. Rows are fetched in pages of NUM_ROWS_STEP, ordered by
 * getOrderColumn(), and each becomes a Migratable that is then run. A row that fails is logged and
 * counted rather than stopping the run.
 */
public abstract class TableMigrator extends QueryBuilder implements EntityMigrator
{
    /**
     * @return the table whose rows are migrated.
     */
    protected abstract Table getTable();

    /**
     * @return the columns to select from the table.
     */
    protected abstract SelectList getSelectList();

    /**
     * Return the column to order by.   This is required since a single query
     * is not issued to fetch all rows.  Rather, paging is used.
     */
    protected abstract ColumnNode getOrderColumn();

    /**
     * Run the migration on all rows within the table.
     * @return the number of errors during migration.
     * @throws PersistenceManagerException if a low-level db error occurs.
     */
    public int migrate() throws PersistenceManagerException
    {
        int nErrors = 0;

        getTable();
        // The row count is taken once, over the whole table, and ignores getWhereClause().
        // Example: 25 rows give offsets 0, 10 and 20, so three page queries. Rows added past that
        // count during the run are not fetched.
        int numRows = this.selectCount(getTable());
        Select query = this.createSelect();

        for( int offset = 0; offset < numRows; offset += NUM_ROWS_STEP )
        {
            Migratable [] results = this.fetchRows(query, offset, NUM_ROWS_STEP);

            for( int i = 0; i < results.length; ++i )
            {
                // The flag is cleared only after success. So the finally block also counts a row
                // whose migrate() throws an unchecked exception, before that exception leaves this
                // method.
                boolean updateFailed = true;
                try
                {
                    // A null Migratable is skipped and counts as a success.
                    if( results[i] != null )
                        results[i].migrate();
                    updateFailed = false;
                }
                catch( PersistenceManagerException pme )
                {
                    if( Logger.isErrorEnabled( this ) )
                        Logger.error("Error migrating " + getTable().getTableName() + ":" + results[i], pme, this);
                }
                catch( IOException ioe )
                {
                    if( Logger.isErrorEnabled( this ) )
                        Logger.error("Error migrating " + getTable().getTableName() + ":" + results[i], ioe, this);
                }
                finally
                {
                    if( updateFailed ) ++nErrors;
                }
            }
        }

        return nErrors;
    }


    /**
     * create the select
     */
    private Select   createSelect()
    {
        return select( this.getSelectList(), this.getTableList(), this.getWhereClause(),
                       this.getOrderByList() );
    }


    protected TableList getTableList()
    {
        return tList( this.getTable() );
    }


    /**
     * @return the where clause of the select, or null for all rows.
     */
    protected WhereClause getWhereClause()
    {
        // Null means the select has no filter. The row count in migrate() still covers the whole
        // table.
        return null;
    }


    protected OrderByList getOrderByList()
    {
        return oList( orderByAsc( this.getOrderColumn() ) );
    }

    /**
     * Fetch one page of rows for the specifed query.
     * @param query the query to fetch using.
     * @param offset the first row to fetch.
     * @param size the maximum number of rows to fetch.
     * @return an array of Migratable objects.
     * @throws PersistenceManagerException if a low-level database error occurs.
     */
    private Migratable [] fetchRows(Select query, int offset, int size) throws PersistenceManagerException
    {
        Processor processor = new Processor();
        // limit takes the page size before the offset.
        this.execute( limit(query, size, offset), processor );
        return processor.getResults();
    }

    /**
     * Do whatever is necessary to migrate an item.
     * @param rs the ResultSet to process.
     * @return a Migratable object that can be used to migrate the row.
     * @throws PersistenceManagerException if a low-level database error occurs.
     * @throws SQLException if an error occurs extracting data from the ResultSet
     */
    protected abstract Migratable processRow(ResultSet rs) throws PersistenceManagerException, SQLException;

    /**
     * Query result processor that collects a Migratable for each row.
     */
    private class Processor extends ResultSetProcessor
    {
        public void processResultSet( ResultSet inResultSet )
            throws PersistenceManagerException, SQLException
        {
            while( inResultSet.next() )
                results.add( processRow( inResultSet ) );
        }

        Migratable [] getResults()
        {
            return (Migratable [])results.toArray(new Migratable[results.size()]);
        }

        private LinkedList results = new LinkedList();
    }

    /**
     * Rows fetched per page query.
     */
    private static final int NUM_ROWS_STEP = 10;
}

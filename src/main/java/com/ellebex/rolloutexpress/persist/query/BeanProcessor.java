package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The <code>BeanProcessor</code> is used by query implementations to
 * process the results of a SELECT to result objects retrieved
 * through a <code>Table</code>.
 *
 * <p>The user should be familiar with the results being returned and
 * should know if the query forces a short-list or not.  Two exceptions
 * are: when one (and only one) result object is required, or zero
 * (and only zero) result objects should be found.  These exceptions
 * are supplied by the <code>BeanProcessor</code>.</p>
 *
 */
public class BeanProcessor extends ResultProcessor
{
    /**
     * The mapping information used to process results.
     */
    private Table		mTable;
    
    /**
     * This is intended as an optimization that will either be
     * <code>true</code> or <code>false</code> for ALL processResultSet()
     * calls.  If it is false, association retrievals are avoided. 
     */
    private boolean		mLoadAssociations;
    
    /**
     * This is a flush-number for use with the bean cache, taken from
     * the table before the query runs and passed along when results
     * are retrieved into the cache.
     */
    private int			        mFlushCount;
    
    /**
     * Never null: setErrorMapper turns a null argument into DEFAULT.
     */
    private SingleObjectErrorMapper mErrorMapper = SingleObjectErrorMapper.DEFAULT;
    
    /**
     * Set from isSingleResult by the public constructor. MultiObjectQueryImpl.select overwrites it
     * with the query's own setting. The protected constructor leaves it false and mTable null.
     */
    private boolean mAddResultsToCache;
    
    /**
     * Protected constructor for derived classes.
     */
    protected BeanProcessor() {}
    
    /**
     * Create the <code>BeanProcessor</code> for either 1 or List
     * resultSet processing.  The boolean <code>loadAssociations</code>
     * parameter causes the <code>BeanProcessor</code> to behave in
     * <i>optimized</i> or <i>non-optimized</i> way regarding association
     * loading.
     *
     * @param table table mapping information to process bean
     * @param loadAssociations boolean for optimized or non-optimized processing
     * @param isSingleResult boolean to indicate 1 or List resultSet
     */
    public BeanProcessor(Table table,
                         boolean loadAssociations,
                         boolean isSingleResult)
    {
        super(isSingleResult);
        
        mTable = table;
        mLoadAssociations = loadAssociations;
        // By default single-result lookups go through the cache and list results do not. Callers
        // may change this until the query is prepared.
        setAddResultsToCache(isSingleResult);
    }
    
    
    /**
     * Create the <code>BeanProcessor</code> for either 1 or List
     * resultSet processing.  This is identical to calling
     * {@link #BeanProcessor(Table, boolean, boolean) BeanProcessor(table, true, isSingleResult)}.
     *
     * @param table table mapping information to process bean
     * @param isSingleResult boolean to indicate 1 or List resultSet
     */
    public BeanProcessor(Table table, boolean isSingleResult)
    {
        this(table, true, isSingleResult);
    }
    
    /**
     * Return the <code>Table</code> which identifies the
     * bean this class is processing.
     *
     * @return the <code>Table</code> for this processor
     */
    public Table getTable()
    {
        return mTable;
    }
    
    /**
     * The flush count has to be taken before the query runs. If caching is switched on after this
     * point, processRow passes a stale count, or 0 if none was ever read.
     */
    protected void prepareToRunQuery()
        throws PersistenceManagerException
    {
        if (getAddResultsToCache())
        {
            mFlushCount = mTable.getCacheFlushCount();
        }
    }
    
    private boolean getAddResultsToCache()
    {
        return mAddResultsToCache;
    }
    
    /**
     * Call before prepareToRunQuery. Otherwise mFlushCount is not refreshed for this run.
     */
    void setAddResultsToCache(boolean addResultsToCache)
    {
        mAddResultsToCache = addResultsToCache;
    }
    
    void setErrorMapper(SingleObjectErrorMapper errorMapper)
    {
        // Passing null restores the default messages rather than leaving the processor without a
        // mapper.
        if (errorMapper == null)
            errorMapper = SingleObjectErrorMapper.DEFAULT;
        
        mErrorMapper = errorMapper;
    }
    
    /**
     * Boolean to indicate this BeanProcessor should load associations.
     * This is an optimization flag to avoid association loading, when the
     * user knows that association loading is unnecessary.
     *
     * @return boolean to indicate this BeanProcessor should load associations
     */
    public boolean loadAssociations()
    {
        return mLoadAssociations;
    }
    
    /**
     * Process the next row from the <code>ResultSet</code> and return
     * the object retrieved for it, using the cache flush count when
     * results are added to the cache.
     *
     * @param inResultSet the SQL <code>ResultSet</code> to process
     * @return the result object for the row.
     */
    public Object processRow(ResultSet inResultSet)
        throws PersistenceManagerException, SQLException
    {
        // Uses the same flag as prepareToRunQuery, so the flush count passed here is the one read
        // before the query.
        if (getAddResultsToCache())
        {
            return mTable.retrieveObjectFrom(inResultSet, mFlushCount);
        }
        else
        {
            return mTable.retrieveObjectFrom(inResultSet);
        }
    }

	
	/**
	 * 	Supply a result object being returned by this processor.
	 */
	public void addResult(PersistentBean inBean)
	{
		// Adds straight to the inherited results without going through processRow, so nothing is
		// read from the table or cache.
		mResults.add(inBean);
	}
	
	/**
	 * Supply the <code>NoResultsFoundException</code> exception thrown by
	 * <code>ResultProcessor.getResult()</code>.
	 */
	protected NoResultsFoundException newNoResultsFoundException()
	{
		// The mapper chooses the message for this table, so callers can word lookup failures per
		// object type.
		ROXMessage msg = mErrorMapper.getNoResultsFoundMessage(getTable());
		return new NoResultsFoundException(msg);
	}
	
	/**
	 * Supply the <code>TooManyResultsFoundException</code> exception thrown by
	 * <code>ResultProcessor.getResult()</code>.
	 */
	protected TooManyResultsFoundException newTooManyResultsFoundException()
	{
		ROXMessage msg = mErrorMapper.getTooManyResultsFoundMessage(getTable());
		return new TooManyResultsFoundException(msg);
	}

}

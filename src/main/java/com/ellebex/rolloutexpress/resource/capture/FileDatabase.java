package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.util.minidb.SearchCriteria;
import com.ellebex.util.minidb.WritableTable;

import java.io.File;
import java.io.IOException;

/**
 *
 *  This is a low-level database that is backed by an external file.
 *
 */
class FileDatabase
{

	/**
	 * mDbase stays null until load() runs, so load() must come before insert, search, query,
	 * forceDelete or save.
	 */
	private final File mTableFile;
	private final int mNumColumns;
	private final int mKeyColumn;
	private WritableTable mDbase;

  /**
   * Constructor for this class.
   *
   * @param inFile the file this table is based on
   * @param inColumns the number of Columns to be stored in this table
   * @param inKeyColumn the column inside this table which is considered its key.
   *
   * @throws        CaptureException if there is an error loading the table.
   *
   */
	FileDatabase(File inFile, int inColumns, int inKeyColumn) throws CaptureException
	{
		// Made absolute so that getParentFile below is non-null even for a bare file name.
		mTableFile = inFile.getAbsoluteFile();
		mNumColumns = inColumns;
		mKeyColumn = inKeyColumn;

		File theParentDir = mTableFile.getParentFile().getAbsoluteFile();
		if (!theParentDir.exists())
		{
			// The mkdirs result is ignored; the isDirectory check below catches both a failed
			// mkdirs and a parent path that is a plain file.
			theParentDir.mkdirs();
		}
		if (!theParentDir.isDirectory())
		{
			throw new CaptureException("rsrc.msg0326", new Object[]{theParentDir});
		}

		if (!mTableFile.exists())
		{
			try  {
				// An empty file is created up front so that the isFile checks in load() and save()
				// pass for a new table.
				mTableFile.createNewFile();
			} catch(IOException e) { throw new CaptureException(e); }
		} else {
			if (!mTableFile.isFile())
			{
				throw new CaptureException("rsrc.msg0327", new Object[]{mTableFile});
			}
		}
	}

  /**
   * Retrieves number of columns
   * currently in the Table.  This call doesn't require loading the DB nor
   * a lock, because it doesn't depend on indeterminate state.
   *
   * @return the number of Columns in the table.
   *
   */
	int getNumColumns()
	{
		return mNumColumns;
	}

  /**
   * Retrieves the file which
   * functions as this table in the DB.  This call doesn't require loading  the
   * DB nor a lock, because it doesn't depend on indeterminate state.
   *
   * @return the File object which functions as the table in the database.
   *
   */
	File getFile()
	{
		return mTableFile;
	}

  /**
   * Loads the file into memory
   * from disk.
   *
   * @throws CaptureException if the load process fails.
   *
   */
	void load() throws CaptureException
	{
		if (!mTableFile.isFile())
		{
			throw new CaptureException("rsrc.msg0328", new Object[]{mTableFile});
		}
		synchronized (this)
		{
			// The table is swapped in under the lock, so synchronized callers see either the old
			// table or the new one.
			mDbase = new WritableTable(mTableFile.getAbsolutePath(), mNumColumns, mKeyColumn);
		}
	}

  /**
   *  This call commits the table to the disk. For performance reasons,
   * it should only be called when necessary.
   *
   * @throws        CaptureException if the commit fails.
   *
   */
	void save() throws CaptureException
	{
		// If the file was removed after load, save fails here instead of committing.
		if (!mTableFile.isFile())
		{
			throw new CaptureException("rsrc.msg0329", new Object[]{mTableFile});
		}

		synchronized (this)
		{
			try {
				mDbase.commit();
			} catch(IOException e) { throw new CaptureException(e); }
		}
	}

  /**
   *   *FOR TESTING ONLY* resets the contents of the table.
   *
   *
   * @throws        CaptureException if there is an error clearing the table.
   *
   */
	void forTestOnly_Clear() throws CaptureException
	{
		synchronized (this)
		{
			try {
				// Deleting and recreating the file empties it. Reloading under the same lock means
				// no synchronized caller sees the old rows in between.
				mTableFile.delete();
				mTableFile.createNewFile();
			} catch(IOException e) { throw new CaptureException(e); }
			load();
		}
	}

  /**
   * Inserts a string row of data onto the end of the table.
   * NOTE: The number of columns in an inRow must corespond to the number
   * of columns in the table.
   *
   * @param inRow String Array of to add to the table. Length must be equal to number
   * of columns in the table.
   *
   * @throws        CaptureException if there is an error inserting into the database.
   *
   */
	void insert(String[] inRow) throws CaptureException
	{
		// A row of the wrong width is rejected before the lock is taken and before the table is
		// touched.
		if(inRow.length != mNumColumns)
			throw new CaptureException("rsrc.msg0330");
		synchronized(this)
		{
			try {
				mDbase.insert(inRow);
			} catch(IOException e) { throw new CaptureException(e); }
		}
	}

  /**
   * Searches the database for values corresponding to the arguments passed,
   * and returning a string Array of results.
   *
   * @param inCriteria A SearchCriteria Object to search for elements with, for
   * example column(3) = "The truth is out there" and column(2) = "Xena".  Once
   * the criteria has been created, it can be sent to the SearchCriteria
   * ("inCriteria").
   *
   * @throws  CaptureException if there is an error searching the database.
   *
   * @return the selected items from the "search" in a String[].
   */
	String[] search(SearchCriteria inCriteria) throws CaptureException
	{
		synchronized(this)
		{
			try {
				return mDbase.search(inCriteria);
			} catch(IOException  e) { throw new CaptureException(e); }
		}
	}

  /**
   * Looks for a specific key in a table.
   * NOTE: the length of this element of theResult must be equal to the number
   * of columns in the table.
   *
   * @param inKeyVal the Key string that you want to find in the database.
   * "Key" is a single string value as opposed to a table of values (the format
   * returned by the search method).
   *
   * @throws CaptureException if there is an error querying the database.
   *
   * @return        the element slected by inKeyVal, or null if not found.
   */
	String[] query(String inKeyVal) throws CaptureException
	{
		synchronized(this)
		{
			try
			{
				return mDbase.query(inKeyVal);
			} catch(IOException e) { throw new CaptureException(e); }
		}
	}

  /**
   *  Only to be used for deleting items from the database. Deletes the
   *  element(s) denoted by inKeyVal.
   *
   * @param inKeyVal The keystring corresponding to an element or
   * elements in the table.
   *
   *  @throws CaptureException if there is an error while force deleting an
   * item from the database.
   *
   */
	void forceDelete(String inKeyVal) throws CaptureException
	{
		synchronized(this)
		{
			try
			{
				mDbase.forceDelete(inKeyVal);
			} catch(IOException e) { throw new CaptureException(e); }
		}
	}
}

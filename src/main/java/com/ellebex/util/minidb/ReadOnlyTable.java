package com.ellebex.util.minidb;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.CSVUtil;
import com.ellebex.util.string.Escape;
import com.ellebex.util.string.JavaEscape;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  A very simplistic per-table  "database" for the purpose of storing
 *  extremely small amounts of data.
 *
 *  <p>
 *  ReadOnlyTable is a limited-size, impoverished version of a
 *  relational database.  The data is fully loaded into memory,
 *  and no transaction capability is provided.  This class offers a small
 *  amount of structured data in an efficient text-based format.
 *  <p>
 *  The way it works is, a delimited text file is where the data is
 *  stored, one row per line.  When loaded, each row is stored in a hashtable.
 *  For efficiency's sake, the file will not be read until data is actually
 *  needed.
 *
 *  <p>
 *  This class is not thread-safe when fully utilizing its read-write
 *  features.
 */
public class ReadOnlyTable {

  /**
   * Maps the key column value to the whole row, key included. It also serves as the lock for
   * loading and every write.
   */
  protected Hashtable mTable = new Hashtable();

  private String mFile;

  private int mColumnCount;

  private int mKeyIndex;

  /**
   * Set once loading finished or the file was absent; it is never reset, so a successful load
   * reads the file once.
   */
  private boolean mLoaded = false;

  private Escape mEscape = JavaEscape.getGlobalInstance();

  public ReadOnlyTable(String file,
                       int columnCount,
                       int keyIndex) {
    mFile = file;
    mColumnCount = columnCount;
    mKeyIndex = keyIndex;
  }

  public ReadOnlyTable(String file,
                       int columnCount) {
    this(file, columnCount, 0);
  }

  protected Escape getEscape() {
    return mEscape;
  }

  protected void load() throws IOException {
    // Fast path once loaded; checked again under the lock below.
    if (mLoaded) { return; }
    
    synchronized (mTable) {
      if (mLoaded) { return; }
      mTable.clear();

      FileReader rawReader = null;
      try {
        rawReader = new FileReader(getFile());
      } catch (FileNotFoundException ex) {
        // Assume the table file just doesn't exist and treat the table
        // as empty.
        if (Logger.isWarnEnabled(this)) {
          Logger.warn(PackageInfo.createNoOpen(getFile()), ex, this);
        }
        // An absent file counts as a loaded, empty table, so later calls do not try to open it
        // again.
        mLoaded = true; // whether we try and fail or just give up early
        return;
      }
      try {

        LineNumberReader reader = new LineNumberReader(rawReader);

        String line;
        while ((line = reader.readLine()) != null) {
          String  row[] = CSVUtil.splitPSV(line);
          // Each line must split into exactly getColumnCount() fields; otherwise loading stops
          // with an IOException naming the file and line.
          if (row.length != getColumnCount()) {
            throw PackageInfo.createBadColumnCountFile(getFile(),
                                    reader.getLineNumber(),
                                    getColumnCount(),
                                    row.length);
          }
          for (int i = 0; i < getColumnCount(); i++) {
            // Reverses the escaping that WritableTable.commit applies to each field.
            row[i] = getEscape().unescape(row[i]);
          }
          String key = row[getKeyIndex()];
          // A key repeated in the file is an error, not a case of the last row winning.
          if (mTable.get(key) != null) {
            throw PackageInfo.createDuplicateKeyFile(getFile(),
                                                     reader.getLineNumber(),
                                                     key);
          }
          mTable.put(key, row);
        }

        mLoaded = true;
      } finally {
        // Runs even when a malformed line aborts the load.
        rawReader.close();
      }
    }
  }

  public String getFile() {
    return mFile;
  }

  public int getColumnCount() {
    return mColumnCount;
  }

  public int getKeyIndex() {
    return mKeyIndex;
  }

  /**
   * An unknown key raises an IOException instead of returning null.
   */
  public String[] query(String key)
    throws IOException {

    load();

    String row[] = (String[]) mTable.get(key);
    if (row != null) {
      return row;
    } else {
      throw PackageInfo.createKeyNotExist(key);
    }
  }

  /**
   * Returns the keys of matching rows, not the rows, in Hashtable enumeration order, which is
   * unspecified.
   */
  public String[] search(SearchCriteria criteria) 
    throws IOException {

    load();

    Vector matches = new Vector();

    Enumeration e = mTable.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String[] row = (String[]) mTable.get(key);
      if (criteria.matches(row)) {
        matches.addElement(key);
      }
    }

    return (String[])CollectionUtil.mapClass(matches, String[].class);
  }

  public String[] getKeys()
    throws IOException {

    load();
    return (String[])CollectionUtil.mapClass(mTable.keySet(), String[].class);
  }

}

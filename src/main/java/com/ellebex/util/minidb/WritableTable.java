/*
 * Adds in-memory edits and a write-back step to the lazily loaded table it extends. Each mutator
 * loads the file first, changes mTable under its lock and sets mDirty. Nothing reaches disk until
 * commit, which rewrites every row through AtomicOutput. An edit made before load would be lost,
 * because load clears mTable the first time it runs.
 */
package com.ellebex.util.minidb;

import com.ellebex.util.iowrappers.AtomicOutput;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.WriterWrapper;
import com.ellebex.util.string.CSVUtil;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 *  A more functional version of ReadOnlyTable, this class offers write access
 *  while trying to limit the likelihood of partial writes.
 */
public class WritableTable extends ReadOnlyTable {

  /**
   * True when mTable has changed since the last successful commit, so commit can skip an unneeded
   * rewrite.
   */
  private boolean mDirty = false;

  public WritableTable( String file,
                        int columnCount,
                        int keyIndex) {
    super (file, columnCount, keyIndex);
  }

  public WritableTable( String file,
                        int columnCount) {
    super (file, columnCount);
  }

  private void assertColumnCount(int columnCount) {
    if (columnCount != getColumnCount()) {
      throw PackageInfo.createBadColumnCount(getColumnCount(), 
                                         columnCount);
    }
  }

  private void put(String[] row) {
    synchronized (mTable) {
      mTable.put(row[getKeyIndex()], row);
      mDirty = true;
    }
  }

  /**
   * The column count is checked before load, so a malformed row fails with
   * IllegalArgumentException without reading the file.
   */
  public void insert (String[] row) throws IOException {

    assertColumnCount(row.length);
    load();

    synchronized (mTable) {
      String key = row[getKeyIndex()];
      if (mTable.get(key) != null) {
        throw PackageInfo.createKeyExists(key);
      }
      put(row);
    }
  }

  public void update(String[] row) throws IOException {

    assertColumnCount(row.length);
    load();

    synchronized (mTable) {
      String key = row[getKeyIndex()];
      if (mTable.get(key) == null) {
        throw PackageInfo.createKeyNotExist(key);
      }
      put(row);
    }
  }

  public void insertOrUpdate(String[] row) throws IOException {

    assertColumnCount(row.length);
    load();

    // Has no existence check, so the lock taken inside put is enough here.
    put(row);
  }

  public void clear() throws IOException {

    load();
    synchronized (mTable) {
      // Clearing a table that is already empty leaves mDirty unchanged, so commit does not rewrite
      // the file.
      if (mTable.size() > 0) {
        mTable.clear();
        mDirty = true;
      }
    }
  }

  public void delete (String key) throws IOException {

    load();

    synchronized (mTable) {
      if (mTable.get(key) == null) {
        throw PackageInfo.createKeyNotExist(key);
      }

      mTable.remove(key);
      mDirty = true;
    }
  }

  /**
   * Unlike delete, a missing key is ignored and does not mark the table dirty.
   */
  public void forceDelete (String key) throws IOException {

    load();

    synchronized (mTable) {
      if (mTable.remove(key) != null) {
        mDirty = true;
      }
    }
  }

  public void commit() throws IOException {

    if (!mDirty) { return; }

    synchronized (mTable) {

      // Checked again under the lock, because another thread may have committed while this one
      // waited.
      if (!mDirty) { return; }

      Closer c = new Closer();
      try {
        AtomicOutput wrapper = new AtomicOutput(new File(getFile()));
        c.register(wrapper);
        WriterWrapper rawWriter = new WriterWrapper(wrapper.getOutput());
        c.register(rawWriter);
        
        // One buffer is reused for every row, which works because composePSV consumes it before
        // the next row overwrites it. Rows come out in Hashtable enumeration order, not in
        // insertion order.
        String[] escapedRow = new String[getColumnCount()];
        Enumeration e = mTable.keys();
        while (e.hasMoreElements()) {
          String[] row = (String[]) mTable.get(e.nextElement());
          for (int i = 0; i < getColumnCount(); i++) {
            escapedRow[i] = getEscape().escape(row[i]);
          }
          rawWriter.getWriter().write(CSVUtil.composePSV(escapedRow));
          rawWriter.getWriter().write(StringUtil.LINE_SEPARATOR);
        }

        // Reached only after every row is written. An exception skips this line and also skips
        // clearing mDirty, so the changes stay pending for a later commit.
        wrapper.setValid(true);

      } finally {
        c.closeAll();
      }

      mDirty = false;
    }
  }
}

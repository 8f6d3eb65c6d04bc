package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.util.file.FileInfo;
import com.ellebex.util.minidb.ReadOnlyTable;
import com.ellebex.util.minidb.WritableTable;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * DirectoryListing aims to create lists of the contents of specified
 * directories, including the name and type of each item to efficiently
 * allow file by file iteration and comparisons.
 *
 * We don't use File objects as they do not both 1) allow representation of a
 * non-existant file and 2) specify symbolic link files.
 */
public class DirectoryListing
{
    /**
     * @param directory The directory whose immediate contents are listed.
     * @return A representation of a directory listing, or null if the
     * directory contents cannot be read.  Entries that are not a plain
     * file, directory or symlink are skipped.
     */
    public static DirectoryListing generate(File directory)
        throws IllegalArgumentException
    {
        // File.listFiles returns null when the path is not a readable directory. That case yields
        // a null listing rather than an empty one.
        File[] contents = directory.listFiles();
        FileType fileType = null;
        if (null != contents)
        {
            DirectoryListing listing = new DirectoryListing();

            for (int i = 0; i < contents.length; ++i)
            {
                File file = contents[i];
                FileInfo info = new FileInfo(file); 
                // Links are tested first, so a link that also reports as a directory or plain file
                // is recorded as SYM_LINK.
                if (info.isLink())
                {
                    fileType = FileType.SYM_LINK;
                }
                else if (info.isDirectory())
                {
                    fileType = FileType.DIRECTORY;
                }
                else if (info.isPlain())
                {
                    fileType = FileType.FILE;
                }
                else
                {
                  // Entries of any other kind are left out of the listing.
                  continue;
                }

                listing.addEntry(file.getName(), fileType);
            }
            return listing;
        }
        else
        {
            return null;
        }
    }

    /**
     * Reconstructs a DirectoryListing from a persistent on-disk record read
     * from 'miniDbFile'.
     *
     * @see writeTo( File )
     */
    public static DirectoryListing readFrom(File miniDbFile)
        throws IOException
    {
        // Rows are keyed by file name. Column 1 holds the FileType string that writeTo stores.
        ReadOnlyTable table =
            new ReadOnlyTable(miniDbFile.getAbsolutePath(), MINIDB_COLUMN_COUNT);
        String[] keys = table.getKeys();

        DirectoryListing listing = new DirectoryListing();
        for (int i = 0; i < keys.length; ++i)
        {
            // FACTORY maps the stored string back to its FileType.
            listing.addEntry(
                keys[i], FileType.FACTORY.get(table.query(keys[i])[1]));
        }
        return listing;
    }

    /**
     * Writes this directory listing to a mini db format at 'miniDbFile'.
     * Use 'readFrom' to perform the opposite operation.
     */
    public void writeTo(File miniDbFile)
        throws IOException
    {
        WritableTable table =
            new WritableTable(miniDbFile.getAbsolutePath(),
                              MINIDB_COLUMN_COUNT);
        try
        {
            Iterator entries = mFiles.entrySet().iterator();
            Map.Entry entry = null;
            while (entries.hasNext())
            {
                entry = (Map.Entry)entries.next();
                table.insert(
                    new String[] {
                        (String)entry.getKey(),
                        ((FileType)entry.getValue()).toString()
                    });
            }
        }
        finally
        {
            // Commit runs in finally, so rows inserted before a failure are still committed.
            table.commit();
        }
    }
    
    /**
     * Provides a file iterator.
     */
    public Enumeration fileList()
    {
        // Order follows the Hashtable, not the directory order on disk.
        return mFiles.keys();
    }
    
    /**
     * Tests for file existance.
     */
    public boolean contains(String inFileName)
    {
        return mFiles.containsKey(inFileName);
    }

    /**
     * Retreive the type of the file with name 'inFileName'.
     */
    public FileType getFileType(String inFileName)
    {
        return (FileType)mFiles.get(inFileName);
    }
    
    /**
     * Get an iterator conforming to map.Entry interface of the contents.
     */
    public Iterator entryIterator()
    {
        return mFiles.entrySet().iterator();
    }
    
    public int size()
    {
        return mFiles.size();
    }

    public int hashCode()
    {
        return mFiles.hashCode();
    }

    public boolean equals(Object obj)
    {
        // Equality and hash depend only on the name-to-type map, so two listings match when the
        // names and types agree.
        if ((null == obj) || ! (obj instanceof DirectoryListing))
        {
            return false;
        }
        return mFiles.equals(((DirectoryListing)obj).mFiles);
    }

    public String toString()
    {
        return mFiles.toString();
    }
    
    // Private //
    
    private DirectoryListing() {}

    protected void addEntry(String inFileName, FileType inType)
    {
        // A repeated name replaces the type stored earlier.
        mFiles.put(inFileName, inType);
    }

    private Hashtable mFiles = new Hashtable();
    
    /**
     * Two columns: the file name as key and the type string.
     */
    public static int MINIDB_COLUMN_COUNT = 2;
}

package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Vector;

/**
 * The SnapshotContentsTable contains information about each SnapshotID.
 * Each SnapshotID has an associated file which holds the
 * <code>ContentsTableEntry</code> rows for that SnapshotID.
 */
public class SnapshotContentsTable implements Messages
{
  /**
   * The extension for the backup file used to save the corresponding
   * Snapshot file during multi-step update of the Snapshot file.
   */
  private static final String BACKUP_EXTENSION = "_backup";


  /**
   * The File object corresponding to the directory in which the SnapshotID files are stored.
   */
  private final File mSnapshotContentsDir;

  /**
   * Constructs a new <code>SnapshotContentsTable</code> with the specified resource subsystem
   * and snapshot contents table directory.
   *
   * @param	inCtx	The <code>ResourceSubsysImpl</code> associated with this table.
   * @param	inSnapshotContentsDir The directory where the contents for each snapshot are stored.
   *
   * @throws        CaptureException if an error occurs during the construction of the object.
   */
  public SnapshotContentsTable(ResourceSubsysImpl inCtx, File inSnapshotContentsDir)
      throws CaptureException
  {
    // should not be null, and we'll catch this when we go to
    // use it, so this is just a safety check.
    if (inCtx == null)
    {
      // Only a null check; the context is not stored.
      throw new CaptureException("rsrc.msg0322");
    }

    mSnapshotContentsDir = inSnapshotContentsDir.getAbsoluteFile();
    // The mkdirs result is ignored; the isDirectory check below reports a failure.
    mSnapshotContentsDir.mkdirs();
    if (!inSnapshotContentsDir.isDirectory())
    {
      throw new CaptureException("rsrc.msg0323", new Object[]{mSnapshotContentsDir.getAbsolutePath()});
    }

  }

  /**
   * Calling this method will cause the SnapshotContentsTable to drop capture information
   * for any snapshot that isn't in the snapshotsToRetain array.
   *
   * @param        inSnapshotsToRetain A list of snapshots to keep; any other snapshots are purged.
   *
   * @throws        CaptureException if an error occurs purging the snapshots.
   */
  public synchronized void purgeOrphanedEntries(SnapshotID[] inSnapshotsToRetain)
      throws CaptureException
  {
    HashSet theHash = new HashSet();

    for (int i = 0; i < inSnapshotsToRetain.length; i++)
    {
      File theFile = snapshotIDToFile(inSnapshotsToRetain[i]);

      // Retained files are built the same way listFiles names its children, from
      // mSnapshotContentsDir plus a name, so File equality matches them.
      theHash.add(theFile);
    }

    File[] theExistingSnapshotFiles
      = mSnapshotContentsDir.listFiles();

    // The directory is missing or could not be listed; nothing to purge.
    if (theExistingSnapshotFiles == null)
    {
      return;
    }
    
    for (int i = 0; i < theExistingSnapshotFiles.length; i++)
    {
      File theExistingSnapshot = theExistingSnapshotFiles[i];

      if (!theHash.contains(theExistingSnapshot))
      {
        // Any other entry that is not a plain file, such as a subdirectory, aborts the purge with
        // an exception, after earlier deletions have already happened. Leftover backup files are
        // never in the retain set, so they are deleted.
        if (!theExistingSnapshot.isFile())
        {
          throw new CaptureException("rsrc.msg0325", new Object[]{theExistingSnapshot});
        }
        theExistingSnapshot.delete();
      }
    }
  }

  /**
   * Resets a SnapshotContentsTable to 0 information.
   * FOR TESTING ONLY..
   *
   * @throws        ResourceException if an error occurs resetting the table.
   */
  public void forTestOnly_ClearTable()
      throws ResourceException
  {
    clearTable();
  }

  /**
   * Deletes the contents stored for all snapshots.
   */
  public synchronized void clearTable()
      throws ResourceException
  {
    // Removes every snapshot file, then recreates the empty directory for later puts.
    ResourceFileUtils.deleteDirectory(mSnapshotContentsDir);
    mSnapshotContentsDir.mkdirs();
  }

  /**
   * Converts the given SnapshotID to a file for use with the capture table.
   *
   * @param	inSnapshotID	The snapshotID to convert to a file.
   *
   * @return        the capture file.
   */
  private File snapshotIDToFile(SnapshotID inSnapshotID)
  {
    // The file name is SnapshotID.toString(). If that text changes, existing files no longer match
    // their IDs, and a purge then deletes them.
    String theFileName = inSnapshotID.toString();
    return new File(mSnapshotContentsDir, theFileName);
  }

  /**
   * This method puts the entries from "inEntries" into the associated snapshot
   * contents table.
   *
   * @param	inSnapshotID	The snapshotID of the table for which to add an entry.
   * @param	inEntries	The entries to set into the table for this snapshotID.
   *
   * @throws        CaptureException if an error occurs while putting the entries.
   */
  public synchronized void put(SnapshotID inSnapshotID, ContentsTableEntry[] inEntries)
      throws CaptureException
  {
    if (inSnapshotID == null)
    {
      throw new NullPointerException();
    }

    if (inEntries == null)
    {
      throw new NullPointerException();
    }

    // Each row holds three strings: entry name, type value, and display name, which may be null.
    String[][] theStringsArray = new String[inEntries.length][3];
    // Write out the strings to a file in this directory.
    for (int i = 0; i < inEntries.length; i++)
    {
      ContentsTableEntry theEntry = inEntries[i];
      theStringsArray[i] = new String[]{theEntry.getEntryName(),
                                        theEntry.getOwnedCaptureType().toString(), theEntry.getDisplayName()};
    }

    File theFile = snapshotIDToFile(inSnapshotID);

    try {
      File theBackup = null;
      
      if (theFile.exists())
      {
      	// Create a backup file, before overwriting the original, so that if 
      	// the write fails, we can recover that file.
	    theBackup = new File(theFile.getAbsoluteFile().getParent(), 
	    	theFile.getName() + BACKUP_EXTENSION);
      
        // Clears any leftover backup so the move has a free target.
        ResourceFileUtils.deleteDirectory(theBackup);
        // The original is moved aside before writing, so the snapshot file name holds only the new
        // data while the write runs.
        ResourceFileUtils.moveData(theFile, theBackup);
      }

      try {
        FileOutputStream theFileOutStream = new FileOutputStream(theFile);
        ObjectOutputStream theOutStream;
        try {
          theOutStream = new ObjectOutputStream(theFileOutStream);
        } catch (IOException e)
        {
          theFileOutStream.close();
          throw e;
        }
        try {
          theOutStream.writeObject(theStringsArray);		
        } finally 
        {
          theOutStream.close();
        }
      } catch (IOException e)
      {
        try {
          // After a failed write, the partial file is removed and the backup is moved back. With
          // no earlier file, no file remains.
          theFile.delete();

          if (theBackup != null)
          {
            ResourceFileUtils.moveData(theBackup, theFile);
          }
        } catch (ResourceException e2)
        {
          String message = ROXMessageManager.messageAsString(
                             "rsrc.SNAPSHOT_RECOVERY_FAILED", new Object[]{theFile.getName()});
          // A failed recovery is only logged; the original write error is still thrown.
          Logger.error(message, e2, this);
            }
        throw new ResourceException(e);
      }
      
      if (theBackup != null)
      {
      	// The backup is removed only after the new file has been written and closed.
      	theBackup.delete();
      }
          
    } catch(ResourceException e)
    {
      throw new CaptureException(e);
    }
  }

  /**
   * This method returns the tabular <code>ContentsTableEntry</code> 
   * information for a particular <code>SnapshotID</code>.
   *
   * @param	inSnapshotID	The snapshotID for which to return the table of entries.
   *
   * @throws        CaptureException if there is an error getting the <code>SnapshotId</code>.
   *
   * @return        <code>ContentsTableEntry</code>s as an array of <code>ContentsTableEntry</code> objects.
   */
  public synchronized ContentsTableEntry[] get(SnapshotID inSnapshotID)
      throws CaptureException
  {
    File theFile = snapshotIDToFile(inSnapshotID);
    // Holds the single array read from the file.
    Vector theCallbackResult = new Vector();

    try {

      try {
        // A missing file already fails here, when the stream is opened, as an IOException wrapped
        // in CaptureException.
        FileInputStream theFileInStream = new FileInputStream(theFile);
        ObjectInputStream theInStream;
        try {
          theInStream = new ObjectInputStream(theFileInStream);
        } catch (IOException e)
        {
          theFileInStream.close();
          throw e;
        }

        try {
          if (!theFile.isFile())
          {
            throw new ResourceException("rsrc.msg0324", new Object[]{inSnapshotID});
          }

          String[][] theStringsArray = (String[][])theInStream.readObject();
          theCallbackResult.add(theStringsArray);
        } finally {
          theInStream.close();
        }		
      } catch (ClassNotFoundException e)
      {
        throw new ResourceException(e);
      } catch (IOException e)
      {
        throw new ResourceException(e);
      }
    } catch (ResourceException e)
    {
      throw new CaptureException(e);
    }

    String[][] theStringsArray = (String[][])theCallbackResult.get(0);

    ContentsTableEntry[] theEntries
      = new ContentsTableEntry[theStringsArray.length];


    for (int i = 0; i < theStringsArray.length; i++)
    {
      ContentsTableEntry theEntry
        = new ContentsTableEntry(theStringsArray[i][0],
                                 OwnedCaptureType.FACTORY.get(theStringsArray[i][1]),
                                 (theStringsArray[i].length < 3 ? null : theStringsArray[i][2]));
      theEntries[i] = theEntry;
    }

    return theEntries;
  }

  /**
   * Deletes a SnapshotID from the SnapshotContentsTable
   *
   *
   * @param   inSnapshotID the SnapshotID to delete.
   * @throws CaptureException  if an error occurs during deletion
   */
  public synchronized void delete(SnapshotID inSnapshotID)
      throws CaptureException
  {
    File theFile = snapshotIDToFile(inSnapshotID);
    try {

      // Deleting a snapshot with no file is an error; the result of delete itself is not checked.
      if (!theFile.isFile())
      {
        throw new ResourceException("rsrc.msg0325", new Object[]{inSnapshotID});
      }
      theFile.delete();		
    } catch (ResourceException e)
    {
      throw new CaptureException(e);
    }
  }
}

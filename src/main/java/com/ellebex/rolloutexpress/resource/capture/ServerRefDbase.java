package com.ellebex.rolloutexpress.resource.capture;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.SegEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SegIter;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**  An index of files stored on the server, looked up by MD5 checksum and
 *  uncompressed length.  The index is kept in a single file as a serialized
 *  collection; when it grows beyond its maximum number of entries, the
 *  oldest entries are dropped.
 */
public class ServerRefDbase implements Messages
{
	/**
	 * Stores the file to use for storing the database.
	 */
	private File mDbaseFile;

	/**
	 * The maximum number of entries for this table.
	 */
	private static final int MAX_ENTRIES = 1000;

	/**
	 * Size of files up to which they will not be added to the ServerRefDbase.
	 */
	public final static long MIN_SNAPSHOT_SIZE = 1500;

	/**
	 *
	 *  Creates the <code>ServerRefDbase</code> object.
	 *
	 * @param inDbaseFile  the file where the database is stored on disk.
	 * @return a newly created <code>ServerRefDbase</code> object.
	 */
	static ServerRefDbase makeServerRefDbase(File inDbaseFile)
	{
		return new ServerRefDbase(inDbaseFile);
	}

	/**
	 * Creates a database backed by the given file.
	 *
	 * @param inDbaseFile the <code>File</code> of the database.
	 */
	private ServerRefDbase(File inDbaseFile)
	{
		mDbaseFile = inDbaseFile;
	}

	/**
	 *
	 * This method, if the record is in the database, returns the information in
	 * the Dbase for the specified file on the server.
	 *
	 * @param inMD5Checksum  An MD5Checksum for the file for which info is sought
	 * @param inUncompressedLength  REDUNDANT SAFETY PRECAUTION against bad files.  Check the length too.
	 * @return A <code>ServerReference</code> if the file was located in the Dbase, or null otherwise.
	 */
	synchronized ServerReference get(byte[] inMD5Checksum, long inUncompressedLength)
	{
		// Every lookup reads the whole collection from disk; nothing is cached between calls.
		ServerRefCollection theCollection = load();
		return theCollection.get(inMD5Checksum, inUncompressedLength);
	}


	/*
	 * Add data from a package to the Dbase
	 *
	 * @param inResourceManifest the manifest of the resource to add to the database.
	 * @throws CaptureException if an error occurs during processing.
	 */
	synchronized void addRefs(RsrcManifest inResourceManifest)
		throws CaptureException
	{
		Vector theNewRefVector = new Vector();
		ResourceID resourceID;
		SegIter iter;
		try {
			resourceID = inResourceManifest.getResourceID();
			// A quarter of the manifest entries, capped at 256. For example, 400 entries give 100
			// and 2000 give 256. The cap keeps the int cast in range.
			long theCapacity = inResourceManifest.getNumEntries() / 4;
			// max.
			if (theCapacity > 256)
			{
				theCapacity = 256;
			}
			theNewRefVector.ensureCapacity((int)theCapacity);
			iter =  SegIter.makeIter(Key.sKey, inResourceManifest);
		} catch (ResourceException e)
		{
			throw new CaptureException("rsrc.msg0406", e);
		}

		while (true)
		{
			boolean hasNext = false;
			SegEntry theEntry = null;
			try {
				hasNext = iter.hasMoreSubfiles();
				if (hasNext)
				{
					theEntry = iter.getNextSubfile();
				}
			} catch (ResourceException e)
			{
				throw new CaptureException(e);
			}

			if (!hasNext)
			{
				// loop exit
				break;
			}

			// Only files strictly larger than MIN_SNAPSHOT_SIZE are kept, so a file of exactly
			// 1500 bytes is skipped.
			if (theEntry.getUncompressedFileSize() > MIN_SNAPSHOT_SIZE  // small file filter
				&& theEntry.getFileMd5PerCompressionSetting() != null) // lost file filter.
			{
				ServerReference theRef = new ServerReference(resourceID, 
					theEntry.getRelPathWFwdSlashes(), theEntry.getUncompressedFileSize(),
					theEntry.getFileMd5PerCompressionSetting());

				theNewRefVector.add(theRef);
			}
		}

		// With nothing to add, the index file is neither read nor rewritten.
		if (theNewRefVector.size() == 0)
			return;
		ServerReference[] theNewRefArray 
			= (ServerReference[])theNewRefVector.toArray(new ServerReference[0]);
			
		ServerRefCollection theCollection = load();
		
		// Example: 980 stored plus 50 new gives an excess of 30, so the 30 oldest are dropped. If
		// a batch alone exceeds 1000, the collection is cleared and every new ref is added, so it
		// can hold more than MAX_ENTRIES.
		int theNumExcess = theCollection.size() + theNewRefArray.length - MAX_ENTRIES;
		if (theNumExcess > 0) 
			theCollection.reduceLRU(theNumExcess);
		
		// New refs are added after eviction, so they are the newest entries and cannot be evicted
		// in the same call.
		theCollection.add(theNewRefArray);
		
		save(theCollection);
	}

	/**
	 * Private method, saves the object to disk.
	 *
	 * @param inCollection the <code>ServerRefCollection</code> to save.
	 * @throws CaptureException if an error occurs in processing.
	 */
	private void save(ServerRefCollection inCollection)
		throws CaptureException
	{
		// Don't bother to cache this, just save it out.
		mDbaseFile.delete();
		ObjectOutputStream theObjectOutStream = null;
		
		try {
            // The old file was already deleted, so if this write fails the index is gone and the
            // next load() starts empty.
            theObjectOutStream = new ObjectOutputStream(
			    new FileOutputStream(mDbaseFile));
			theObjectOutStream.writeObject(inCollection);
		} catch (Exception e)
		{
			throw new CaptureException("rsrc.msg0407", e);
		} finally {
			if (theObjectOutStream != null)
			{
				try 
				{ 
					// A close failure is only logged. A file that cannot be read back is discarded
					// by load().
					theObjectOutStream.close(); 
				} 
				catch(IOException e)
				{
					if (Logger.isErrorEnabled(this))
					{
						Logger.error(
							ROXMessageManager.messageAsString("rsrc.SERVERREF_CLOSE_FAILED"), 
							this);
					}
				}
			}
		}
	}

	/**
	 * Private method for loading the <code>ServerRefCollection</code> from disk.
	 *
	 * @return the stored <code>ServerRefCollection</code>, or an empty one if it could not be read.
	 */
	private ServerRefCollection load()
	{
		// Never throws: any read failure, including a changed class format, is logged and yields
		// an empty collection.
		ServerRefCollection theCollection = null;
		if (mDbaseFile.exists())
		{
			try {
				FileInputStream theFileStream = new FileInputStream(mDbaseFile);
				try
				{
					ObjectInputStream theInStream = new ObjectInputStream(theFileStream);
					theCollection = (ServerRefCollection)theInStream.readObject();
				} finally {
					theFileStream.close();
				}
            } catch (Exception e) {
				if (Logger.isErrorEnabled(this))
				{
					Logger.error(ROXMessageManager.messageAsString("rsrc.SERVERREF_READ_FAILED"),
						this);
				}
            }
		}
		if (theCollection != null)
		{
			return theCollection;
		} else {
			// Eliminate corrupt file.
			mDbaseFile.delete();
			return new ServerRefCollection();
		}
	}

	/**
	 * The class definition for a <code>ServerRefCollection</code>.
	 *
	 */
	static class ServerRefCollection implements Serializable
	{
		/**
		 * A linked list of ServerReference objects in order from oldest
		 * to newest.
		 */
		private LinkedList mOldestToNewestRefs = new LinkedList();
	
		/**
		 * A tree map which allows access to ServerReference objects by MD5Checksum and length.
		 */
		private TreeMap mMD5ToServerRefHash = new TreeMap(new MD5WithLengthComparator());
	
		/**
		 * Calculates the size of ServerReferences in this object
		 *
		 * @return the number of ServerReferences in this collection as an int.
		 */
		int size()
		{
			return mOldestToNewestRefs.size();
		}
	
		/**
		 *  Removes a number of entries (inNumToRemove), oldest first.
		 *
		 * @param inNumToRemove the number to remove.
		 */
		void reduceLRU(int inNumToRemove)
		{
			int theNumToRemove = inNumToRemove;

			// Asking to remove as many as are stored, or more, clears both structures at once.
			if (theNumToRemove >= size())
			{
				mMD5ToServerRefHash.clear();
				mOldestToNewestRefs.clear();
				return;
			}
			while(inNumToRemove > 0)
			{
				ServerReference theRef = (ServerReference)mOldestToNewestRefs.get(0);
				mOldestToNewestRefs.remove(0);
				// Refs with the same checksum and length share one map slot. The later put wins,
				// so the slot is removed only if it still holds the evicted ref.
				MD5WithLength theKey = new MD5WithLength(theRef.mMD5Checksum, theRef.mLength);
				if (mMD5ToServerRefHash.get(theKey) == theRef)
				{
					mMD5ToServerRefHash.remove(theKey);
				}
				inNumToRemove--;
			}	
		}
		/**
		 *  Adds an array of ServerReferences to the collection's members.
		 *
		 * @param inRefs a <code>ServerReference[]</code> 
		 * to add to the colection.
		 */
		void add(ServerReference[] inRefs)
		{
			for(int i = 0; i < inRefs.length; i++)
			{
				ServerReference theRef = inRefs[i];
				mOldestToNewestRefs.add(theRef);
				mMD5ToServerRefHash.put(
					new MD5WithLength(theRef.mMD5Checksum, theRef.mLength), theRef);
			}
		}
	
		/**
		 *  Fetches individual ServerReference elements.
		 *
		 * @param inMD5Checksum the checksum of the file to be located.
		 * @param inUncompressedLength the uncompressed length of the file to be located.
		 */
		ServerReference get(byte[] inMD5Checksum, long inUncompressedLength)
		{
			// Returns null when no ref matches both checksum and length.
			return (ServerReference)mMD5ToServerRefHash.get(
				new MD5WithLength(inMD5Checksum, inUncompressedLength));
		}
	}
	
	/**
	 * Stores an MD5Checksum, and an uncompressed length, which is used to store
	 * Database cache lookup elements inside a treemap.
	 */
	static class MD5WithLength implements Serializable
	{
		byte[] mMD5Checksum;
		long mLength;
	
		MD5WithLength(byte[] inMD5Checksum, long inLength)
		{
			// The array is kept, not copied, and the comparator reads it on every lookup. Changing
			// its bytes after insertion corrupts the TreeMap ordering.
			mMD5Checksum = inMD5Checksum;
			mLength = inLength;
		}
	}
	
	/**
	 * The comparator is used in the TreeMap<code>MD5WithLength</code> for performing
	 * comparisons between the MD5Checksums and lengths so that the entries in this
	 * collection can be ordered.
	 */
	static class MD5WithLengthComparator implements Comparator, Serializable
	{
		/**
		 * Compares two <code>MD5WithLength</code>s, first by length and then by checksum.
		 *
		 * @param inA the first <code>MD5WithLength</code> element to be compared.
		 * @param inB the second <code>MD5WithLength</code> element to be compared.
		 * @return -1 if <code>inA</code> sorts before <code>inB</code>,
		 * 1 if it sorts after <code>inB</code>, and zero if they are equal.
		 */
		public int compare(Object inA, Object inB)
		{
			MD5WithLength theMD5nLenA = (MD5WithLength)inA;
			MD5WithLength theMD5nLenB = (MD5WithLength)inB;
	
			// Order: by length first, then byte by byte as signed values, then the shorter array
			// first. For example, byte 0x80 is -128 and sorts before 0x01.
			if (theMD5nLenA.mLength < theMD5nLenB.mLength)
			{
				return -1;
			} else
			if (theMD5nLenA.mLength > theMD5nLenB.mLength)
			{
				return 1;
			}
	
			byte[] theFirstMD5 = theMD5nLenA.mMD5Checksum;
			byte[] theSecondMD5 = theMD5nLenB.mMD5Checksum;
			
			int theSharedLength = theFirstMD5.length;
			if (theFirstMD5.length > theSecondMD5.length)
			{
				theSharedLength = theSecondMD5.length;
			}
	
			for(int i = 0; i < theSharedLength; i++)
			{
				byte theFirstByte = theFirstMD5[i];
				byte theSecondByte = theSecondMD5[i];
	
				if (theFirstByte < theSecondByte)
				{
					return -1;
				}
				if (theFirstByte > theSecondByte)
				{
					return 1;
				}		
			}
	
			if (theFirstMD5.length < theSecondMD5.length)
			{
				return -1;
			} 
			if (theFirstMD5.length > theSecondMD5.length)
			{
				return 1;
			}
			return 0;
		} // compare()
	}
}

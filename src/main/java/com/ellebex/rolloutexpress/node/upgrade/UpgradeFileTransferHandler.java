package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.ft.CompatibilityHandler;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.ft.FileHandlerException;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.ft.FileTransferHandler;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.rolloutexpress.node.NodeUtils;
import com.ellebex.util.file.RecursiveChmod;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;
import com.ellebex.util.platform.posix.Stat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class is responsible for handling the storage/fetching
 * of files for the upgrade.
 */

class UpgradeFileTransferHandler
	extends FileTransferHandler
	implements CompatibilityHandler
{
	/**
	 * Take the given local filename, and send it to the specified destination
	 *
	 * destination is where to send it to
	 * dataId is the id used to associate files
	 *
	 */
	void sendFile(RoxAddress destination, DataId dataId)
		throws UpgradeServiceException
	{
		File mappedPath = null;
		try
		{
			mappedPath = getMappedFile(dataId);

			sendData(destination, new FileInputStream(mappedPath), dataId);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new UpgradeServiceException(
					new ROXMessage("node.upgrade.ERR_READING_FILE",
					mappedPath.toString()));
		}
		catch (FileTransferException fte)
		{
			throw new UpgradeServiceException(
				new ROXMessage("node.upgrade.ERR_SEND_FILE",
				dataIdToString(dataId), destination.toString()), fte);
		}
	}

	void getFile(RoxAddress source, DataId dataId)
		throws UpgradeServiceException
	{
		File mappedPath = null;
		try
		{
			mappedPath = getMappedFile(dataId);

			getData(source, new FileOutputStream(mappedPath), dataId);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new UpgradeServiceException(
				new ROXMessage("node.upgrade.ERR_WRITING_FILE",
				mappedPath.toString()));
		}
		catch (FileTransferException fte)
		{
			throw new UpgradeServiceException(
				new ROXMessage("node.upgrade.ERR_GET_FILE",
				dataIdToString(dataId), source.toString()), fte);
		}
	}

	/**
	 * Send stream to specified destination.
	 */
	void sendFile(RoxAddress destination, InputStream data, DataId dataId)
		throws FileTransferException
	{
		sendData(destination, data, dataId);
	}

	/** Fetches a stream that remote node is offering to send.
	 */
	void getFile(RoxAddress source, OutputStream sink, DataId dataId)
		throws FileTransferException
	{
		getData(source, sink, dataId);
	}

	/**
	 * Returns a stream to the file where we want to store the incoming data.
	 * We use the dataIdentifier as the key to retrieve the file name.
	 */
	protected OutputStream storeData(RoxAddress from,
									 TransportInfo fromInfo,
									 DataId dataIdentifier)
			throws FileHandlerException
	{
		File mappedPath = null;
		try
		{
			mappedPath = getMappedPath(dataIdentifier);

			return new FileOutputStream(mappedPath);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new FileHandlerException(new ROXMessage(
					"node.upgrade.ERR_WRITING_FILE",
							mappedPath.toString()));
		}
	}

	/**
	 * Returns a stream to the file mapped to the given data identifier.
	 */
	protected InputStream fetchData(RoxAddress requestor, DataId dataIdentifier,
									TransportInfo requestorInfo)
			throws FileHandlerException
	{
		File mappedPath = null;
		try
		{
			mappedPath = getMappedPath(dataIdentifier);

			return new FileInputStream(mappedPath);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new FileHandlerException(new ROXMessage(
					"node.upgrade.ERR_READING_FILE", mappedPath.toString()));
		}
	}

	/**
	 * Same lookup as getMappedFile, but it throws FileHandlerException for the file-transfer
	 * callbacks.
	 */
	private File getMappedPath(DataId dataId)
							throws FileHandlerException
	{
		File file;

		synchronized (mIDMap)
		{
			file = (File) mIDMap.get(dataId);
		}

		if (file == null)
		{
			throw new FileHandlerException(
					new ROXMessage("node.upgrade.INVALID_DATA_ID",
												dataIdToString(dataId)));
		}

		return file;
	}

	private File getMappedFile(DataId id)
			throws UpgradeServiceException
	{
		File file;

		synchronized (mIDMap)
		{
			file = (File) mIDMap.get(id);
		}

		if (file == null)
		{
			throw new UpgradeServiceException(
					new ROXMessage("node.upgrade.INVALID_DATA_ID",
										dataIdToString(id)));
		}

		return file;
	}

	/**
	 * Cleans up any IDs that are no longer active.
	 *
	 * Requests that are not newer than the last purge (for the same init
	 * stamp) are ignored.  If the request carries no active IDs, all
	 * mappings are cleared; otherwise every mapped ID that is not in the
	 * request's active set is expired.
	 */
	private void purgeInactiveIds(FileAssociationRequest request)
	{
		synchronized (mIDMap)
		{
			// mLastInitStamp starts null, so the first request is always processed. A new init
			// stamp lets request IDs start over, even lower ones.
			if ((request.getRequestID() <= mLastPurgeRequestID)
					&& request.getInitStamp().equals(mLastInitStamp))
			{
				return;
			}

			if ((request.getActiveIdSet() == null)
				|| (request.getActiveIdSet().length == 0))
			{
				Iterator allIter = new HashSet(mIDMap.keySet()).iterator();

				while (allIter.hasNext())
				{
					expire((DataId) allIter.next());
				}

				mIDMap.clear();

				return;
			}

			HashSet set = new HashSet(Arrays.asList(request.getActiveIdSet()));
			// Work on a copy of the keys, because expire removes entries from mIDMap while this
			// loop runs.
			HashSet localSet = new HashSet(mIDMap.keySet());

			localSet.removeAll(set);

			Iterator iter = localSet.iterator();

			while(iter.hasNext())
			{
				expire((DataId) iter.next());
			}

			mLastPurgeRequestID = request.getRequestID();
			mLastInitStamp = request.getInitStamp();
		}
	}

	public byte getHandlerId() { return 1;}

	/**
	 * Associates the request's data id with the given file.  The
	 * FileAssociationRequest is also used to clear old ID mappings.
	 */
    void associate(FileAssociationRequest request, File path)
    {
		// The purge runs before the new mapping, so the new id is kept even when it is missing
		// from the request's active set.
		purgeInactiveIds(request);

		synchronized(mIDMap)
		{
			// check for a colission.
			if (mIDMap.containsKey(request.getDataId()))
			{
				expire(request.getDataId());
			}
			mIDMap.put(request.getDataId(), path);
		}
    }

	/**
	 * Removes the mapping and deletes the file if it is a temp file
	 */
	void expire(DataId dataId)
	{
		File f = null;
		boolean deleteFile = false;

		synchronized (mIDMap)
		{
			f = (File) mIDMap.remove(dataId);

			if (f != null)
			{
				deleteFile = mTempFiles.remove(f);
			}
		}

		// The delete happens outside the lock, so disk I/O never holds mIDMap. Only files
		// registered through createTempFile are deleted; paths given to associate are kept.
		if (deleteFile){
			f.delete();
		}
	}

    public void createTempFile(FileAssociationRequest request)
			throws UpgradeServiceException
	{
		File tempFile = null;
		try
		{
			// File.createTempFile needs a prefix of at least three characters. The "__" keeps a
			// one-character id valid. The empty suffix means no ".tmp" is added.
			tempFile = File.createTempFile(
					dataIdToString(request.getDataId()) + "__",
					"",
					getWorkDir());
		}
		catch(IOException ioe)
		{
			throw new UpgradeServiceException(
					new ROXMessage("node.upgrade.ERR_CREATE_TEMP_FILE"));
		}

		tempFile.deleteOnExit();

		// Mapping and temp registration happen under one lock. Otherwise a concurrent expire could
		// remove the mapping before the file is marked temporary, and the file would never be
		// deleted.
		synchronized (mIDMap)
		{
			associate(request, tempFile);
			mTempFiles.add(tempFile);
		}
	}

	/**
	 * Helper to convert data ids to some readable format
	 *
	 */
	private static String dataIdToString(DataId id)
	{
		// Bytes are read as a signed two's-complement number and written in base 36. For example
		// {0x01, 0x00} is 256, which gives "74"; a leading negative byte gives a "-".
		return new BigInteger(id.getByteArray()).toString(36);
	}

	private File getWorkDir()
	{
		return mWorkDir;
	}

	private File getUpgradeJarTempFileDir()
	{
		return NodeUtils.getUpgradeJarTmpDir(getWorkDir());
	}

	/**
	 * Copies the mapped file to the given path
	 */
	public void copyFile(DataId id, File path) throws UpgradeServiceException
	{
		File sourceFile = getMappedFile(id);
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			fos = new FileOutputStream(path);
			fis = new FileInputStream(sourceFile);
			copyFile(fis, fos);

			// The output is closed inside the try, so a failed flush is reported as ERR_COPY_FILE.
			// It is then set to null so finally does not close it again.
			fos.close();
			fos = null;
		}
		catch(IOException ioe)
		{
			throw new UpgradeServiceException(
				new ROXMessage("node.upgrade.ERR_COPY_FILE",
				path.getAbsolutePath()), ioe);
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException ioe){}
			}

			if (fis !=  null)
			{
				try
				{
					fis.close();
				}
				catch(IOException ioe){}
			}
		}
	}

	private void copyFile(InputStream fis, OutputStream fos)
		throws IOException
	{
		int len = -1;
		byte[] buffer = new byte[4096];

		while (true)
		{
			// Reads until end of stream (-1). A read of 0 bytes just loops again.
			len = fis.read(buffer);
			if (len < 0)
			{
				break;
			}

			fos.write(buffer, 0, len);
		}
	}

	/**
	 * Extracts contents of the mapped file as a jar file. Does not recreate the
	 * actual jar itself.
	 *
	 * @param id id of the file (typically a jar) to extract the contents of
	 * @param path the directory to unpack the contents into
	 * @param applicationHome the application home path to unpack jre upgrades
	 * @throws UpgradeServiceException if the contents can't be unpacked
	 */
	public void extractJar(DataId id, File path, String applicationHome)
		throws UpgradeServiceException
	{
		File sourceFile = getMappedFile(id);
		JarFile jarFile = null;

		FileOutputStream output = null;
		boolean isJVMUpgrade = false;

		try
		{
			File upgradeJarTempFileDir = getUpgradeJarTempFileDir();

			// The temp directory is wiped and recreated on every extraction. The isDirectory check
			// catches a failed mkdirs and a plain file in its place.
			NodeUtils.deleteAllFiles(upgradeJarTempFileDir);
			upgradeJarTempFileDir.mkdirs();

			if (!upgradeJarTempFileDir.isDirectory())
			{
				throw new UpgradeServiceException(
						new ROXMessage("node.upgrade.ERROR_CREATE_JAR_DIRS",
						upgradeJarTempFileDir.getAbsolutePath()));
			}

			File jvmInstallDir = NodeUtils.getJVMUpgradeBaseDir(
					new File(applicationHome));

			// The target directory is emptied first, so files from an earlier extraction never
			// remain.
			NodeUtils.deleteAllFiles(path);

			jarFile = new JarFile(sourceFile);

			Enumeration entries = jarFile.entries();
			InputStream input = null;

			JarEntry jarEntry;
			File fileOut = null;

			File parent = null;
			String entryName = null;

			while (entries.hasMoreElements())
			{
				jarEntry = (JarEntry) entries.nextElement();

				// stop on a null entry
				if (jarEntry == null)
				{
					break;
				}

				entryName = jarEntry.getName();

				// Don't extract the META-INF entries
				if (entryName.startsWith("META-INF"))
				{
					continue;
				}

				// Routing: "tmp/" entries go to the upgrade temp dir. "jre/<this platform's native
				// subdir>/" goes to the JVM install dir. Other "jre/" entries are skipped.
				// Everything else goes under path.
				if (entryName.startsWith(TMP_FILE_PREFIX))
				{
					fileOut = translateJarEntryIntoDir(
							entryName, TMP_FILE_PREFIX, upgradeJarTempFileDir);
					// Rejects entries whose names, for example with "..", resolve outside the
					// target directory.
					checkInsideDir(fileOut, upgradeJarTempFileDir);
				}
				else if (entryName.startsWith("jre/"))
				{
					// Only unpack jre subdirectory if this is for this platform.
					String platformSubdir =
							"jre/" + NodeUtils.getNativeSubDir()
							+ '/';

					if (entryName.startsWith(platformSubdir))
					{
						fileOut = translateJarEntryIntoDir(
								entryName, platformSubdir, jvmInstallDir);
						checkInsideDir(fileOut, jvmInstallDir);
						isJVMUpgrade = true;
					}
					else
					{
						// unpacking an upgrade JRE that isn't for this platform,
						// so just continue w/ next entry.
						continue;
					}
				}
				else
				{
					fileOut = new File(path, entryName);
					checkInsideDir(fileOut, path);
				}

				// A directory entry creates itself; a file entry creates its parent.
				if (jarEntry.isDirectory())
				{
					parent = fileOut;
				}
				else
				{
					parent = fileOut.getParentFile();
				}

				if (!parent.exists())
				{
					if (!parent.mkdirs())
					{
						throw new UpgradeServiceException(
								new ROXMessage("node.upgrade.ERROR_CREATE_JAR_DIRS",
								parent.getAbsolutePath()));
					}
				}

				if (!jarEntry.isDirectory())
				{
					output = new FileOutputStream(fileOut);
					input = jarFile.getInputStream(jarEntry);
					copyFile(input, output);
					output.close();
					input.close();

					if (Logger.isDebugEnabled(this))
					{
						Logger.debug("Extracted file out to:"
								+ fileOut.getAbsolutePath(), this);
					}
				}
			}

			// Extracting through streams keeps no permission bits from the jar. The JVM tree
			// therefore gets owner rwx and group/other r-x, on POSIX only.
			if (isJVMUpgrade && PlatformUtil.isPOSIX())
			{
				long mode = Stat.RWXU | Stat.RGRP | Stat.XGRP
						| Stat.ROTH | Stat.XOTH;

				RecursiveChmod.change(
						jvmInstallDir.getAbsolutePath(), mode, true);
			}
		}
		catch (IOException e)
		{
			throw new UpgradeServiceException(
				new ROXMessage("node.upgrade.ERR_EXTRACT_JAR",
					path.getAbsolutePath()), e);
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch(IOException e)
				{
					// ignore
				}
			}

			if (jarFile != null)
			{
				try
				{
					jarFile.close();
				}
				catch (IOException ignore) {}
			}
		}
	}

	/**
	 * Ensures that the given file lies within the given base directory.
	 */
	private static void checkInsideDir(File file, File baseDir)
		throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is added so that "/a/bc" does not count as inside "/a/b". A base that
		// already ends with one, such as a root, is used as is.
		String basePrefix = base.endsWith(File.separator)
				? base : base + File.separator;

		if (!target.equals(base) && !target.startsWith(basePrefix))
		{
			throw new IOException("Jar entry outside of extraction directory: "
					+ file.getPath());
		}
	}

	/**
	 * Converts the entry into the given mapped name, as well as including
	 * any subdirs
	 */
	private File translateJarEntryIntoDir(String inEntryName,
												  String inEntryPrefix,
												  File inDirName)
	{
		File destination;

		// An entry equal to the prefix, such as "tmp/", maps to the directory itself.
		if (inEntryName.length() > inEntryPrefix.length())
		{
			destination = new File(
					inDirName, inEntryName.substring(inEntryPrefix.length()));
		}
		else
		{
			destination = inDirName;
		}
		return destination;
	}

	UpgradeFileTransferHandler(File workDir)
	{
		mWorkDir = workDir;
	}

	/** The data structure used to store the temp files */
	private Hashtable mIDMap = new Hashtable();

	/**
	 * Keeps track of the temp files that need to be deleted when their
	 * ids expire
	 */
	private HashSet mTempFiles = new HashSet();

	private long mLastPurgeRequestID = 0;
	private ServerBootID mLastInitStamp;

	private File mWorkDir;
	public static final String TMP_FILE_PREFIX = "tmp/";
}

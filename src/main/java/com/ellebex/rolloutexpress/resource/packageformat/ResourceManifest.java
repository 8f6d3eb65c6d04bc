/*
 * Holds a table of resource entries keyed by normalized relative path. The table is serialized
 * into a zip resource file behind a tag string, and transient state ties each entry to its zip
 * entry and to the open ZipFile. getFileManifest(File) opens the zip, inflates the stored manifest
 * if the zip has one, and maps each other zip entry to a resource entry. Without a stored
 * manifest, it builds the entries from the zip entries themselves. The manifest then owns the open
 * zip until setInvalid closes it and nulls both maps, after which methods that call verifyValid
 * throw. The permission setters merge the supplied perms into each entry's existing or default
 * perms.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.Messages;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcPushImpl;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <pre>
 * The ResourceManifest class has the following functions:
 *
 * <ol>
 * <li>Persistently store info relevant to unpacking the resource into the
 * repository.
 * <li>Give access to the resources constituent entries (ResourceEntry).
 * <li>Give access to the resource's constituent data
 * </ol>
 *
 * This class maintains an open descriptor to the resource file.  It is
 * closed via setInvalid.
 * </pre>
 */
public class ResourceManifest
		implements Serializable, Messages

{

	static final long serialVersionUID = 7331060584773442753L;
	public static final int sREVID = 1;

	/**
	 * Written just before the serialized manifest; fromObjectStream rejects a stream whose first
	 * object differs from it.
	 */
	public static final String sManifestIdentifier = "Manifest/Manifest_REV1";

	private int mCurrentVersion;
	private String mCheckinOSName;
	/**
	 * Keys come from makeHashIdx, so they are root-stripped with '/' separators. This is the only
	 * map that is serialized.
	 */
	private HashMap mPathToResourceEntryHash;

	/**
	 * Transient members section
	 */

	/**
	 * The zip file holding the data associated with the resource.
	 */
	private transient ZipFile mZipFile;
	/**
	 * Keyed by getRelPathWFwdSlashes as given, not by makeHashIdx. Only getFileManifest fills it,
	 * and setInvalid nulls it.
	 */
	private transient HashMap mPathToZipEntryHash;

	private transient ResourceAccessor mAccessor;

	private transient HashMap mBackAccessors;

	private transient ResourceID mResourceID;

	private transient RsrcPushImpl mPushImpl;

	/**
	 * For serialization only.
	 */
	ResourceManifest()
	{
		// Deserialization does not run this constructor, so an inflated instance has null
		// transient maps. getFileManifest therefore copies the inflated data into a freshly
		// constructed manifest.
		mBackAccessors = new HashMap();
		mCurrentVersion = sREVID;
		mPathToResourceEntryHash = new HashMap();
		mPathToZipEntryHash = new HashMap();

		mResourceID = null;
	}

	/**
	 * Create a new empty rsrc table.
	 */
	public ResourceManifest(String inOSCheckinName)
	{
		this();

		mCheckinOSName = inOSCheckinName;
	}

	void setContext(ResourceAccessor inAccessor)
	{
		mAccessor = inAccessor;
	}

	/**
	 * Closes the zip file and invalidates this manifest.
	 */
	public void setInvalid()
	{
		// A failed close is only logged; the maps are still nulled, so isValid becomes false
		// either way.
		if (mZipFile != null)
		{
			try
			{
				mZipFile.close();
			}
			catch (IOException ioe)
			{
				if (Logger.isErrorEnabled(this))
					Logger.error(ROXMessageManager.messageAsString("rsrc.ZIP_CLOSE_FAILED"),
								 this);
			}
			mZipFile = null;
		}

		mPathToZipEntryHash = null;
		mPathToResourceEntryHash = null;
	}

	public boolean isValid()
	{
		// Validity depends only on the entry table, so a virtual manifest with no zip still counts
		// as valid.
		return mPathToResourceEntryHash != null;
	}

	/**
	 * Do basic sanity check to make sure that we're valid.
	 */
	void verifyValid() throws ResourceException
	{
		if (!isValid())
		{
			throw new ResourceException("rsrc.msg0313");
		}
	}

	public ResourceID getResourceID() throws ResourceException
	{
		verifyValid();

		// Only createVirtualManifest and getFileManifest(Resource, ...) set the ID; a manifest
		// from getFileManifest(File) alone throws here.
		if (mResourceID == null)
		{
			throw new ResourceException("rsrc.msg0314");
		}

		return mResourceID;
	}

	void setResourceID(ResourceID inResourceID)
	{
		mResourceID = inResourceID;
	}

	/**
	 * A null push clears any earlier push; otherwise the push object is looked up from the
	 * subsystem.
	 */
	void setPushID(PushID inPushID, ResourceSubsysImpl inRsrcCtx)
	{
		mPushImpl = null;
		if (inPushID != null)
		{
			mPushImpl = inRsrcCtx.getPush(inPushID);
		}
	}


	public String getCheckinOSName()
	{
		return mCheckinOSName;
	}

	/**
	 * The match is case-insensitive on a substring, e.g. "Windows XP" gives false, while "Linux",
	 * "Cygwin" or a null name give true.
	 */
	private boolean wasCheckinOSPosix()
	{
		// anything not named like Windows counts as POSIX
		return mCheckinOSName == null || (mCheckinOSName.toLowerCase().indexOf("window") == -1);
	}


	public ResourceEntryIterator getEntryIterator() throws ResourceException
	{
		verifyValid();

		return new ResourceEntryIterator(mPathToResourceEntryHash);
	}

	public void setAllEntryPerms(NodePerms inNodePerms, ResourceSubsystem inResourceSubsystem)
			throws ResourceException
	{
		verifyValid();

		verifyPermsType(inNodePerms);

		ResourceEntryIterator theIter = getEntryIterator();
		while (theIter.hasNext())
		{
			ResourceEntry theResourceEntry = theIter.next();

			integratePermsToEntry(theResourceEntry, inNodePerms, inResourceSubsystem);
		}
	}

	public void setSingleEntryPerms(ResourceEntry inResourceEntry,
									NodePerms inNodePerms, ResourceSubsystem inResourceSubsystem)
			throws ResourceException
	{

		// The lookup also checks validity. The caller's entry must be the very object stored under
		// its path; an equal-path copy is rejected.
		ResourceEntry theResourceEntry = getEntry(
				inResourceEntry.getRelPathWFwdSlashes());
		if (inResourceEntry != theResourceEntry)
		{
			throw new ResourceException("rsrc.msg0349");
		}

		verifyPermsType(inNodePerms);

		integratePermsToEntry(theResourceEntry, inNodePerms, inResourceSubsystem);
	}

	private void integratePermsToEntry(ResourceEntry inResourceEntry, NodePerms inNodePerms,
									   ResourceSubsystem inResourceSubsystem)
			throws ResourceException
	{

		// Starts from the entry's own perms, then falls back to the subsystem defaults, then to
		// the platform factory defaults. The result is stored back so that a newly created default
		// becomes the entry's perms.
		NodePerms theNodePerms = inResourceEntry.getPerms();
		// create defaults  if there were none...

		if (theNodePerms == null)
		{
			theNodePerms = inResourceSubsystem.createDefaultNodePerms();
		}
		if (theNodePerms == null)
		{
			theNodePerms = PlatformPermissionFactory.getInstance().createDefaultNodePerms();
		}


		theNodePerms.integrateValidFields(inNodePerms);

		inResourceEntry.setPerms(theNodePerms);
	}

	private void verifyPermsType(NodePerms inNodePerms) throws ResourceException
	{
	}


	public ResourceEntry getEntry(String inRelativePath) throws ResourceException
	{
		verifyValid();

		// A path starting with a separator is rejected. Otherwise the root segment is stripped,
		// e.g. "pkg\bin\x" becomes "\bin\x" and then the key "/bin/x".
		if (ResourceStringUtils.getSeparatorIdx(inRelativePath, 0) == 0)
		{
			throw new ResourceException("rsrc.msg0315");
		}

		return (ResourceEntry) mPathToResourceEntryHash.get(
				makeHashIdx(inRelativePath));
	}


	public int getNumEntries() throws ResourceException
	{
		verifyValid();

		return mPathToResourceEntryHash.size();
	}

	public void addResourceEntry(ResourceEntry inEntry)
	{
		// Puts replace any entry with the same normalized key. There is no validity check, and the
		// table is null after setInvalid.
		mPathToResourceEntryHash.put(
				makeHashIdx(inEntry.getRelPathWFwdSlashes()), inEntry);
	}

	private void associateZipWithRelPath(ZipEntry inZipEntry, ResourceEntry inResourceEntry)
	{
		mPathToZipEntryHash.put(inResourceEntry.getRelPathWFwdSlashes(), inZipEntry);
	}


	public InputStream getInputStream(ResourceEntry inResourceEntry)
			throws ResourceException
	{
		verifyValid();

		// Null here while still valid means the instance came straight from fromObjectStream,
		// whose transient maps were never set.
		if (mPathToZipEntryHash == null)
		{
			throw new ResourceException("rsrc.msg0352");
		}

		if (!inResourceEntry.getType().equals(SubnodeType.FILE))
		{
			throw new ResourceException("rsrc.msg0316");
		}
		// An entry carrying a back reference is refused, so only entries whose data lies in this
		// zip can be streamed.
		VersionNumber theBackRef = getEntry(
				inResourceEntry.getRelPathWFwdSlashes()).getBackRef();

		if (theBackRef != null)
		{
			throw new ResourceException(new Exception("Unexpected error"));
		}

		ZipEntry theZipEntry = (ZipEntry) mPathToZipEntryHash.get(
				inResourceEntry.getRelPathWFwdSlashes());
		// report the relative path when there is no zip entry for it
		if (theZipEntry == null)
		{
			throw new ResourceException("rsrc.msg0317",
										new Object[]{inResourceEntry.getRelPathWFwdSlashes()});
		}

		try
		{
			// The stream reads from the manifest's ZipFile, so it stops working once setInvalid
			// closes that file.
			return mZipFile.getInputStream(theZipEntry);
		}
		catch (IOException ioe)
		{
			throw new ResourceException(ioe);
		}
	}


	private String makeHashIdx(String inRelPath)
	{
		inRelPath = ResourceParser.stripRoot(inRelPath);

		return ResourceStringUtils.coerceSeparators(inRelPath, '/');
	}

	void toObjectStream(ObjectOutputStream inObjectOutStream)
			throws IOException
	{

		// The tag comes first and then the object; fromObjectStream reads them back in the same
		// order.
		inObjectOutStream.writeObject(new String(sManifestIdentifier));
		inObjectOutStream.writeObject(this);
	}

	static ResourceManifest fromObjectStream(ObjectInputStream inObjectInStream)
			throws ResourceException
	{
		ResourceManifest theResult = null;

		try
		{
			String theManifestTag = (String) inObjectInStream.readObject();

			if (!theManifestTag.equals(sManifestIdentifier))
			{
				throw new ResourceException("rsrc.msg0302");
			}

			theResult = (ResourceManifest) inObjectInStream.readObject();
		}
		catch (IOException ioe)
		{
			throw new ResourceException(ioe);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new ResourceException(cnfe);
		}

		return theResult;
	}


	public static final String getOSName()
	{
		// Under Cygwin this returns "Cygwin" rather than os.name, a name that wasCheckinOSPosix
		// counts as POSIX.
		if (PlatformUtil.isCygwin())
		{
			return "Cygwin";
		}
		return System.getProperty("os.name");
	}

	private void set(ResourceManifest inInflatedManifest) throws ResourceException
	{
		mCheckinOSName = inInflatedManifest.mCheckinOSName;
		// Replaces the constructor's table and re-adds each inflated entry through
		// addResourceEntry, which recomputes every key with makeHashIdx.
		mPathToResourceEntryHash = new HashMap();


		ResourceEntryIterator theIter = inInflatedManifest.getEntryIterator();
		while (theIter.hasNext())
		{
			ResourceEntry theInflatedResourceEntry = theIter.next();
			addResourceEntry(theInflatedResourceEntry);
		}
	}

	private void adopt(ZipFile inZipFile) throws ResourceException
	{
		// A manifest adopts at most one zip; a second call throws instead of replacing the open
		// file.
		if (mZipFile != null)
		{
			throw new ResourceException("rsrc.msg0318");
		}

		mZipFile = inZipFile;
	}


	public static ResourceManifest createVirtualManifest(ResourceID inResourceID,
														 ResourceEntry[] inResourceEntries)
	{

		// A virtual manifest has no zip and a null check-in name. Its zip map is empty, so
		// getInputStream fails for each entry with the missing-entry error.
		ResourceManifest theManifest = new ResourceManifest();

		for (int i = 0; i < inResourceEntries.length; i++)
		{
			theManifest.addResourceEntry(inResourceEntries[i]);
		}

		theManifest.setResourceID(inResourceID);

		return theManifest;
	}

	static ResourceManifest getFileManifest(Resource inResource,
											ResourceSubsysImpl inRsrcCtx, PushID inPushID, boolean inHonorDeleteLockMutex)
			throws ResourceException
	{
		// The lock is held only while the file is read. A failure to unlock is logged, not thrown,
		// and any read exception still propagates after the unlock.
		inRsrcCtx.lockResource(inResource, inPushID, inHonorDeleteLockMutex);

		File theFile = inResource.getInternalRepoFile(inRsrcCtx);

		ResourceManifest theManifest = null;
		try
		{
			theManifest = getFileManifest(theFile);
		}
		finally
		{
			try
			{
				inRsrcCtx.unlockResource(inResource);
			}
			catch (ResourceException rme)
			{
				if (Logger.isErrorEnabled(ResourceManifest.class.getName()))
					Logger.error(ROXMessageManager.messageAsString("rsrc.UNLOCK_FAILED", new Object[]{inResource}),
								 ResourceManifest.class.getName());
			}
		}

		theManifest.setResourceID(inResource.getResourceID());
		theManifest.setPushID(inPushID, inRsrcCtx);

		return theManifest;
	}


	/**
	 * Reads the manifest of the given resource file and keeps the file open
	 * for access to the entries' data.
	 */
	public static ResourceManifest getFileManifest(File inResourceFile) throws ResourceException
	{
		ResourceManifest theManifest = null;
		ZipFile theZipFile = null;

		try
		{
			// The first pass looks only for the stored manifest and stops at the first match; the
			// second pass maps the data entries.
			theZipFile = new ZipFile(inResourceFile);
			theManifest = new ResourceManifest();

			Enumeration theEntries = theZipFile.entries();

			boolean foundEncodedManifest = false;
			{
				while (theEntries.hasMoreElements())
				{
					ZipEntry theZipEntry = (ZipEntry) theEntries.nextElement();

					if (ZipArchive.isManifestEntry(theZipEntry))
					{
						// Recapture the object!
						ObjectInputStream theObjectInStream =
								ResourceFileUtils.getObjectInputStreamFromZipEntry(theZipFile, theZipEntry);

						try
						{
							ResourceManifest theInflatedManifest = fromObjectStream(theObjectInStream);

							theManifest.set(theInflatedManifest);
						}
						finally
						{
							// The object stream is closed even when inflation or the tag check
							// fails.
							theObjectInStream.close();
						}
						foundEncodedManifest = true;

						break;
					}
				} // while 
			}

			{
				theEntries = theZipFile.entries();

				while (theEntries.hasMoreElements())
				{
					ZipEntry theZipEntry = (ZipEntry) theEntries.nextElement();
					if (ZipArchive.isManifestEntry(theZipEntry))
					{
						continue;
					}

					ResourceEntry theResourceEntry = null;

					// With a stored manifest, zip entry names are converted to resource paths and
					// looked up in the inflated table.
					if (foundEncodedManifest)
					{
						String theEntryName = ZipPacker.entryName_ZipToRsrc(theZipEntry);
						theResourceEntry = theManifest.getEntry(theEntryName);
					}
					else
					{
						// Without a stored manifest, each zip entry becomes a new resource entry,
						// so the table mirrors the zip listing.
						theResourceEntry = new ResourceEntry(theZipEntry);
						theManifest.addResourceEntry(theResourceEntry);
					}

					theManifest.associateZipWithRelPath(theZipEntry, theResourceEntry);
				} // while 
			}

			// Ownership of the zip passes to the manifest; clearing the local keeps the finally
			// block from closing it. On any earlier failure the finally block closes the zip, and
			// an IOException is wrapped with the file name.
			theManifest.adopt(theZipFile);
			theZipFile = null;

			return theManifest;
		}
		catch (IOException ioe)
		{
			throw new ResourceException(
					"rsrc.msg0439", ioe, new Object[]{inResourceFile});
		}
		finally
		{
			try
			{
				if (theZipFile != null)
				{
					theZipFile.close();
				}

			}
			catch (IOException ioe)
			{
				if (Logger.isErrorEnabled(ResourceManifest.class.getName()))
					Logger.error(ROXMessageManager.messageAsString("rsrc.FILE_CLOSE_FAILED",
																   new Object[]{inResourceFile}),
								 ResourceManifest.class.getName());
			}
		}
	}

}

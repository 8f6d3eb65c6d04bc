package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.Resource;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public abstract class ResourceContentTransformer {

	private ResourceSubsystem   mCtx;
	private ResourceSubsysImpl  mSubsysImpl;

	////////////////////////////////////////////////////////////////////////////////
	// transformEntryStream
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Implement this method to define the data transformation which will
	 * be applied to all the files in the resource.
	 *
	 * @param iresourceEntry - the rsrcEntry describing the file in
	 * question.
	 *
	 * @param iunprocessedStream - the uncompressed stream of original entry data
	 *
	 * @param ioprocessedStream - the stream where the transformed data
	 * should go before being handed off for packing into a package.
	 * It is this data which when taken back to the server will result
	 * in a resource which unpacks exactly as the original
	 *
	 * @return true if a transformation was applied and data was written to 
	 * ioprocessedStream.  Otherwise, false should be returned and the
	 * transformed data will not be stored in the package.
	 */
	protected abstract boolean transformEntryStream(ResourceEntry iresourceEntry,
													InputStream iunprocessedStream,
													OutputStream ioprocessedStream)
		throws ResourceException, IOException;


	////////////////////////////////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////////////////////////////////
	public ResourceContentTransformer(ResourceSubsystem ictx) {
		mCtx = ictx;
		mSubsysImpl = mCtx.getImpl(Key.sKey) ;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Version_TmpFile_Pair
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * basic data structure to bind a version number with the newly
	 * generated file which should replace the original.
	 */
	static class Version_TmpFile_Pair {
		/**
		 * Both fields are required to be non-null, which the constructor enforces.
		 */
		public VersionNumber    mVersion;
		public File			   mTmpFile;
		public Version_TmpFile_Pair(VersionNumber iversion, File itmpFile) {
			if(iversion == null || itmpFile == null) {
				throw new NullPointerException();
			}
			
			mVersion    = iversion;
			mTmpFile = itmpFile;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// transform
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * apply the transformations implemented by a subclass of this object
	 * to the resource indicated.  The repo files of the affected versions
	 * are replaced by the transformed ones.
	 *
	 * @param iresourceID - The resource in question
	 *
	 * @param ionlyNonBackRefs - true indicates that only files which are
	 * not back references to other versions should be transformed.
	 *
	 * @param idifferentialMatches - if this is true, the next lower version of
	 * the resource is searched for entries matching the transformed data, which
	 * then become back references to that version.
	 */
	public void transform(final ResourceID iresourceID,
						  final boolean    ionlyNonBackRefs,
						  final boolean    idifferentialMatches)
		throws ResourceException
	{
		//  look up the version info of the resource being transformed
		final RsrcInfo theRsrcInfo;
		// RPC failures are reported to the caller as ResourceException.
		try {
			theRsrcInfo = mCtx.getRsrcInfo(iresourceID, null);
		}
		catch(RPCException e) { throw new ResourceException(e); }  

		// Null when differential matching is off. In that case transformed entries never get a
		// back ref to a lower version.
		final Resource thePrevResource;
		if(idifferentialMatches) 
			thePrevResource = 
				mSubsysImpl.getNextLowestVersion(theRsrcInfo.getResourceSpec(),
												 theRsrcInfo.getVersionNumber());
		else
			thePrevResource = null;
		
		
		// All manifest reads and packing happen inside this accessor, before any repo file moves.
		// The result is null when nothing changed.
		Version_TmpFile_Pair[] theFilesToSwap = (Version_TmpFile_Pair[])
			new ResourceAccessor(mCtx) {
				public Object innerAccess() throws ResourceException {
					//  this maps a relPath to a new digest
					HashMap theOriginalTransformedPathToDigestChanges = new HashMap();

					RsrcManifest theOrigManifest = getManifest(iresourceID, null);
					File theTmpNewResource  =
						packTransformedTmpFile(theOrigManifest,
											   theOriginalTransformedPathToDigestChanges,
											   thePrevResource,
											   ionlyNonBackRefs,
											   this); //depends on the resourceaccessor for previous files
		
					// No entry changed, so no version is replaced. Returning null skips the swap
					// phase entirely.
					if(theOriginalTransformedPathToDigestChanges.size() == 0) {
						//  this resource contained no files which could be processed
						//  don't bother creating a new version...
						ResourceFileUtils.deleteDirectory(theTmpNewResource);
						return null;
					}

					//  All the operations here which have the possibility of failing
					//  are done before anything in the repo really changes
					Vector theSwapsVec = new Vector();
					// The transformed version is always the first swap. Higher versions follow in
					// ascending order, so the swap list reads like 3, 4, 5.
					theSwapsVec.add(new Version_TmpFile_Pair(theRsrcInfo.getVersionNumber(),
															 theTmpNewResource));
					boolean gotAllSwapInfo = false;
					//  this maps a relPath which could be a back ref to an old relpath
					//  so that it becomes a back ref to this version instead
					HashMap theRelPathToVersionChanges = new HashMap();
					try {
						VersionNumber thePrevVersion = theRsrcInfo.getVersionNumber();
						Resource theNextVersion;
						// Higher versions are visited in ascending order until no changed paths or
						// redirects remain, or the top version is passed. Each version sees the
						// maps as left by the versions below it.
						while(theOriginalTransformedPathToDigestChanges.size() > 0 ||
							  theRelPathToVersionChanges.size() > 0) {
							theNextVersion = 
								mSubsysImpl.getNextHighestVersion(theRsrcInfo.getResourceSpec(),
																  thePrevVersion);
							//  this will occur when the thePrevVersion number is the
							//  top version of the resource
							if(theNextVersion == null) 
								break;

							// A null file means this version needed no change and keeps its repo
							// file.
							File theFile =
								packTransformedReferringFile(theNextVersion,
															 theOriginalTransformedPathToDigestChanges,
															 theRelPathToVersionChanges,
															 this);
							if(theFile != null)
								theSwapsVec.add(new Version_TmpFile_Pair(theNextVersion.getVersionNumber(),
																		 theFile));


							//  update previous version
							thePrevVersion = theNextVersion.getVersionNumber();
						}
						gotAllSwapInfo = true;
					}
					finally {
						//  if we didn't get all the information for replacing all the files
						//  out safely, then we got to clean up the tmp that we created to
						//  do the operations.  Later down below we will move and nuke this
						//  and other tmp files as well.
						if(!gotAllSwapInfo)  {
							// Every workspace gathered so far, including the transformed one, is
							// deleted when the walk over higher versions fails.
							while(theSwapsVec.size() > 0) {
								final Version_TmpFile_Pair thePair =
									(Version_TmpFile_Pair)theSwapsVec.remove(0);
								ResourceFileUtils.deleteDirectorySnuff(thePair.mTmpFile);
							}
						}
					}

					return (Version_TmpFile_Pair[])
						theSwapsVec.toArray(new Version_TmpFile_Pair[0]);
				}
			}.access();

		//  if we changed something then lets swap the files in
		if(theFilesToSwap != null) {
			boolean success = false;
			Vector theUnwinds = new Vector();
			try {
				for(int i=0; i<theFilesToSwap.length; ++i) {
					final Version_TmpFile_Pair thePair = theFilesToSwap[i];
				
					//  get this version's info
					Resource theResource = mSubsysImpl.getResource(theRsrcInfo.getResourceSpec(),
																   thePair.mVersion,
																   null);
					//  move the old away
					File theRepoFile  = theResource.getInternalRepoFile(mSubsysImpl);
					File theTmpFile   = null;
					try { theTmpFile   = File.createTempFile("SwappedOut_", null); }
					catch(IOException e) { throw new ResourceException(e); }
					// createTempFile only reserves a unique name. The empty file is removed so
					// moveData can put the repo file at that path.
					ResourceFileUtils.deleteDirectorySnuff(theTmpFile);
					ResourceFileUtils.moveData(theRepoFile, theTmpFile);
					// The unwind is recorded after the old repo file is moved out and before the
					// new one is moved in. A failure at any point can therefore restore every repo
					// file already moved out.
					theUnwinds.add(new FileSrcDst(theTmpFile, theRepoFile));
					
					// move the new in
					ResourceFileUtils.moveData(thePair.mTmpFile, theRepoFile);
				}
			}
			catch(Throwable e) {
				finalize(success, (FileSrcDst[])theUnwinds.toArray(new FileSrcDst[0]));
				for(int i=0; i<theFilesToSwap.length; ++i)
					ResourceFileUtils.deleteDirectorySnuff(theFilesToSwap[i].mTmpFile);
				throw e;
			}
			success = true;
			finalize(success, (FileSrcDst[])theUnwinds.toArray(new FileSrcDst[0]));
		}
	}

	/**
	 * On success, deletes the swapped-out repo files. On failure, moves them back in reverse order
	 * and logs manual recovery steps for any move that fails.
	 */
	private void finalize(boolean issuccess, 
						  FileSrcDst[] iunwinds) {
		final String kEOL = System.getProperty("line.separator");
		if(issuccess) {
			for(int i=0;i<iunwinds.length; ++i) {
				try {
					ResourceFileUtils.deleteDirectory(iunwinds[i].mSrc);
				}
				catch (Throwable t){
					if(Logger.isWarnEnabled(this)) 
						Logger.warn("Error while trying to delete scratch file: " +
									iunwinds[i].mSrc,
									this);
				}
			}
		}
		else {
			StringBuffer theErrMsgs = null;
			
			//  reverse order
			for(int i=iunwinds.length-1; i>=0; --i) {
				boolean didMove = false;
				try {
					// The destination may already hold the new data, so it is removed before the
					// old data is moved back.
					ResourceFileUtils.deleteDirectory(iunwinds[i].mDst);
					ResourceFileUtils.moveData(iunwinds[i].mSrc, iunwinds[i].mDst);
					didMove = true;
				}
				catch(ResourceException e) { }
				if(!didMove && Logger.isErrorEnabled(this)) {
					if(theErrMsgs == null) {
						theErrMsgs = new StringBuffer();
						theErrMsgs.append("---------------------------------------------------------------------- " + kEOL);
						theErrMsgs.append("To reconstruct the state of the repo prior to this failed transaction, " + kEOL);
						theErrMsgs.append("move each of the src files below to its corresponding listed destination: " + kEOL);
					}
					theErrMsgs.append(kEOL);
					theErrMsgs.append("\tSrc: " + iunwinds[i].mSrc + kEOL);
					theErrMsgs.append("\tDst: " + iunwinds[i].mDst + kEOL);
				}
			}
			if(theErrMsgs != null) {
				theErrMsgs.append("---------------------------------------------------------------------- " + kEOL);
				if(Logger.isErrorEnabled(this)) {
					Logger.error(theErrMsgs.toString(), this);
				}
			}
		}
	}
	
	/**
	 * mSrc is where a swapped-out repo file now sits, and mDst is its repo location.
	 */
	static class FileSrcDst {
		File mSrc;
		File mDst;
		FileSrcDst(File isrc, File idst) {
			mSrc = isrc;
			mDst = idst;
		}
	}



	////////////////////////////////////////////////////////////////////////////////
	// PackTransformedTmpFile
	////////////////////////////////////////////////////////////////////////////////
	private File packTransformedTmpFile(RsrcManifest iorigManifest,
										//out mapping relpath -> new digest
										HashMap ioRelPathToDigestChanges,
										Resource iprevResource, //may be null
										boolean ionlyNonBackRefs,
										ResourceAccessor iaccessor)
		throws ResourceException {

		// The map is cleared first, so afterwards it holds only paths whose data changed in this
		// call.
		ioRelPathToDigestChanges.clear();
		RsrcManifest thePrevManifest = null;
												
		if(iprevResource != null) {
			thePrevManifest = iaccessor.getManifest(iprevResource.getResourceID(), null);
		}
		SegIter theOrigIter = SegIter.makeIter(Key.sKey, iorigManifest);
		RsrcPacker theRsrcPacker = new RsrcPacker(null, iorigManifest.getTopLevelRsrcName());
		boolean didSucceed = false;
		try {
			//  for each of the files in this resource package up a new version and keep
			//  track of the digest values for all the files.
			while(theOrigIter.hasMoreSubfiles()) {
				SegEntry theSegEntry = theOrigIter.getNextSubfile();
				// Non-file entries, and back-ref entries when ionlyNonBackRefs is set, are copied
				// unchanged without running the transformation.
				if(!theSegEntry.getType().equals(SubnodeType.FILE) ||
				   (ionlyNonBackRefs &&
					theSegEntry.getBackRef() != null)) {
					//  not transformed, keep the entry as it is
					theRsrcPacker.packEntryCluster(theSegEntry.getRelPathWFwdSlashes(),
												   theSegEntry.getUncompressedFileSize(),
												   theSegEntry.getSizePerCompressionSetting(),
												   theSegEntry.getTime(),
												   theSegEntry.getType(),
												   theSegEntry.getPerms(),
												   theSegEntry.getLinkTarget(),
												   theSegEntry.getFileMd5PerCompressionSetting(),
												   theSegEntry.getCompression(),
												   theSegEntry.getBackRef());
					continue;
				}
				
				File theTmpCompressedData = null;
				// Null when the subclass reported no transformation for this entry.
				File theTmpStoredEntryData = null;
				InputStream theEntryStream = null;
				try {
					theTmpCompressedData 
						= ResourceFileUtils.createTempFile("CompressedTransformed_");
					theEntryStream = iorigManifest.getInputStream
						(theSegEntry.getRelPathWFwdSlashes());
					theTmpStoredEntryData =
						writeTransformedStreamToFile(theSegEntry, theEntryStream);
					boolean didChange = false;
					//  a null file means the transformation was not applied to this entry
					if(theTmpStoredEntryData != null) {
						byte[] theNewDigest = 
							MiscUtils.compressAndGetMD5(theTmpStoredEntryData, theTmpCompressedData);
						// An entry counts as changed only if either the MD5 or the uncompressed
						// size differs. Otherwise it falls through to the unchanged copy below.
						if(!(Arrays.equals(theSegEntry.getFileMd5PerCompressionSetting(),
										  theNewDigest) &&
							 theSegEntry.getUncompressedFileSize() == theTmpStoredEntryData.length())) {
							didChange = true;
							ioRelPathToDigestChanges.put(theSegEntry.getRelPathWFwdSlashes(),
														 theNewDigest);

							VersionNumber theNewBackRef = null;

							//  the new digest is different.  If we have a copy of the 
							//  previous manifest, see if we can use that one as the back reference
							if(iprevResource != null) {
								SegEntry thePrevEntry =
									thePrevManifest.
									getFirstClusterSegEntry(Key.sKey,
															theSegEntry.getRelPathWFwdSlashes());
								if(thePrevEntry != null &&
								   Arrays.equals(thePrevEntry.getFileMd5PerCompressionSetting(),
												 theNewDigest) &&
								   thePrevEntry.getUncompressedFileSize() == theTmpStoredEntryData.length()) {
									// Back references always point at the version that holds the
									// data itself. If the previous entry has its own data, the new
									// entry refers to the previous version. Otherwise it reuses
									// the previous entry's back ref. For example, when version 3
									// is transformed and version 2's entry back-refs version 1,
									// the new entry back-refs version 1.
									theNewBackRef = thePrevEntry.getBackRef() == null ?
										iprevResource.getVersionNumber() :
										thePrevEntry.getBackRef();
								}
							}
							// Sizes come from the transformed data: the uncompressed temp file and
							// its compressed copy. The entry is marked compressed because
							// compressAndGetMD5 produced that copy.
							theRsrcPacker.packEntryCluster(theSegEntry.getRelPathWFwdSlashes(),
														   theTmpStoredEntryData.length(),
														   theTmpCompressedData.length(),
														   theSegEntry.getTime(),
														   theSegEntry.getType(),
														   theSegEntry.getPerms(),
														   theSegEntry.getLinkTarget(),
														   theNewDigest, // !!! use my digest, not the entries!
														   true,
														   theNewBackRef);
							// Entries packed with a back ref carry no data of their own. Only
							// front line entries get the compressed stream.
							if(theNewBackRef == null) {
								try {
									theRsrcPacker.
										packThenCloseDataStream(new FileInputStream(theTmpCompressedData),
																theTmpCompressedData.length());
								}
								catch (FileNotFoundException e) { throw new ResourceException(e); }
							}
						}
					}
					if(!didChange) {
						//  just copy the data straight over
						theRsrcPacker.packEntryCluster(theSegEntry.getRelPathWFwdSlashes(),
													   theSegEntry.getUncompressedFileSize(),
													   theSegEntry.getSizePerCompressionSetting(),
													   theSegEntry.getTime(),
													   theSegEntry.getType(),
													   theSegEntry.getPerms(),
													   theSegEntry.getLinkTarget(),
													   theSegEntry.getFileMd5PerCompressionSetting(),
													   theSegEntry.getCompression(),
													   theSegEntry.getBackRef());
						// Only entries with their own data copy the raw cluster stream. Back-ref
						// entries stay metadata only.
						if(theSegEntry.getBackRef() == null)
							theRsrcPacker.
								packThenCloseDataStream(iorigManifest.getRawClusterStream(Key.sKey, theSegEntry.getRelPathWFwdSlashes()),
														theSegEntry.getSizePerCompressionSetting());
					}
				}
				finally { 
					// Both temp files are removed for every entry, whether packing succeeded or
					// not.
					if(theTmpStoredEntryData != null) 
						ResourceFileUtils.deleteDirectorySnuff(theTmpStoredEntryData); 
					if(theTmpCompressedData != null) 
						ResourceFileUtils.deleteDirectorySnuff(theTmpCompressedData); 
					if(theEntryStream != null) {
						try { theEntryStream.close(); }
						catch (IOException e) { }
					}
				}
			}//while
			didSucceed = true;
		}
		finally {
			// On failure the partial workspace is deleted, so the caller only ever gets a finished
			// package directory.
			if(didSucceed) theRsrcPacker.finish();
			else theRsrcPacker.deleteDir();
		}
		// The caller owns this directory and must move or delete it.
		return theRsrcPacker.getWorkspaceDir();
	}

	////////////////////////////////////////////////////////////////////////////////
	// packTransformedReferringFile
	//
	//  This makes sure that the correct versions of a file are listed as back
	//  references AND that the "front line" copies of files get set to the new
	//  version if appropriate
	////////////////////////////////////////////////////////////////////////////////
	/**
	 *
	 *
	 * @param iresource - the resource at hand
	 *
	 * @param ioOriginalTransformedPathToDigestChanges - map relPath to new digest.
	 * all of the removed files will be removed from the map
	 * immediately after they have been referred to.  This way if two
	 * back references refer to different top levels, they will each copy
	 * those top levels forward, then they will both point to the current
	 * version as a back reference
	 *
	 * @param ioRelPathToVersionChanges -- contains a mapping that says that
	 * relPath's "sourcecontainingrsrc" has changed to version.  For all back
	 * references for this version that point at this relPath should point to version.	 
	 */
	private File packTransformedReferringFile(Resource iresource,
											  HashMap ioOriginalTransformedPathToDigestChanges,
											  HashMap ioRelPathToVersionChanges, 
											  ResourceAccessor iaccessor)
		throws ResourceException
	{
		//  two pass system if a transformed file is found that is a front line copy.  If we need
		//  to copy forward the resource manifest and we get all the way through it without actually
		//  changing anything, then don't bother creating a new version.  In addition, until that
		//  decision is made don't touch the other structures on the disk that maintain versioning
		//  data for the actual repo
		RsrcManifest theOrigManifest = iaccessor.getManifest(iresource.getResourceID(), null);
		// First pass: decide whether any back-ref entry needs a new back ref. Nothing is packed
		// until this is known. A null return leaves this version out of the swap list.
		boolean needReformulation = false;
		SegEntry theEntry;		SegIter  theIter;
		for(theIter = SegIter.makeIter(Key.sKey, theOrigManifest);
			theIter.hasMoreSubfiles(); ) {
			theEntry = theIter.getNextSubfile();
			//  front lines are now done, so there is no need to look at these files
			if(theEntry.getBackRef() == null) {
				// This version has its own data for the path, so back refs in higher versions
				// cannot reach the transformed version through it. Both maps forget the path. This
				// runs for every front line entry even after needReformulation is already true.
				ioOriginalTransformedPathToDigestChanges.remove(theEntry.getRelPathWFwdSlashes());
				ioRelPathToVersionChanges.remove(theEntry.getRelPathWFwdSlashes());
			}
			else if(!needReformulation) {
				String theRelPath = theEntry.getRelPathWFwdSlashes();
				needReformulation = 
					ioOriginalTransformedPathToDigestChanges.get(theRelPath) != null ||
					ioRelPathToVersionChanges.get(theRelPath) != null;
			}
		}
		if(!needReformulation) return null;
		
		RsrcPacker theRsrcPacker = new RsrcPacker(null, theOrigManifest.getTopLevelRsrcName());
		theIter = SegIter.makeIter(Key.sKey, theOrigManifest);
		boolean didSucceed = false;
		try {
			while(theIter.hasMoreSubfiles()) {
				SegEntry theSegEntry = theIter.getNextSubfile();
				String theRelPath = theSegEntry.getRelPathWFwdSlashes();

				VersionNumber theBackRef = null;
				InputStream   theInputStream = null;			

				//  standard file that might need to have new data copied in/copied forward/or
				//  realtered to point to a different version
				if(!theSegEntry.getType().equals(SubnodeType.FILE)) {
					theBackRef = theSegEntry.getBackRef();
				}
				//  Front Line Copy?  Yup, it might need to be copied forward
				else if(theSegEntry.getBackRef() == null) {
					//  get what is here....
					theBackRef = theSegEntry.getBackRef();
					theInputStream = theOrigManifest.getRawClusterStream(Key.sKey, theRelPath);
				}
				//  Ok, this is a refering resource to a resource that is _currently_ at the top level
				//  of the resource.  Set the new data to be front line and set the backreferece
				//  to null
				else if(ioOriginalTransformedPathToDigestChanges.get(theRelPath) != null) {
					theBackRef = null;
					theInputStream = theOrigManifest.getRawClusterStream(Key.sKey, theRelPath);
					ioOriginalTransformedPathToDigestChanges.remove(theRelPath);
					ioRelPathToVersionChanges.put(theRelPath, iresource.getVersionNumber());
				}
				//  This refering file now needs to be pointed to somewhere else
				else if(ioRelPathToVersionChanges.get(theRelPath) != null) {
					theBackRef = (VersionNumber)ioRelPathToVersionChanges.get(theRelPath);
				}
				//  just let it be
				else {
					theBackRef = theSegEntry.getBackRef();
				}				
				//  ok let's copy this one forward...
				theRsrcPacker.packEntryCluster(theSegEntry.getRelPathWFwdSlashes(),
											   theSegEntry.getUncompressedFileSize(),
											   theSegEntry.getSizePerCompressionSetting(),
											   theSegEntry.getTime(),
											   theSegEntry.getType(),
											   theSegEntry.getPerms(),
											   theSegEntry.getLinkTarget(),
											   theSegEntry.getFileMd5PerCompressionSetting(),
											   theSegEntry.getCompression(),
											   theBackRef);
				theRsrcPacker.packThenCloseDataStream(theInputStream,
													  theSegEntry.getSizePerCompressionSetting());
			}
			didSucceed = true;
		}
		finally {
			if(didSucceed) theRsrcPacker.finish();
			else theRsrcPacker.deleteDirSnuff();
		}
		// The returned workspace replaces this version's repo file during the swap phase.
		return theRsrcPacker.getWorkspaceDir();
	}

	////////////////////////////////////////////////////////////////////////////////
	// writeTransformedStreamToFile
	////////////////////////////////////////////////////////////////////////////////
	private File writeTransformedStreamToFile(SegEntry itheSegEntry,
											  InputStream itheEntryInputStream)
		throws ResourceException
	{
		// Returns a temp file holding the transformed entry data, or null when the subclass
		// reported no transformation.
		File theTmpStoredEntryData = null;		
		try { theTmpStoredEntryData = File.createTempFile("tmpEntryData_", null); }
		catch (IOException e) { throw new ResourceException(e); }
		boolean succeeded = false;
		OutputStream theOutputStream = null; 
		boolean didTransform = false; //  did the transformation operation do anything?
		try {
			try {
				theOutputStream =
					new FileOutputStream(theTmpStoredEntryData);
			}
			catch (FileNotFoundException e)	{ throw new ResourceException(e); }
			
			boolean didSucceed = false;
			try {
				didTransform = 
					transformEntryStream(RsrcManifest.makeResourceEntry(itheSegEntry),
										 itheEntryInputStream,
										 theOutputStream);
				didSucceed = true;
			}
			catch (IOException e) {
				throw new ResourceException(e);
			}
			finally { 
				// A close failure is only rethrown when the transformation itself succeeded, so it
				// never hides the original exception.
				try { theOutputStream.close(); }
				catch (IOException e) { 
					if(didSucceed) throw new ResourceException(e);
				}
			} 
			succeeded = true;
		}
		finally {
			// The temp file is kept only when the transformation succeeded and reported a change.
			// The caller then owns it and deletes it.
			if(!succeeded || !didTransform) {
				//  moving on....
				ResourceFileUtils.deleteDirectorySnuff(theTmpStoredEntryData); 
			}
		}
		return didTransform ? theTmpStoredEntryData : null;		
	}
	
}//ResourceContentTransformer

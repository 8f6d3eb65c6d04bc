/*
 * Streams one resource's files to a remote receiver over a MultiSendPipe on its own thread. run
 * sends every entry in the metadata segment directory, then the data segment directory unless only
 * the virtual copy is wanted, then the meta-metadata file, and then finishes the pipe. A
 * ResourceException is reported through finishErr instead, and the pipe is closed in every case.
 * Each file goes as its relative path followed by its stream, and the thread waits on a per-file
 * semaphore until the pipe closes that stream before it moves on.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.multipipe.MultiSendPipe;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.util.Semaphore;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thread that sends all the files of a resource through the send pipe.
 */
class PushSendThread extends SafeThread
{
	/**
	 * Absolute root with forward slashes and a trailing '/', used both to build the segment paths
	 * and as the prefix stripped from each file.
	 */
	private final String rootPathWTrailingSeparator;
	private final boolean inSendVirtual;
	private final MultiSendPipe theSendPipe;
	private final ResourceID inResourceID;
	private final PushSendTask closure;

	PushSendThread(PushSendTask closure, String rootPathWTrailingSeparator,
			boolean inSendVirtual, MultiSendPipe theSendPipe, ResourceID inResourceID)
			throws ResourceException {
		super();
		this.closure = closure;
		this.rootPathWTrailingSeparator = rootPathWTrailingSeparator;
		this.inSendVirtual = inSendVirtual;
		this.theSendPipe = theSendPipe;
		this.inResourceID = inResourceID;
	}

	public void run()
	{
		try {
			// send all subfiles and metamef
			File theMetaDataDir =
				new File(RsrcManifest.getSegMetaDataDirString(Key.sKey,
															  rootPathWTrailingSeparator));
			sendFilesInDir(theMetaDataDir);
			if ( ! inSendVirtual) {
				File theDataDir =
					new File(RsrcManifest.getSegDataDirString(Key.sKey,
															  rootPathWTrailingSeparator));
				sendFilesInDir(theDataDir);
			}
			sendOneFile(RsrcManifest.getMetaMetaDataLoc(Key.sKey,
														rootPathWTrailingSeparator));
			theSendPipe.finish();
		} catch (ResourceException e) {
			try {
				// Failures from finishErr are only logged, since the finally block still closes
				// the pipe.
				theSendPipe.finishErr(e);
			} catch (ResourceException ignore) {
				if (Logger.isErrorEnabled(this)) {
					Logger.error("Error from finishErr for resource " +
								 inResourceID, this);
				}
			}
		} finally {
			try {
				theSendPipe.close();
			} catch (ResourceException ignore) {
				if (Logger.isErrorEnabled(this)) {
					Logger.error("Unable to close SendPipe for resource " +
								 inResourceID, this);
				}
			}
		}
	}

	/**
	 * Send all the files within the stated directory.
	 */
	private void sendFilesInDir(File inDir)
		throws ResourceException
	{
		File[] theSubfiles = inDir.listFiles();
				
		// listFiles returns null when the directory is missing or unreadable, so an absent segment
		// directory sends nothing instead of failing.
		if (theSubfiles == null) {
			return;
		}

		for (int i = 0; i < theSubfiles.length; i++) {
			sendOneFile(theSubfiles[i]);
		}
	}
			
	/**
	 * Send a single file.
	 */
	private void sendOneFile(File inFile)
		throws ResourceException
	{
		// Backslashes become slashes so that Windows paths match the prefix; a file outside the
		// root goes to throwUPE.
		String theFullPath = inFile.getAbsolutePath().replace('\\', '/');

		if ( ! theFullPath.startsWith(rootPathWTrailingSeparator)) {
			MiscUtils.throwUPE(5072142L);
		}

		String theRelPath =
			theFullPath.substring(rootPathWTrailingSeparator.length());

		// The relative path is added to the pipe ahead of the stream it names.
		theSendPipe.addObject(theRelPath);

		Semaphore theSempahore = new Semaphore();
				
		InputStream theInputStream = null;
		try {
			theInputStream =
				new PushSendFileStream(this, inFile, theSempahore);
		} catch (FileNotFoundException e) {
			throw new ResourceException(e);
		}

		try {
			theSendPipe.addStream(theInputStream, inFile.length());
		} catch (ResourceException e) {
			// If the pipe rejects the stream, the stream is closed here before the rethrow, and
			// that close also releases the semaphore.
			try {
				theInputStream.close();
			} catch (IOException ignore) {
			}
			throw e;
		}

		// wait until the pipe has closed the stream
		try {
			// Blocks until PushSendFileStream.close calls V, so only one file stream is open at a
			// time; an interruption becomes a ResourceException that run reports through
			// finishErr.
			theSempahore.P();
		} catch (InterruptedException e) {
			throw new ResourceException(e);
		}
	}
}

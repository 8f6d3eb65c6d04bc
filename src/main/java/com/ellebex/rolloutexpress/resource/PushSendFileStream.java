/*
 * Wraps a file input stream so that closing it also releases a semaphore, which PushSendThread
 * waits on before it sends the next file.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.util.Semaphore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * File stream that signals the semaphore once it has been closed.
 */
class PushSendFileStream extends FileInputStream
{
	private final Semaphore theSempahore;
	private final PushSendThread sendThread;

	PushSendFileStream(PushSendThread sendThread, File file, Semaphore theSempahore)
			throws FileNotFoundException {
		super(file);
		this.sendThread = sendThread;
		this.theSempahore = theSempahore;
	}

	public void close() throws IOException
	{
		super.close();
		// The release follows the close, so a waiter resumes only after the file is closed; if the
		// close throws, V is skipped.
		theSempahore.V();
	}
}

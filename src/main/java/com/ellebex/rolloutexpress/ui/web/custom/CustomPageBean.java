package com.ellebex.rolloutexpress.ui.web.custom;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ServletBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Loads in the appropriate custom page.
 ***/
public class CustomPageBean extends ServletBean
{
	/**
	 * This is the title of the page (that is, the text displayed in the browser
	 * window's title bar).
	 ***/
	private String mTitle = "";

	/**
	 * This is the HTML that's displayed on the page.
	 ***/
	private String mContents = "";

	/**
	 * Accessor.
	 ***/
	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * Accessor.
	 ***/
	public String getContents()
	{
		return mContents;
	}

	/**
	 * Mutator.
	 ***/
	public void setTitle( String inTitle )
	{
		mTitle = inTitle;
	}


	/**
	 * Fetches the HTML file for this page.
	 * <p>
	 * This will set the mContents string to the contents of this file (i.e.,
	 * mContents will eventually contain a lot of html text).  Files outside
	 * <i>inPath</i> yield empty contents; a EllebexException is thrown if the
	 * file can't be read.
	 *
	 ***/
	public void fetchFile(String inPath, String inName) throws EllebexException
	{
		FileReader     reader = null;
		BufferedReader readerBuf;
		StringBuffer   sb;
		char []        buf;
		// The buffer size only sets the read chunk; it does not limit the file size.
		int BUFFER_SIZE = 64000;
		int            read_len;

		try
		{
			// Canonical paths resolve "..", so the check sees the real location. For example, base
			// "/tasks" with name "../etc/x" gives "/etc/x", which lacks the "/tasks/" prefix and
			// yields empty contents without an error.
			String base = new File(inPath).getCanonicalPath();
			String target = new File(inPath + File.separator + inName).getCanonicalPath();
			if ((!target.startsWith(base + File.separator)))
			{
				mContents = "";
				return;
			}

			reader = new FileReader(inPath + File.separator + inName);
		}
		catch (FileNotFoundException e)
		{
			throw new EllebexException(e);
		}
		catch (IOException e)
		{
			throw new EllebexException(e);
		}

		// read stuff in using a character buffer.

		readerBuf        = new BufferedReader(reader);
		sb               = new StringBuffer();
		buf              = new char [BUFFER_SIZE];
		read_len         = 0;

		// The loop ends when read returns -1; a zero-length read appends nothing.
		while (read_len != -1)
		{
			try
			{
				read_len = readerBuf.read(buf,0,BUFFER_SIZE);
			}
			catch (java.io.IOException ioe)
			{
				// The reader is closed before rethrowing. mContents keeps its earlier value on
				// this failure.
				closeBufferedReader(readerBuf);
				throw new EllebexException(ioe);
			}

			if ( read_len >= 0)
			{
				sb.append(buf, 0, read_len);
			}
		}

		mContents = sb.toString();

		closeBufferedReader(readerBuf);
	}

	/**
	 * closes a BufferedReader and ignores any potential IOExceptions because they aren't important.
	 * @param inBufferedReader
	 */
	private void closeBufferedReader(BufferedReader inBufferedReader)
	{
		try
		{
			inBufferedReader.close();
		}
		catch (java.io.IOException ioe) {;}
	}

}

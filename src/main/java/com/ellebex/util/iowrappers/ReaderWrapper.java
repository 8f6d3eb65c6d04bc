/*
 * Wraps a Reader with a flag that marks it as reading standard input. The name constructor reads
 * STDIN through a UnicodeInputStreamReader over System.in and opens any other name with
 * UnicodeFileReader. close() closes only non-standard readers, so System.in stays usable, and
 * nulls the reader so repeated calls do nothing.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.unicode.UnicodeFileReader;
import com.ellebex.util.unicode.UnicodeInputStreamReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;

public class ReaderWrapper implements Closable, Names
{
    private Reader mReader;
    private boolean mStandard;

    public
    ReaderWrapper(String name)
        throws FileNotFoundException, IOException
    {
        if (STDIN.equals(name))
        {
            mReader = new UnicodeInputStreamReader(System.in);
            mStandard = true;
        }
        else
        {
            init(new File(name));
        }
    }

    public
    ReaderWrapper(File file)
        throws FileNotFoundException
    {
        init(file);
    }

    public
    ReaderWrapper(Reader reader, boolean standard)
    {
        // Callers pass standard as true for readers this wrapper must not close.
        mReader = reader;
        mStandard = standard;
    }

    public
    ReaderWrapper(Reader reader)
    {
        this(reader, false);
    }

    private
    void
    init(File file)
        throws FileNotFoundException
    {
        mStandard = false;
        mReader = new UnicodeFileReader(file);
    }

    public
    Reader
    getReader()
    {
        return(mReader);
    }

    public
    boolean
    getStandard()
    {
        return(mStandard);
    }

    public synchronized
    void
    close()
        throws IOException
    {
        if (mReader == null)
        {
            return;
        }

        if (!getStandard())
        {
            mReader.close();
        }

        mReader = null;
    }
}

/*
 * Wraps an OutputStream with a flag that marks it as standard. The name constructor maps STDOUT to
 * System.out and STDERR to System.err. A name starting with APPEND_PREFIX opens the rest of the
 * name for appending, and any other name opens a file that is truncated. close() only flushes
 * standard streams, so the process can keep writing to them, and closes file streams.
 */
package com.ellebex.util.iowrappers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWrapper implements Closable, Names
{
    private OutputStream mStream;
    private boolean mStandard;

    public
    OutputStreamWrapper(String name)
        throws FileNotFoundException
    {
        if (STDOUT.equals(name))
        {
            mStream = System.out;
            mStandard = true;
        }
        else if (STDERR.equals(name))
        {
            mStream = System.err;
            mStandard = true;
        }
        else
        {
            mStandard = false;

            // Example: "+log.txt" opens log.txt and writes after its existing content.
            if (name.startsWith(APPEND_PREFIX))
            {
                mStream = new FileOutputStream(name.substring(APPEND_PREFIX.length()),
                                               true);
            }
            else
            {
                init(new File(name));
            }
        }
    }

    public
    OutputStreamWrapper(File file)
        throws FileNotFoundException
    {
        init(file);
    }

    public
    OutputStreamWrapper(OutputStream stream, boolean standard)
    {
        mStream = stream;
        mStandard = standard;
    }

    public
    OutputStreamWrapper(OutputStream stream)
    {
        this(stream, false);
    }

    private
    void
    init(File file)
        throws FileNotFoundException
    {
        mStandard = false;
        mStream = new FileOutputStream(file);
    }

    public
    OutputStream
    getStream()
    {
        return(mStream);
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
        if (mStream == null)
        {
            return;
        }

        if (getStandard())
        {
            mStream.flush();
        }
        else
        {
            mStream.close();
        }

        // Nulling marks the wrapper closed, so later close() calls return early.
        mStream = null;
    }
}

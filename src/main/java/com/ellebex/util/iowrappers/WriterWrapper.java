/*
 * Writer counterpart of OutputStreamWrapper. The name constructor maps STDOUT and STDERR to
 * OutputStreamWriters over System.out and System.err. A name starting with APPEND_PREFIX gives a
 * FileWriter appending to the rest of the name, and any other name gives a FileWriter that
 * replaces the file. close() flushes standard writers without closing them, so the console streams
 * stay open, and closes file writers.
 */
package com.ellebex.util.iowrappers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WriterWrapper implements Closable, Names
{
    private Writer mWriter;
    private boolean mStandard;

    public
    WriterWrapper(String name)
        throws IOException
    {
        if (STDOUT.equals(name))
        {
            // Uses the platform default charset, as the FileWriters below do.
            mWriter = new OutputStreamWriter(System.out);
            mStandard = true;
        }
        else if (STDERR.equals(name))
        {
            mWriter = new OutputStreamWriter(System.err);
            mStandard = true;
        }
        else
        {
            mStandard = false;

            if (name.startsWith(APPEND_PREFIX))
            {
                mWriter = new FileWriter(name.substring(APPEND_PREFIX.length()), true);
            }
            else
            {
                init(new File(name));
            }
        }
    }

    public
    WriterWrapper(File file)
        throws IOException
    {
        init(file);
    }

    public
    WriterWrapper(Writer writer, boolean standard)
    {
        mWriter = writer;
        mStandard = standard;
    }

    public
    WriterWrapper(Writer writer)
    {
        this(writer, false);
    }

    private
    void
    init(File file)
        throws IOException
    {
        mStandard = false;
        mWriter = new FileWriter(file);
    }

    public
    Writer
    getWriter()
    {
        return(mWriter);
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
        if (mWriter == null)
        {
            return;
        }

        if (getStandard())
        {
            // The OutputStreamWriter buffers characters, so without this flush pending output
            // would never reach the console.
            mWriter.flush();
        }
        else
        {
            mWriter.close();
        }

        mWriter = null;
    }
}

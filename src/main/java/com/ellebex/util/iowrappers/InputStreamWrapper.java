/*
 * Wraps an InputStream with a flag that marks it as standard. close() then closes file streams but
 * leaves System.in, or any stream marked standard, open. The name constructor maps the STDIN name
 * to System.in and opens any other name as a file.
 */
package com.ellebex.util.iowrappers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWrapper implements Closable, Names
{
    private InputStream mStream;
    /**
     * True for streams that must stay open when this wrapper closes.
     */
    private boolean mStandard;

    public
    InputStreamWrapper(String name)
        throws FileNotFoundException
    {
        if (STDIN.equals(name))
        {
            mStream = System.in;
            mStandard = true;
        }
        else
        {
            init(new File(name));
        }
    }

    public
    InputStreamWrapper(File file)
        throws FileNotFoundException
    {
        init(file);
    }

    public
    InputStreamWrapper(InputStream stream, boolean standard)
    {
        mStream = stream;
        mStandard = standard;
    }

    public
    InputStreamWrapper(InputStream stream)
    {
        this(stream, false);
    }

    private
    void
    init(File file)
        throws FileNotFoundException
    {
        mStandard = false;
        mStream = new FileInputStream(file);
    }

    public
    InputStream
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
        // A nulled stream marks the wrapper closed, so repeat calls do nothing.
        if (mStream == null)
        {
            return;
        }

        if (!getStandard())
        {
            mStream.close();
        }

        mStream = null;
    }
}

package com.ellebex.rolloutexpress.ui.web;

import java.io.File;

/**
 * An uploaded file of a multipart/form-data request: the temporary file its content was saved to
 * and the file name the client sent.
 */
public class FileInfo
{
    private File mLocalFile;
    private String mClientFileName;

    public FileInfo(File inLocalFile, String inClientFileName)
    {
        mLocalFile = inLocalFile;
        mClientFileName = inClientFileName;
    }

    public File getLocalFile()
    {
        return mLocalFile;
    }

    public String getClientFileName()
    {
        return mClientFileName;
    }
}

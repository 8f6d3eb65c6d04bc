/*
 * Visits a file tree depth first, calling processFileOrDir on each node before its children,
 * between the begin and finish hooks; finish runs even when the walk throws. Each node gets a
 * relative path that starts with the root's own name and ends with the platform separator for
 * directories. Children come in listFiles order, not sorted, and a symlink anywhere stops the walk
 * with an exception.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class HierarchyTraverser 
{
    private File mHierarchyRoot;
    
    public abstract void processFileOrDir(File inDirOrFile, String inRelPath)
        throws ResourceException;

    public void begin() throws IOException, ResourceException {}
    
    public void finish() throws IOException, ResourceException {}
    
    public HierarchyTraverser(File inHierarchyRoot)
    {
        mHierarchyRoot = inHierarchyRoot.getAbsoluteFile();
    }
    
    public File getHierarchyRoot()
    {
        return mHierarchyRoot;
    }
    
    public static String getRootName(File inRoot)
    {
        return inRoot.getName();
    }
    
    public void traverse() 
        throws FileNotFoundException, IOException, ResourceException
    {
        begin();
        try
        {
            // Example with '/' as separator: root /tmp/pkg, a directory, starts as "pkg/", and its
            // file a.txt gets "pkg/a.txt".
            traverse(mHierarchyRoot,
                     getRootName(mHierarchyRoot) + 
                     (mHierarchyRoot.isDirectory() ? File.separator : ""));
        }
        finally
        {
            finish();
        }
    }
    
    private void traverse(File inDirOrFile,
                          String inRelPath)
        throws FileNotFoundException, IOException, ResourceException
    {
        // you have to make sure you don't use this to traverse resources
        // with symlinks! otherwise, you'll have to deal w/ loops
        if (ResourceFileUtils.getSubnodeType(inDirOrFile).equals(SubnodeType.SYMLINK))
        {
            throw new ResourceException("rsrc.msg0457",
                                        new Object[] { inDirOrFile });
        }
        
        processFileOrDir(inDirOrFile, inRelPath);
        
        if (inDirOrFile.isDirectory())
        {
            File[] theFiles = inDirOrFile.listFiles();
            
            // listFiles gives null when the directory cannot be listed; its children are then
            // skipped without an error.
            if (theFiles != null)
            {
                for (int i=0; i<theFiles.length; i++)
                {
                    File theSubFile = theFiles[i];
                    traverse(theSubFile, 
                             inRelPath + theSubFile.getName() +
                             (theSubFile.isDirectory() ? File.separator : ""));
                }
            }
        }
    }
}

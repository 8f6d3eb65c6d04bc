package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements a dictionary iterator.  A dictionary iterator executes
 * the operations specified by subclasses on all of the file-system
 * nodes under a top-level file, and does so in a guaranteed order.
 * A directory and its entries are sorted together according to
 * {@link RsrcManifest#compare(String,String)}, and subdirectories
 * are processed depth-first as they are reached in that order.
 * Directory paths are given a trailing '/' before being sorted.
 */
public abstract class DictionaryIter
{
    private boolean       mResolveLinks;
    
    private File           mTopLevelFile;
    private String         mTopLevelPath;
    private SubnodeType    mTopLevelSubnodeType;
    
    public abstract void process(String       inRelPath, 
                                 File         inFile, 
                                 SubnodeType  inSubnodeType)
        throws ResourceException;
    
    public DictionaryIter(File    inTopLevel, 
                          String  inRootPath, 
                          boolean inResolveLinks)
    {
        mResolveLinks = inResolveLinks;
        
        mTopLevelFile = inTopLevel;
        // The type is taken before the path is normalized, because it decides whether the
        // top-level path gets a trailing '/'.
        mTopLevelSubnodeType = getSubnodeType(mTopLevelFile);
        
        mTopLevelPath = (inRootPath == null) ? "" : inRootPath;
        
        mTopLevelPath = mTopLevelPath.replace('\\', '/');
        
        // Strips every trailing separator, then gives a directory exactly one. For example,
        // "root//" for a directory becomes "root/".
        while (ResourceStringUtils.endsInSeparator(mTopLevelPath))
        {
            mTopLevelPath = 
                mTopLevelPath.substring(0, mTopLevelPath.length()-1);
        }
        
        if (SubnodeType.DIRECTORY.equals(mTopLevelSubnodeType))
        {
            mTopLevelPath += "/";
        }
    }
    
    public void exec() throws ResourceException
    {
        processNodes(mTopLevelFile, mTopLevelPath, mTopLevelSubnodeType);
    }
    
    private SubnodeType getSubnodeType(File inFile)
    {
        // With links unresolved, a link is reported as SYMLINK even when it points at a directory,
        // so it is never descended into.
        if (!mResolveLinks)
        {
            String theLinkTarget = 
                ResourceFileUtils.getLinkTarget(inFile);
            
            if (theLinkTarget != null)
                return SubnodeType.SYMLINK;
        }
        
        if (!inFile.exists())
            return null;
        
        if (inFile.isDirectory())
            return SubnodeType.DIRECTORY;
        
        if (inFile.isFile())
            return SubnodeType.FILE;
        
        // Missing nodes and nodes that are neither file nor directory have no type. An existing
        // one of the latter kind reaches process with a null type.
        return null;
        
    }
    
    private void processNodes(File inFile, String inRelPath, SubnodeType inSubnodeType)
        throws ResourceException
    {
        if (inRelPath.indexOf('\\') != -1)
        {
            // the relative pathnames passed in here should have
            // ever only forward slash separators
            MiscUtils.throwUPE(1340486);
        }
        
        // if symlink, then process it as a file
        if (SubnodeType.SYMLINK.equals(inSubnodeType))
        {
            // Handled before the exists check, because exists follows the link and would skip a
            // dangling link.
            process(inRelPath, inFile, SubnodeType.SYMLINK);
            return;
        }
        
        // nothing to do for nodes that no longer exist
        if (!inFile.exists())
        {
            // A node listed earlier may have been removed since, for example when process deleted
            // an enclosing directory.
            return;
        }
        
        if (SubnodeType.DIRECTORY.equals(inSubnodeType))
        {
            if (!inRelPath.endsWith("/"))
            {
                // Directory paths must end in '/' so they sort consistently against their entries.
                MiscUtils.throwUPE(1340487);
            }
            
            // map the relative path of the directory and of each of
            // its entries to its file, sorted by relative path
            TreeMap theTreeMap = new TreeMap(new Comparator() 
            { 
                public int compare(Object inA, Object inB)
                {
                    return RsrcManifest.compare((String)inA, (String)inB);
                }
            });
            
            // the directory itself is sorted together with its entries
            theTreeMap.put(inRelPath, inFile);
            
            // listFiles gives null on an I/O error. Only the directory itself is then processed.
            File[] theSubFiles = inFile.listFiles();
            if (theSubFiles != null)
            {
                for (int i=0; i<theSubFiles.length; i++)
                {
                    File theSubFile = theSubFiles[i];
                    
                    // you have to check whether sub-things are dirs,
                    // because you need to put '/'s at the end of sub-
                    // entries when going through them alphabetically,
                    // since they'll be compared alphabetically to each 
                    // other
                    SubnodeType theSubnodeType = getSubnodeType(theSubFile);
                    
                    String theRelPath = 
                        inRelPath + theSubFile.getName();
                    
                    if (SubnodeType.DIRECTORY.equals(theSubnodeType))
                    {
                        theRelPath += "/";
                    }
                    
                    theTreeMap.put(theRelPath, theSubFile);
                }
            }
            
            Iterator theIter = theTreeMap.entrySet().iterator();
            while (theIter.hasNext())
            {
                Map.Entry theEntry = (Map.Entry)theIter.next();
                
                String theKey = (String) theEntry.getKey();
                File theFile = (File) theEntry.getValue();
                
                // if this is the top-level, process it
                if (theKey.equals(inRelPath))
                {
                    process(inRelPath, inFile, inSubnodeType);
                }
                // otherwise, call as if processNodes were the top-level
                else
                {
                    // The type is taken again because the node may have changed since it was
                    // listed.
                    processNodes(theFile, theKey, getSubnodeType(theFile));
                }
            }
        }
        else
        {
            process(inRelPath, inFile, inSubnodeType);
        }
    }
}

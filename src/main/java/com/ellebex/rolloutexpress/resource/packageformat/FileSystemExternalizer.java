/*
 * Carries out Externalizer's node operations directly on the local file system through
 * java.io.File and ResourceFileUtils. Existence, kind and size checks all derive from
 * ResourceFileUtils.getSubnodeType. Directories are made with mkdirs and then verified, files are
 * written from the entry's stream, and removal of any node kind goes through deleteDirectory.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.diffdeploy.DeployLogger;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;

import java.io.File;
import java.io.InputStream;

public class FileSystemExternalizer
    extends Externalizer
{
    public FileSystemExternalizer(ResourceID   inResourceID,
                                  PushID       inPushID,
                                  ResourceSubsysImpl inRsrcSysCtx,
                                  DeployMode   inRsrcDeployMode,
                                  File         inDstLocation,
                                  VersionNumber inPrevVersion,
                                  DeployLogger inDeployLogger)
        throws ResourceException
    {
        super(inResourceID, inPushID, inRsrcSysCtx, inDstLocation, inRsrcDeployMode,
                inPrevVersion, inDeployLogger);
    }

    public boolean nodeIsExistingFile(File inNode) 
        throws ResourceException
    {
        return SubnodeType.FILE.equals(ResourceFileUtils.getSubnodeType(inNode));
    }
    
    public boolean nodeIsExistingDir(File inNode) 
        throws ResourceException
    {
        return SubnodeType.DIRECTORY.equals(ResourceFileUtils.getSubnodeType(inNode));
    }
    
    public SubnodeType getNodeType(File inNode)
        throws ResourceException
    {
        return ResourceFileUtils.getSubnodeType(inNode);
    }

    /**
     * Anything that is not a plain file, a symlink included, reports size 0 instead of a length
     * from File.
     */
    public long getNodeSize(File inNode) 
        throws ResourceException
    {
        SubnodeType theType = getNodeType(inNode);
        
        if (!SubnodeType.FILE.equals(theType))
        {
            return 0;
        }
        
        return inNode.length();
    }
    
    /**
     * Anything that is not a directory gives null, not an empty array.
     */
    public String[] listFileNames(File inDir)
        throws ResourceException
    {
        if (!nodeIsExistingDir(inDir))
        {
            return null;
        }
        
        return inDir.list();
    }

    /**
     * deleteDirectory is used for every node kind, files and links as well as directories.
     */
    public void removeNode(File inNode)
        throws ResourceException
    {
        ResourceFileUtils.deleteDirectory(inNode);
    }

    public void createLink(File   inLinkFile, 
                           String inLinkTarget, 
                           long   inTime)
        throws ResourceException
    {
        ResourceFileUtils.createLink(inLinkFile, inLinkTarget);
        
        // the time is not applied to symlinks
    }
    
    public boolean doesRealContent()
    {
        return true;
    }
    
    /**
     * An existing non-directory at the path is an error, so Externalizer's makeDirs stops instead
     * of treating a file as a usable parent directory.
     */
    public boolean pathExists(File inPath)
        throws ResourceException
    {
        boolean doesPathExist = inPath.exists();
        
        if (doesPathExist && !inPath.isDirectory())
        {
            throw new ResourceException("rsrc.msg0243", new Object[]{inPath});
        }
        
        return doesPathExist;
    }
    
    /**
     * The result of mkdirs is not used; success is judged by a directory being present afterwards,
     * so a directory that already existed also passes.
     */
    public void createPath(File inPath)
        throws ResourceIOException
    {
        inPath.mkdirs();
        
        if (!inPath.exists() ||
            !inPath.isDirectory())
        {
            throw new ResourceIOException("rsrc.msg0341", new Object[]{inPath.getAbsolutePath()});
        }
    }
    
    public void createFile(File         inSubFile, 
                           long         inSize, 
                           long         inTime, 
                           InputStream  inInputStream)
        throws ResourceException
    {
        ResourceFileUtils.writeStreamToFile(inSubFile, inTime, inInputStream);
    }

}

/*
 * Routes the file operations an Externalizer needs through a memix SessionCommand, using static
 * ResourceMemixUtils helpers, so path checks, listing, removal and node creation act on the
 * session instead of local disk. Created files and links carry only type, size and time: the input
 * stream and link target are not passed on, which is why doesRealContent reports false. The
 * session is fixed at construction and shared by every method.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSubsysImpl;
import com.ellebex.rolloutexpress.resource.diffdeploy.DeployLogger;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.util.ResourceMemixUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.util.memix.commands.SessionCommand;

import java.io.File;
import java.io.InputStream;

/**
 * Externalizer implementation for nodes accessed via a memix
 * SessionCommand; no real file content is written.
 */
public class MemixExternalizer extends Externalizer {
	private SessionCommand mMemixSession;
	
	public MemixExternalizer(ResourceID inResourceID,PushID inPushID,
							 ResourceSubsysImpl inRsrcSysCtx,DeployMode inDeployMode,
							 File inDstLocation,SessionCommand inMemixSession,DeployLogger inDeployLogger)
	throws ResourceException {
		// The superclass takes destination before deploy mode, the reverse of this constructor's
		// order, and gets null in its sixth argument.
		super(inResourceID,inPushID,inRsrcSysCtx,inDstLocation,inDeployMode,null,inDeployLogger);
		mMemixSession = inMemixSession;
	}
	
	public boolean doesRealContent() {
		return false;
	}
	
	public void createPath(File inPath)
	throws ResourceIOException {
		ResourceMemixUtils.ensureDirExists(mMemixSession,inPath);
	}
	
	public boolean pathExists(File inPath)
	throws ResourceException {
		boolean doesPathExist = ResourceMemixUtils.nodeExists(mMemixSession,inPath);
		// An existing node that is not an accessible directory throws instead of returning true,
		// so true means an accessible directory and false means nothing is there.
		if (doesPathExist && !ResourceMemixUtils.isAccessibleDirectory(mMemixSession,inPath)) {
			throw new ResourceException("rsrc.msg0244",new Object[]{inPath});
		}
		
		return doesPathExist;
	}
	
	public boolean nodeIsExistingFile(File inNode)
	throws ResourceException {
		// Calling equals on the constant means a null type from getSubnodeType yields false
		// instead of a NullPointerException.
		return SubnodeType.FILE.equals(ResourceMemixUtils.getSubnodeType(mMemixSession,inNode));
	}
	
	public SubnodeType getNodeType(File inNode)
	throws ResourceException {
		return ResourceMemixUtils.getSubnodeType(mMemixSession,inNode);
	}
	
	public long getNodeSize(File inNode)
	throws ResourceException {
		return ResourceMemixUtils.getNodeSize(mMemixSession,inNode);
	}
	
	public boolean nodeIsExistingDir(File inNode)
	throws ResourceException {
		return SubnodeType.DIRECTORY.equals(ResourceMemixUtils.getSubnodeType(mMemixSession,inNode));
	}
	
	public String[] listFileNames(File inDir)
	throws ResourceException {
		// A missing path or a non-directory gives null, not an empty array, so callers must check
		// for null.
		if (!nodeIsExistingDir(inDir)) {
			return null;
		}
		
		return ResourceMemixUtils.listFiles(mMemixSession,inDir);
	}
	
	public void removeNode(File inNode)
	throws ResourceException {
		ResourceMemixUtils.removeNode(mMemixSession,inNode);
	}
	
	public void createLink(File inLinkFile,String inLinkTarget,long inTime)
	throws ResourceException {
		// The symlink is recorded with size 0 and the given time; inLinkTarget is not used.
		ResourceMemixUtils.createFile(mMemixSession,inLinkFile,SubnodeType.SYMLINK,0L,inTime);
	}
	
	public void createFile(File inSubFile,long inSize,long inTime,InputStream inInputStream)
	throws ResourceException {
		// Only metadata reaches the session; inInputStream is never read.
		ResourceMemixUtils.createFile(mMemixSession,inSubFile,SubnodeType.FILE,inSize,inTime);
	}

}

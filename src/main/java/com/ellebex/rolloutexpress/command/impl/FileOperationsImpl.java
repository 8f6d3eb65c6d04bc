package com.ellebex.rolloutexpress.command.impl;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.commandresult.DirectorySpec;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.commandresult.SymlinkSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.InvalidUserGroupException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.command.exceptions.RANoRootPrivilegesException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.FileOperationsInterface;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.file.FileInfo;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.Link;
import com.ellebex.util.platform.posix.Stat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Implementation of Command Interface for executing operations on
 * files/directories on the FSD node.
 * 
 * 
 */
public class FileOperationsImpl
     extends DeployImplBase
  implements FileOperationsInterface {

     /**
      * Flag for copy operation
      */
  private static final int COPY = 100;
     /**
      * Flag for move operation
      */
  private static final int MOVE = 101;
     /**
      * Flag for rename operation
      */
  private static final int RENAME = 102;

    /**
     * Constructor.
     * 
     * Registers with core system through Application.
     * 
     */
  public FileOperationsImpl(Application inApp)
  throws UnsupportedSubsystemException {
    super(inApp);
  }

     /**
      * Moves the specified file from one location to the other.
      * 
      * @param inSrcPath Location of the source file
      * @param inDestPath Location of the destination file
      * @exception CommandExecutionErrorException Thrown in case of any issues
      * @exception RPCException Thrown for any underlying networking problems
      */
  public void moveFile(String inSrcPath, String inDestPath)
  throws CommandExecutionErrorException, RPCException {
    doTwoFileIOOperation( inSrcPath, "source path",
			  inDestPath, "destination path",
			  MOVE, "move" );
                }

    /**
     * Renames the specified file.
     * 
     * @param inBeforeName Original Name of the file
     * @param inAfterName Changed name of the file
     * @exception CommandExecutionErrorException Thrown if the rename fails
     * @exception RPCException Thrown for any underlying networking problems
     */
  public void renameFile(String inBeforeName, String inAfterName)
  throws CommandExecutionErrorException, RPCException {
    doTwoFileIOOperation( inBeforeName, "original name",
			  inAfterName, "destination name",
			  RENAME, "rename" );
                }

     /**
      * Copies the specified file from one location to the other.
      * 
      * @param inSrcPath Location of the source file
      * @param inDestPath Location of the destination file
      * @exception CommandExecutionErrorException Thrown if the copy fails
      * @exception RPCException Thrown for any underlying networking problems.
      */
  public void copyFile(String inSrcPath, String inDestPath)
  throws CommandExecutionErrorException, RPCException {
    doTwoFileIOOperation( inSrcPath, "source path",
			  inDestPath, "destination path",
			  COPY, "copy" );
                }

  public void uninstallDeployedFiles(String[][] inPaths)
  throws CommandExecutionErrorException {
    String[] fileList = resolvePathPairs(inPaths);
    deleteFiles(fileList);
  }		

    /**
     * This method is used to delete files/directories on the deployment server
     * side.
     * 
     * @param inPaths Absolute path of the file to be deleted. The path must be
     * in absolute path format.
     * @exception CommandExecutionErrorException Thrown if a path cannot be
     *                deleted
     * 
     * @todo Ideally, this field should take in a Vector which contains list of
     * fields to be removed.
     */
  public void deleteFiles(String[] inPaths)
  throws CommandExecutionErrorException {
    for (int i = 0; i < inPaths.length; i++) {
      String thePath = FileSpec.convertPathSeparatorToLocal(inPaths[i]);
      File file = new File(thePath);
      if ( Logger.isDebugEnabled(this) ) {
	Logger.debug("deleting file: " + file.getAbsolutePath(), this);
	}
	try {
	    ResourceFileUtils.deleteDirectory ( file );
	}
	catch ( ResourceException e ) {
	    throw new CommandExecutionErrorException ( "cmd.ERR_DELETE_PATH", thePath );
	}
    }
  }

    /**
     * This method is used to get information about the specific file on the
     * deployment server side.
     * The method uses Java library File type to determine details of the file.
     * 
     * <BR> The logic of how various exceptions are thrown makes for
     * piss-poor documentation. Code carefully if you have to...
     * 
     * @param followLinks If this flag is set, and path is a symbolic link,
     *            resolve the symbolic link and operate on underlying file. If
     *            this flag is not set, operate on the link itself.
     * @param inAbsPath Absolute path of the file for which information is to
     *            be determined. The path must be in absolute path format.
     * @exception NativeCommandErrorException Not thrown
     * @exception CommandExecutionErrorException If inAbsPath is null
     * @exception PathDoesNotExistException If file cannot be processed for any
     *            reason.
     * @exception RPCException Thrown for any underlying networking problems.
     */
  public FileSpec getFileInfo(boolean followLinks, String inAbsPath)
  throws NativeCommandErrorException, CommandExecutionErrorException,
  PathDoesNotExistException, RPCException {

    if (inAbsPath == null) {
      throw new CommandExecutionErrorException("cmd.INVALID_INCOMING_PATH_NULL");
    }

    inAbsPath = FileSpec.convertPathSeparatorToLocal(inAbsPath);

    RoxAddress address = mApplication.getLocalNodeAddress();

    /* We know we need a file object pretty much no matter what we're
       asked for. */
    File file = new File(inAbsPath);

    if ( ! followLinks ) {
      /* check if the file/dir is a symlink */
      FileInfo info = new FileInfo(file);
      if ( info.isLink() ) {
	try {
	  return (new SymlinkSpec(address,
				  inAbsPath,
				  new Stat(inAbsPath).getSize(),
				  Link.read(inAbsPath)));
	}
	catch ( IllegalArgumentException e ) {
	  /* cannot read link for some reason; log and fail */
	  if ( Logger.isErrorEnabled(this) ) {
	    Logger.error("Cannot read link: " + inAbsPath, e, this);
	  }
	  throw new PathDoesNotExistException("cmd.ERR_GET_INFO_PATH_DNE", inAbsPath);
	}
      }
      else if ( info.isDirectory() ) {
	return (new DirectorySpec(address,
				  inAbsPath,
				  file.list()));
      }
      else if ( info.isPlain() ) {
	return (new FileSpec(address,
			     inAbsPath,
			     file.length()));
	}
    }
    else {
      if ( file.exists() ) {
	if ( file.isDirectory() ) {
	  return (new DirectorySpec(address,
				    inAbsPath,
				    file.list()));
	}
	else if ( file.isFile() ) {
	  return (new FileSpec(address,
			       inAbsPath,
			       file.length()));
        }
      }
    }
    /* file is not a symlink, regular dir, or regular file; do not
       process */
    if ( Logger.isErrorEnabled(this) ) {
      Logger.error("Cannot process file: " + inAbsPath, this);
    }
    throw new PathDoesNotExistException("cmd.ERR_GET_INFO_PATH_DNE", inAbsPath);
  }

    /**
     * Install the resources as given by the passed in parameters
     * 
     * @param inEventData Event data for the resource installation.
     * @param inAllRsrcDefns The resource definitions to be installed.
     * @param inInstalledResources The installedResource objects that are
     *            used, one per resource definition.
     * @param inPushID The identifier for the push in which these resources are
     *            deployed.
     * @exception RPCException Thrown for any underlying networking problems.
     * @exception CommandExecutionErrorException Thrown if the number of
     *                resource definitions and installed resources differ, or
     *                in case of any issues while installing.
     */
  public void installDeployedResources(ResourceEventData inEventData,
				       ResourceDefinition[] inAllRsrcDefns,
				       InstalledResource[] inInstalledResources,
				       PushID inPushID)
  throws NativeCommandErrorException, CommandExecutionErrorException,
  RPCException {

    int nRsrcToInstall = inAllRsrcDefns.length;

    if ( nRsrcToInstall != inInstalledResources.length ) {
      throw new CommandExecutionErrorException("cmd.ERR_RSRC_INSTALL_WRONG_NUMBER_ARGS",
					       new Object[] { new Integer(inAllRsrcDefns.length),
							      new Integer(inInstalledResources.length) } );
    }

    for ( int i = 0; i < nRsrcToInstall; ++i ) {
      installOneResource( inEventData,
			  /* No ResourceEventListener */
			  null,
			  inAllRsrcDefns[i],
			  inInstalledResources[i],
			  inPushID );
    }
  }

    /**
     * This method is similar to the getFileInfo but is subtle different. That
     * method returns info about the specified file whereas this method
     * returns details about the contents of the specified directory. If the
     * specified file is not a directory, its own info is returned.
     * 
     * <BR>The logic of how various exceptions are thrown makes for
     * piss-poor documentation. Code carefully if you have to...
     * 
     * @param followLinks If this flag is set, and path is a symbolic link,
     *            resolve the symbolic link and operate on underlying file. If
     *            this flag is not set, operate on the link itself.
     * @param inAbsPath The path of the directory for which the info is to be
     *            provided
     * @return An array of FileSpecs that describes details of the files that
     *            are present within the input directory
     * @exception NativeCommandErrorException Not thrown
     * @exception CommandExecutionErrorException If inAbsPath is null
     * @exception RPCException Thrown for any underlying networking problems
     */
  public FileSpec[] getDirFilesInfo(boolean followLinks, String inAbsPath)
  throws NativeCommandErrorException, CommandExecutionErrorException,
  RPCException {

    if (inAbsPath == null) {
      throw new CommandExecutionErrorException("cmd.INVALID_INCOMING_PATH_NULL");
    }

    inAbsPath = FileSpec.convertPathSeparatorToLocal(inAbsPath);

    FileSpec f = getFileInfo(followLinks, inAbsPath);

    /**  
     * If the passed in object was not a directory return the
     * fileSpec object.
     */
    if (!(f instanceof DirectorySpec)) {
      return ( new FileSpec[] {f} );
    }
    
    // Here, we know the object is a directory
    String[] files;

    try {
	files = ((DirectorySpec)f).getContents();
	if (files == null) {
	    return (new FileSpec[] {} );
	}
    } catch (Exception ex) {
	if ( Logger.isDebugEnabled(this) ) {
	    Logger.debug("Error reading directory contents.", ex, this);
	}
	return ( new FileSpec[] {} );
    }	    

    Vector resultVec = new Vector();

    for (int i = 0; i < files.length; i++) {
      if (files[i].equals(".") || files[i].equals("..")) {
	continue;
      }
      try {
	resultVec.addElement( getFileInfo(followLinks, inAbsPath + File.separatorChar + files[i]) );
        }
      catch (Exception ex) {
	if ( Logger.isDebugEnabled(this) ) {
	  Logger.debug("Error reading file " + files[i], ex, this);
	}
        }
    }

    return ( (FileSpec[])CollectionUtil.mapClass(resultVec,
						 FileSpec[].class) );
  }

    /**
     * Checks to see if a file exists on the deployment server side.
     * 
     * @param inAbsPath The path to be checked.
     * @return True if the path provided exists and is a FILE. Else false.
     * @exception RPCException Thrown for any underlying networking problems
     */
  public boolean doesFileExist(String inAbsPath)
  throws RPCException {
    inAbsPath = FileSpec.convertPathSeparatorToLocal(inAbsPath);

    return checkFileExistsAndIsFile( new File(inAbsPath) );
        }
  
     /**
      * This a common routine shared b/w all two file IO based operations
      * like move, rename, copy etc. All these operations involve the use of
      * two paths for processing. Further, these operations can be achieved
      * through Java Library calls.
      * 
      * @param inSrc Path of the source file
      * @param inSrcLabel Pretty label for the source path
      * @param inDest Path of the destination file
      * @param inDestLabel Pretty label for the destination path
      * @param inAction What is the operation that is to be performed
      * @param inActionLabel Pretty label for what operation is being performed
      * (used for error logging)
      * @exception CommandExecutionErrorException Thrown in case of any issues
      */
  private void doTwoFileIOOperation(String inSrc, String inSrcLabel,
				    String inDest, String inDestLabel,
				    int inAction, String inActionLabel)
  throws CommandExecutionErrorException {

    if ( inSrc == null ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_NULL_ARG",
					       inSrcLabel);
    }

    inSrc = FileSpec.convertPathSeparatorToLocal(inSrc);

    File srcFile = new File(inSrc);
    if ( ! srcFile.exists() ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_ARG_DNE",
					       new Object[] {inSrcLabel, inSrc});
    }
    if ( inDest == null ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_DEST_ARG_NULL",
					       new Object[] {inDestLabel, inDest});
    }
    inDest = FileSpec.convertPathSeparatorToLocal(inDest);

    File destFile = new File(inDest);

    boolean fSuccess = false;
    try {
      switch ( inAction ) {
      case COPY:
	doCopy(srcFile,destFile);
	fSuccess = true;
	break;
      case MOVE: // Intentionally empty--same behavior as RENAME
      case RENAME:
	fSuccess = srcFile.renameTo(destFile);
	break;
	
      default:
	break;
      }
    }
    catch ( SecurityException sex ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_FAILED",
					       sex,
					       new Object[] {inActionLabel, inSrc, inDest});
    }
    catch ( IOException ex ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_FAILED",
					       ex,
					       new Object[] {inActionLabel, inSrc, inDest});
    }

    if ( ! fSuccess ) {
      throw new CommandExecutionErrorException("cmd.ERR_2FILEIO_FAILED",
					       new Object[] {inActionLabel, inSrc, inDest});
        }	
  }

  protected void doCopy( File src, File dest )
  throws IOException, SecurityException,
  CommandExecutionErrorException {

    BufferedInputStream istream = null;
    BufferedOutputStream ostream = null;
    try {
      if ( ! checkFileExistsAndIsFile( src ) ) {
	throw new CommandExecutionErrorException("cmd.ERR_DO_COPY",
						 src);
      }

      istream = new BufferedInputStream( new FileInputStream(src) );

      ostream = new BufferedOutputStream( new FileOutputStream(dest) );

      Util.copyStream(istream,ostream);
    }
    catch ( IOException ex ) {
      /* Let caller worry about this nasty possibility. */
      throw ex;
    }
    catch ( SecurityException sex ) {
      throw sex;
    }
    finally {
      if ( istream != null ) {
	istream.close();
      }
      if ( ostream != null ) {
	ostream.close();
      }
    }
  }

  private boolean checkFileExistsAndIsFile( File file ) {
    /**
     * Checks for a FILE, not a directory
     */
    return file != null && file.exists() && file.isFile();
  }
  
  /**
   * Externalize the source resource (using the ResourceManager)
   */
  protected void externalize(ResourceID inResourceID,
			     PushID inPushID,
			     DeployMode inDeployMode,
			     AbsoluteFileSpec inDst,
			     NodePerms inOverridePerms,
			     DeploySimulator inSim)
  throws ResourceException, RPCException {
    /* Caller will worry about RPCException (we do nothing to cause it)
       and ResourceException. */
    mRsrcMgr.externalize( inResourceID,
			  inPushID,
			  inDeployMode,
			  inDst,
			  inOverridePerms );
        }

  /**
   * Get the permission setter
   */
  protected ResourcePermissionSetter getResourcePermissionSetter( ResourceEventData inRED,
								  DeploySimulator inSim, 
								  String inUser, 
								  String inGroup, 
								  int inPerms)
  throws InvalidUserGroupException, RANoRootPrivilegesException, 
    NativeCommandErrorException {
    
    return new ResourcePermissionSetter(inUser, inGroup, inPerms,
       inRED.getDefaultParentDirUser(), inRED.getDefaultParentDirGroup());
        }
       
  public void transformFile (Transformation inTran) throws RPCException,
  			CommandExecutionErrorException {
  	inTran.transformFile();
  }
  
  public String getLinkTarget (String inFullPath) throws RPCException {
    return ResourceFileUtils.getLinkTarget (new File (inFullPath));
  }
  
  /**
   * Create a temporary file that is deleted on exit and return its
   * absolute path.
   * 
   * @param prefix assign a prefix to the temp file.
   * @param suffix assign a suffx to the temp file.
   */
  public String createTempFile (String prefix, String suffix)
  throws CommandExecutionErrorException {
    File tempFile = null;
    try {
      tempFile = File.createTempFile (prefix, suffix);
      tempFile.deleteOnExit();
    } catch (IOException e) {
      throw new CommandExecutionErrorException ("cmd.MSG_CANNOT_CREATE_TEMP_FILE", e);
    }
    return tempFile.getAbsolutePath();
  }
}

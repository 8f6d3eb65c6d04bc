package com.ellebex.rolloutexpress.command.rpcinterfaces;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.exceptions.NativeCommandErrorException;
import com.ellebex.rolloutexpress.command.exceptions.PathDoesNotExistException;
import com.ellebex.rolloutexpress.command.impl.Transformation;
import com.ellebex.rolloutexpress.executor.ResourceEventData;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.PushID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceDefinition;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;

/**
 * IDL for RPC Interface for commands that perform native OS operations.
 */
public interface FileOperationsInterface extends RPCInterface
{
    /**
     * Renames a file or directory.  The semantics of this method are similar
     * to MOVE for existing files and directories.  However, it is more powerful
     * in that it the containing directories do not need to exist prior to 
     * invoking this method (they will be found and created as needed).
     * 
     * @param   srcPathName the original pathname
     * @param   destPathName the new pathname
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void moveFile(String srcPathName, String destPathName)
        throws CommandExecutionErrorException, RPCException;

    /**
     * Copies a file from one location to another.
     * 
     * @param   srcPathName the source pathname
     * @param   destPathName the destination pathname
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void copyFile(String srcPathName, String destPathName)
        throws CommandExecutionErrorException, RPCException;

    /**
     * This method takes an array of paths representing deployed files, in the 
     * form of a two dimensional array of Strings (String[][]).  This array
     * holds a collection of pairs, where the first item (index 0) is the
     * string representation of the deployed file path, and the second item
     * (index 1) is the original file path within the package in which the
     * deployed file was inserted.
     *
     * It is desireable for this method to work even if all of the files to
     * delete do not exist on the system.
     *
     * This method removes the deployed files and directories so specified.
     * 
     * @param   files the pairs of deployed and original paths.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void uninstallDeployedFiles(String[][] files)
        throws CommandExecutionErrorException, RPCException;

    /**
     * This method takes an array of paths representing deployed files, in the 
     * form of a one dimensional array of Strings (String[]).  Each element 
     * of the array is a string representation of a path that needs to be
     * deleted from the filesystem.
     *
     * It is desireable for this method to work even if all of the files to
     * delete do not exist on the system.
     *
     * This method removes the deployed files and directories so specified.
     * 
     * @param   files the paths to delete.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void deleteFiles(String[] files)
        throws CommandExecutionErrorException, RPCException;

    /**
     * Renames a file or directory.  Unlike the MOVE operation,  The semantics
     * of this method are similar to the Windows MOVE command.  It will fail if
     * the destination path name already exists or if the destination directory
     * tree does not already exist prior to invocation (will not make the
     * directory as needed).
     * 
     * @param   srcPathName the original pathname
     * @param   destPathName the new pathname
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void renameFile(String srcPathName, String destPathName)
        throws CommandExecutionErrorException, RPCException;
    

    /**
     * return information about the specified file/directory as a
     * FileSpec.
     * 
     * @param   followLinks true if soft links should be followed, false 
     * otherwise
     * @param   pathname the file to retrieve information for
     * @throws  NativeCommandErrorException used by native platform implementations
     * to signal a command specific error.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  PathDoesNotExistException if the path doesn't exist
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public FileSpec getFileInfo(boolean followLinks, String pathname)
        throws NativeCommandErrorException, CommandExecutionErrorException, 
               PathDoesNotExistException, RPCException;

    /**
     * Runs the installation actions for a set of deployed resources.
     * 
     * @param inEventData the resource event data for the component.
     * @param inActions the resource definitions to install.
     * @param inInstSpecs the installed resources.
     * @param inPushID the id of the push.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  NativeCommandErrorException used by native platform implementations
     * to signal a command specific error.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public void installDeployedResources(ResourceEventData inEventData,
                                         ResourceDefinition[] inActions,
                                         InstalledResource[] inInstSpecs,
                                         PushID inPushID)
        throws NativeCommandErrorException, CommandExecutionErrorException, 
               RPCException;

    /**
     * return information about the specified files (and all files in the
     * specified directory) as an array of FileSpecs.
     * 
     * @param   followLinks true if soft links should be followed, false 
     * otherwise
     * @param   pathname the dir to retrieve information for
     * @throws  NativeCommandErrorException used by native platform implementations
     * to signal a command specific error.
     * @throws  CommandExecutionErrorException indicating a problem with the command.
     * @throws  RPCException indicating some underlying problem with the RPC.
     */
    public FileSpec[] getDirFilesInfo(boolean followLinks, String pathname)
        throws NativeCommandErrorException, CommandExecutionErrorException, 
               RPCException;

    /**
     * Determines whether the passed in file name exists on the file base system.
     *
     * @param fileName fully qualified name of the file, including the path.
     *                  This should be in the native path format (i.e., the same
     *                  string that you'd use to open/delete/etc a file).
     * @return true if the file exists, false otherwise.
     */
    public boolean doesFileExist(String fileName)
        throws RPCException;

    /**
     * This will transform the specified file using the specified transformation
     * (typically XSLT or Perl)
     *
     * @param  transformInfo descriptor specifying what transformation to do.
     * @throws RPCException on intra-ROX errors
     * @throws CommandExecutionErrorException on command-specific errors while
     * doing the transformation
     */
    public void transformFile(Transformation transformInfo)
        throws RPCException, CommandExecutionErrorException;
    
    /**
     * Get the target file for the specified (presumably OS-level) symbolic link
     * This will return the target exactly as it is represented on the file system.
     * 
     * @param linkPathName the pathname of the link whose target you want to retrieve
     * @return string holding the target path for this link.
     * @throws RPCException on underlying RPC layer errors
     */
    public String getLinkTarget(String linkPathName)
        throws RPCException;
    /**
     * Create a temporary file whose name starts with the specified prefix
     * 
     * @param prefix file name prefix
     * @param suffix file suffix
     * @return the pathname of the created tmp file
     * @throws RPCException
     * @throws CommandExecutionErrorException
     */
    public String createTempFile(String prefix, String suffix)
    	throws RPCException, CommandExecutionErrorException;
}

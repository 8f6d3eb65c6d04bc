package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringEscapedTokenizer;

import java.util.ArrayList;

/**
 * A read-only view of a <code>Folder</code>, showing only the summary
 * details of the <code>Folder</code>.  Hierarchy operations are not
 * permitted via this view.
 */
public class SummaryFolder implements RPCSerializable, PluginMember,
                                      StandardObject, HasObjectID, UsingObject {

    /**
     * The folder this <code>SummaryFolder</code> is a view of.
     */
    private FolderImpl mFolderImpl;

    /**
     * Gets the underlying <code>FolderImpl</code> instance.
     */
    protected FolderImpl getFolderImpl() {
        // Every getter reads through here on each call, so the view follows later changes to the
        // FolderImpl rather than holding a snapshot.
        return mFolderImpl;
    }

    /**
     * Sets the underlying <code>FolderImpl</code> instance.
     */
    protected void setFolderImpl(FolderImpl inImpl) {
        mFolderImpl = inImpl;
    }

    /**
     * Zero-arg constructor is private and for internal use only.
     */
    private SummaryFolder() { }

    /**
     * Constructs a new <code>SummaryFolder</code> that is a read-only
     * view of the specified <code>FolderImpl</code>.
     *
     * @param   inImpl  the <code>FolderImpl</code> that this object is
     *            to be a view of.
     */
    SummaryFolder(FolderImpl inImpl) {
        // Keeps a reference to the given impl, not a copy.
        mFolderImpl = inImpl;
    }

    /**
     * Gets the <code>FolderID</code> for this <code>Folder</code>.
     *
     * @return  the <code>FolderID</code> for this <code>Folder</code>
     */
    public ObjectID getObjectID() {
        return getFolderImpl().getObjectID();
    }

    /**
     * Gets the group currently associated with this <code>Folder</code>.
     *
     * @return  the <code>GroupID</code> currently associated with this
     *          <code>Folder</code>
     */
    public GroupID getGroupID() {
        return getFolderImpl().getGroupID();
    }

    /**
     * Gets the id of the plugin that uses this <code>Folder</code>.
     *
     * @return  the plugin id of the plugin that uses this object
     */
    public PluginID getPluginID() {
        return getFolderImpl().getPluginID();
    }

    /**
     * Gets the name by which this <code>Folder</code> is identified.
     *
     * @return  the name by which this <code>Folder</code> is identified.
     */
    public String getName() {
        return getFolderImpl().getName();
    }

    /**
     * Gets the user-defined description associated with this
     * <code>Folder</code>.
     *
     * @return  the user-defined description
     */
    public String getDescription() {
        return getFolderImpl().getDescription();
    }

    /**
     * Gets the visibility level for this <code>Folder</code>.
     *
     * @return  the visibility level for this <code>Folder</code>
     */
    public Visibility getVisibility() {
        return getFolderImpl().getVisibility();
    }

    /**
     * Gets the id of this folder.
     *
     * @return  the id of this folder
     */
    public FolderID getID() {
        return getFolderImpl().getID();
    }

    /**
     * Gets the id of the parent folder, if there is one.
     *
     * @return  the id of the parent folder
     */
    public FolderID getParentFolderID() {
        return getFolderImpl().getParentFolderID();
    }

    /**
     * Gets the path to this folder, as a String.
     */
    public String getFullPathString() {
        return getFolderImpl().getFullPathString();
    }

    /**
     * Finds the path to the given absolute folder path, expressed
     * relative to this folder.  Path elements shared with
     * <code>this.getFullPathString()</code> are dropped, each remaining
     * element of this folder's path becomes a <code>..</code> reference,
     * and the remaining elements of <code>path</code> are appended.
     *
     * <TABLE BORDER="1">
     * <TR>
     * <TD>path</TD>
     * <TD>this.getFullPathString</TD>
     * <TD>Result</TD>
     * </TR>
     * <TR>
     * <TD>/blat/foo</TD>
     * <TD>/woz/boz</TD>
     * <TD>../../blat/foo</TD>
     * </TR>
     * <TR>
     * <TD>/a/f/boz</TD>
     * <TD>/a/f/d/j</TD>
     * <TD>../../boz</TD>
     * </TR>
     * </TABLE>
     *
     * @return  the path to <code>path</code>, relative to this folder
     * @throws FolderDBException if <code>path</code> does not start with
     *          <code>/</code> or contains <code>.</code>, <code>..</code>
     *          or empty elements
     */
    public String findRelativePath(String path) throws FolderDBException {
        // splitDirs drops the first character without looking at it, so only absolute paths may
        // reach it.
        if (!path.startsWith("/")) {
            throw FolderDBException.folderPathInvalid(path);
        }

        StringBuffer result = new StringBuffer();

        String ourPath = getFullPathString();
        String[] ourDirs = splitDirs(ourPath);
        String[] pathDirs = splitDirs(path);
        int i, start;
        // Counts the leading elements both paths share, stopping at the shorter one. For /a/f/boz
        // against /a/f/d/j, start ends at 2.
        for (start = 0; start < pathDirs.length &&
                        start < ourDirs.length &&
                        ourDirs[start].equals(pathDirs[start]);
             start++) { 
        }
        //put up the .. references
        for (i = start; i < ourDirs.length; i++) {
            // One .. for each element of this folder's path below the shared prefix. For /a/f/d/j
            // that is d and j, giving ../../.
            result.append("..");
            result.append("/");
        }
        //now append the rest of the reference
        for (i = start; i < pathDirs.length; i++) {
            result.append(pathDirs[i]);
            result.append("/");
        }
        //now remove the trailing slash
        if (result.length() > 0 &&
            result.lastIndexOf("/") == result.length() - 1) {
            // Every element was appended with a slash after it, so only the last slash is cut.
            return result.substring(0, result.length() - 1);
        }

        // Reached only when nothing was appended, that is when both paths split into the same
        // elements. The result is then the empty string.
        return result.toString();
    }

    /**
     * A helper routine to validate a path.  The returned value
     * is an array of path elements.
     */
    private static String[] splitDirs(String dirPath)
        throws FolderDBException {

        // Drops the leading slash. One trailing slash is also dropped, so /a/b/ and /a/b split
        // alike.
        dirPath = dirPath.substring(1);
        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        StringEscapedTokenizer tokenizer = new 
            StringEscapedTokenizer(dirPath, "/", "");
        ArrayList dst = new ArrayList();
        String token;
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (token.equals(".") ||
                token.equals("..") ||
                token.equals("")) {
                // A doubled slash gives an empty element and is rejected here with the . and ..
                // elements. The message carries the path without its leading slash.
                throw FolderDBException.folderPathInvalid(dirPath);
            }
            dst.add(token);
        }
        
        return (String[])CollectionUtil.mapClass(dst, String.class);
    }

    /**
     * Gets the update count for this <code>Folder</code>.
     *
     * @return the update count
     */
    public int getUpdateCount() {
        return getFolderImpl().getUpdateCount();
    }
      

}

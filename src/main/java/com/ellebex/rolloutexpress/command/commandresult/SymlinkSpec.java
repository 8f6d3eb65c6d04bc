package com.ellebex.rolloutexpress.command.commandresult;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * <code>SymlinkSpec</code> represents a symbolic link.
 * 
 */
public class SymlinkSpec extends FileSpec implements RPCSerializable {
    
    /**
     * The link target is stored verbatim. Unlike the path, it is not separator-converted.
     */
    private String mContents;
    
    /**
     * No-argument constructor.
     */
    private SymlinkSpec() { }

    /**
     * Constructor
     * 
     * @param address the address of the host containing the symlink
     * @param path the path of the symlink on the target machine
     * @param size the size of the symlink
     * @param contents the contents of the symlink
     */
    public SymlinkSpec(RoxAddress address, String path, long size, String contents) {
        // FileSpec converts the path to '/' separators, and the size is kept exactly as passed.
        super(address, path, size);
        mContents = contents;
    }
    
    /**
     * Returns <code>isDirectory</code>.  This method will always 
     * return false because directories are never symbolic links.
     *  
     * @return false
     */
    public boolean isDirectory() {
        // This returns false whatever the link points to, including a directory.
        return false;
    }

    /**
     * Returns <code>isSymlink</code>.  This method will always 
     * return true because this class represents the symbolic link.
     *  
     * @return true
     */
    public boolean isSymlink() {
        return true;
    }

    /**
     * Override of toString
     */
    public String toString() {
        // A null contents value is printed as "null".
        return "SymlinkSpec (" + getPath() + ", " + getContents() + ", " 
                + getSize() + ")";
    }

    /**
     * Sets the symbolic link contents
     * 
     * @param contents the symbolic link contents
     */
    public void setContents(String contents) {
        mContents = contents;
    }
    
    /**
     * Returns the symbolic link contents
     * 
     * @return the symbolic link contents
     */
    public String getContents() {
        return mContents;
    }
}

/*
 * Describes a directory as a FileSpec of size zero that holds the names of its entries, always
 * reports itself as a directory, and lists those names in its string form.
 */
package com.ellebex.rolloutexpress.command.commandresult;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

public class DirectorySpec extends FileSpec implements RPCSerializable {

    /**
     * Entry names exactly as the caller passed them; the array is stored without copying and may
     * be null.
     */
    protected String[] mContents;
    
    public DirectorySpec() {
    }
    
    public DirectorySpec(RoxAddress inAddress, String inPath, 
                         String[] inFileList) {
        // The size is fixed at zero, and the superclass constructor rewrites the local file
        // separator in the path to '/'.
        super(inAddress, inPath, 0);
        mContents = inFileList;
    }

    
    public void setContents(String[] inContents) {
        mContents = inContents;
    }
    

    public String[] getContents() {
        return mContents;
    }
    
    
    
    /**
     * Return true if this is a directory, false otherwise. 
     * 
     * @return  true if directory, false otherwise
     */
    public boolean isDirectory() {
        return true;
    }        
    
    
    /**
     * Return a String representation of the DirectorySpec
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DirectorySpec (");
        sb.append(mPath);
        sb.append(", ");
        
        // With null contents the braces are left out, giving "DirectorySpec (/a, )"; with
        // {"x","y"} it gives "DirectorySpec (/a, contains {x, y})".
        if(mContents != null) {
            sb.append("contains {");
            for(int i=0; i < mContents.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(mContents[i]);
            }
            sb.append("}");
        }
        sb.append(")");
        return sb.toString();
    }
}

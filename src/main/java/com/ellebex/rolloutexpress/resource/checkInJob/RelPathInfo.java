/*
 * Describes one checked-in entry, sent over RPC from the source side: its relative path, kind,
 * modification time and permissions. By kind it also carries either a link target, or the size and
 * digest of the compressed copy.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;

public class RelPathInfo implements RPCSerializable {
    public static final char REL_PATH_SEPARATOR_CHAR = '/';
    public static final String REL_PATH_SEPARATOR =
        "" + REL_PATH_SEPARATOR_CHAR;

    /**
     * The walk starts from this name, so every relative path the client sends begins with it.
     */
    public static final String REL_PATH_ROOT = "root";

    public String mRelPath;
    public SubnodeType mSubnodeType;
    public long mUncompressedSize;
    public long mTime;
    public NodePerms mPerms;

    /**
     * The client sets this only for SYMLINK entries and leaves it null for the others.
     */
    public String mLinkTarget;

    /**
     * The client sets this true with a digest and compressed size for FILE entries only; links and
     * directories get false, null and 0.
     */
    public boolean mCompressed;
    public byte [] mFileMd5PerCompressionSetting;
    public long mSizePerCompressionSetting;

    public RelPathInfo(String inRelPath,
        SubnodeType inSubnodeType,
        long inUncompressedSize,
        long inTime,
        NodePerms inNodePerms,
        String inLinkTarget,
        long inSizePerCompressionSetting,
        byte [] inFileMd5PerCompressionSetting,
        boolean inCompressed) {

        mRelPath = inRelPath;
        mSubnodeType = inSubnodeType;
        mUncompressedSize = inUncompressedSize;
        mTime = inTime;
        mPerms = inNodePerms;
        mLinkTarget = inLinkTarget;
        mSizePerCompressionSetting = inSizePerCompressionSetting;
        mFileMd5PerCompressionSetting = inFileMd5PerCompressionSetting;
        mCompressed = inCompressed;
    }

    private RelPathInfo() {}
}

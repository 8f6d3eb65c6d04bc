/*
 * Difference path for MI differences, carrying host, component and snapshot names plus a file path
 * and an optional display name. deflate writes these as "host:component:snapshot:filePath",
 * followed by "|displayName" when a display name is set, and inflate parses that text back. The
 * IDs and the component version are not part of the text form, the hash or equality, so inflate
 * never sets them and they play no part in comparisons. getKey identifies a path by its file path
 * alone.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.string.StringUtil;

/**
 * Represents a difference path used for MI based differences.  This
 * difference path includes information about the host, the installed
 * component, and the snapshot, and consequently differs somewhat from the
 * base difference path in this respect.
 *
 */
public class MIDifferencePath extends DifferencePath
{
    private static final String NAME_SEPARATOR = ":";
    private static final char DISPLAY_NAME_SEPARATOR = '|';

    private String             mHostName;
    private HostID             mHostID;
    private String             mComponentName;
    private VersionNumber      mComponentVersion;
    private InstalledComponentID          mComponentID;
    private String             mSnapshotName;
    private SnapshotID         mSnapshotID;
    private String             mFilePath;
    private String             mDisplayName;

    /**
     * The first three ':'-separated parts become host, component and snapshot, and every later
     * part is rejoined with ':'. For example, "h:c:s:C:/d/f|Shown" gives the tail "C:/d/f|Shown",
     * which splits at the first '|' into file path "C:/d/f" and display name "Shown". The first
     * three fields must therefore not contain ':'.
     */
    public void inflate(String text) {
        // be sure we grab up the entire remainder of the text for the file path
        // to avoid dropping charactes when we get a ':' in a filename.
        String parts[] = StringUtil.split(text, NAME_SEPARATOR, "");
        setHostName(parts[0]);
        setComponentName(parts[1]);
        setSnapshotName(parts[2]);
        StringBuffer buffer = new StringBuffer();
        for (int i = 3; i < parts.length; i++) {
            if (i > 3)
                buffer.append(NAME_SEPARATOR);
            buffer.append(parts[i]);
        }

        String tail = buffer.toString();

        // Only the first '|' splits the tail, so a display name may contain '|' but a file path
        // may not.
        int index = tail.indexOf(DISPLAY_NAME_SEPARATOR);
        if (index == -1)
            setFilePath(tail);
        else {
            setFilePath(tail.substring(0, index));
            setDisplayName(tail.substring(index + 1));
        }
    }

    /**
     * Writes the format that inflate reads. The display name and its '|' are left out when the
     * display name is null or empty.
     */
    public String deflate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getHostName());
        buffer.append(NAME_SEPARATOR);
        buffer.append(getComponentName());
        buffer.append(NAME_SEPARATOR);
        buffer.append(getSnapshotName());
        buffer.append(NAME_SEPARATOR);
        buffer.append(getFilePath());
        if (!StringUtil.isEmpty(getDisplayName())) {
            buffer.append(DISPLAY_NAME_SEPARATOR);
            buffer.append(getDisplayName());
        }
        return buffer.toString();
    }

    String getKey() {
        return getFilePath();
    }

    /**
     * Returns a changed copy and leaves this path as it is. Only the file path grows, by
     * EXT_SEPARATOR and the extension.
     */
    public DifferencePath extend(String extension) {
        MIDifferencePath copy = (MIDifferencePath)super.copy();
        copy.setFilePath(copy.getFilePath()
                         + EXT_SEPARATOR
                         + extension);
        return copy;
    }

    /**
     * Sums the hashes of the same five fields that equals compares, so equal paths always hash the
     * same.
     */
    public int hashCode() {
        return ObjectUtil.hashCode(getHostName())
            + ObjectUtil.hashCode(getComponentName())
            + ObjectUtil.hashCode(getSnapshotName())
            + ObjectUtil.hashCode(getFilePath())
            + ObjectUtil.hashCode(getDisplayName());
    }

    /**
     * Requires the exact same class, so an instance of a subclass is never equal to an instance of
     * this class.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o != null
                 && getClass().equals(o.getClass())) {
            MIDifferencePath p = (MIDifferencePath)o;
            if (!ObjectUtil.equals(getHostName(), p.getHostName()) ||
                !ObjectUtil.equals(getComponentName(), p.getComponentName()) ||
                !ObjectUtil.equals(getSnapshotName(), p.getSnapshotName()) ||
                !ObjectUtil.equals(getFilePath(), p.getFilePath()) ||
                !ObjectUtil.equals(getDisplayName(), p.getDisplayName()))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Leaves out the snapshot name, unlike deflate, so this text is for display and cannot be
     * given to inflate.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getHostName());
        buffer.append(NAME_SEPARATOR);
        buffer.append(getComponentName());
        buffer.append(NAME_SEPARATOR);
        buffer.append(getFilePath());
        if (!StringUtil.isEmpty(getDisplayName())) {
            buffer.append(DISPLAY_NAME_SEPARATOR);
            buffer.append(getDisplayName());
        }
        return buffer.toString();
    }

    public void setHostName(String name) {
        mHostName = name;
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostID(HostID ID) {
        mHostID = ID;
    }

    public HostID getHostID() {
        return mHostID;
    }

    public void setComponentName(String name) {
        mComponentName = name;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public void setComponentVersion(VersionNumber version) {
        mComponentVersion = version;
    }

    public VersionNumber getComponentVersion() {
        return mComponentVersion;
    }

    public void setComponentID(InstalledComponentID ID) {
        mComponentID = ID;
    }

    public InstalledComponentID getComponentID() {
        return mComponentID;
    }

    public void setSnapshotName(String name) {
        mSnapshotName = name;
    }

    public String getSnapshotName() {
        return mSnapshotName;
    }

    public void setSnapshotID(SnapshotID ID) {
        mSnapshotID = ID;
    }

    public SnapshotID getSnapshotID() {
        return mSnapshotID;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}

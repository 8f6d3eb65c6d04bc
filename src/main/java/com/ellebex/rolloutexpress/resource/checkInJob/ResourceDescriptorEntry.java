/*
 * Holds one descriptor entry's name and its owner, group and permission strings, built either from
 * an entry or defaultEntry XML element or directly from given values. The element constructor
 * rejects any non-null name that is neither "root" nor begins with "root/", and it reads settings
 * only from the first settings child. Values are stored as given, so ":NONE:" markers and nulls
 * both reach the getters unchanged.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.sun.n1.util.RPCSerializable;

import org.w3c.dom.Element;

/**
 * The <code>ResourceDescriptorEntry</code> class represents an entry
 * in the resource descriptor.
 */
public class ResourceDescriptorEntry implements RPCSerializable {
    /**
     * Marker used in place of an owner, group or permissions value that is not known.
     */
    public static final String NO_VALUE_SENTINEL = ":NONE:";

    public static final String ROOT = "root";

    static String NAME_ATTR = "name";
    static String SETTINGS_ELEMENT = "settings";

    static String OWNER_ATTR = "owner";
    static String GROUP_ATTR = "group";
    static String PERMISSIONS_ATTR = "permissions";

    //
    // Fields
    //

    /**
     * the name of this entry
     */
    private String mName;

    /**
     * the owner of the file
     */
    private String mOwner;

    /**
     * the group of the file
     */
    private String mGroup;

    /**
     * the permissions of the file
     */
    private String mPermissions;

    //
    // Constructors
    //

    ResourceDescriptorEntry(Element element)
        throws SystemModelParseException
    {
        mName = XMLUtil.getAttribute(element, NAME_ATTR);

        // For example "root" and "root/etc" are accepted, while "rootx" and "etc/root" are
        // rejected; a null name, as on a defaultEntry, passes.
        if ((mName != null) && (!mName.equals(ROOT)) && (!mName.startsWith(ROOT + '/'))) {
            ROXMessage message = new ROXMessage("rsrc.descriptor.MALFORMED_ENTRY_NAME",
                                                new String[] { mName, ROOT });
            throw new SystemModelParseException(message);
        }

        Element [] settings = XMLUtil.getChildren(element, SETTINGS_ELEMENT);
        // Without a settings child, the owner, group and permissions stay null.
        if (settings.length > 0) {
            mOwner = XMLUtil.getAttribute(settings[0], OWNER_ATTR);
            mGroup = XMLUtil.getAttribute(settings[0], GROUP_ATTR);
            mPermissions = XMLUtil.getAttribute(settings[0], PERMISSIONS_ATTR);
        }
    }

    ResourceDescriptorEntry(String name, String owner,
                            String group, String permissions)
    {
        mName = name;
        mOwner = owner;
        mGroup = group;
        mPermissions = permissions;
    }

    public String getName() {
        return mName;
    }

    public String getOwner() {
        return mOwner;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getPermissions() {
        return mPermissions;
    }
}

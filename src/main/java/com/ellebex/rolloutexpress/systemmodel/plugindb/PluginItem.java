/*
 * Base for entries parsed from a plugin descriptor's XML. readFromXML picks a concrete item by the
 * element's tag name. generateFromXMLWrapper turns an item into a PluginMember for a given plugin,
 * wrapping persistence failures with the item's type and identifier. validatePluginOwnership is a
 * shared check that an existing object belongs to the plugin acting on it.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import org.w3c.dom.Element;

public abstract class PluginItem implements RPCSerializable, Cloneable {
    /**
     * Transient, so it is not carried when the item is serialized; set through setDescriptor.
     */
    protected transient PluginDescriptor mDescriptor;

    /**
     * Throws notObjectOwnerError, naming the plugin, its version and the object, when the object's
     * plugin ID differs from the plugin's own ID.
     */
    static void validatePluginOwnership(PluginImpl plugin,
                                        PluginID objectPluginID,
                                        String objectType,
                                        String objectName)
        throws PersistenceManagerException
    {
        if (!plugin.getID().equals(objectPluginID)) {
            throw PluginException.notObjectOwnerError(plugin.getName(),
                                                      plugin.getVersionNumber().getAsString(),
                                                      objectType,
                                                      objectName);
        }
    }

    PluginItem() {
    }

    void setDescriptor(PluginDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    /**
     * Dispatches on the exact tag name; for example, a plan element gives a PlanItem. Only
     * component and plan items receive the descriptor. An unrecognised tag returns null, so
     * callers must check for it.
     */
    static PluginItem readFromXML(Element itemElement, PluginDescriptor descriptor)
        throws PluginException
    {
        String itemType = itemElement.getNodeName();

        if (itemType.equals("folder")) {
            return new FolderItem(itemElement);
        }

        if (itemType.equals("hostType")) {
            return new HostTypeItem(itemElement);
        }

        if (itemType.equals("hostSet")) {
            return new HostSetItem(itemElement);
        }

        if (itemType.equals("hostSearch")) {
            return new HostSearchItem(itemElement);
        }

        if (itemType.equals("component")) {
            return new ComponentItem(itemElement, descriptor);
        }

        if (itemType.equals("plan")) {
            return new PlanItem(itemElement, descriptor);
        }

        return null;
    }

    /**
     * Only PersistenceManagerException is wrapped, so the error names which item failed;
     * RPCException passes through unchanged.
     */
    PluginMember generateFromXMLWrapper(PluginImpl plugin)
        throws PersistenceManagerException, RPCException
    {
        try {
            return generateFromXML(plugin);
        } catch (PersistenceManagerException e) {
            throw PluginException.objectCreationError(getObjectType(),
                                                      getObjectIdentifier(),
                                                      e);
        }
    }

    abstract PluginMember generateFromXML(PluginImpl plugin)
        throws PersistenceManagerException, RPCException;

    abstract String getObjectType();
    abstract String getObjectIdentifier();
}

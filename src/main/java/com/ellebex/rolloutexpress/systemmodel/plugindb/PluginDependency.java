package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import org.w3c.dom.Element;

/**
 * Descriptor for a dependency from one plugin to another plugin, identified
 * by the name and version read from a pluginRef element.
 */
public class PluginDependency implements RPCSerializable {
    /**
     * Name of the plugin being depended upon.
     */
    private String              mName;

    /**
     * The version of the plugin being depended upon.
     */
    private VersionNumber       mVersion;

    /**
     * The element type name for this construct in xml.
     */
    static final String ELEMENT_NAME = "pluginRef";

    /**
     * The attribute name for the name of the plugin.
     */
    private static final String NAME_ATTR = "name";

    /**
     * The attribute for the version number.
     */
    private static final String VERSION_ATTR = "version";


    /**
     * Default constructor.  For RPC construction only.
     */
    private PluginDependency() { }

    /**
     * Construct a Plugin Dependency from its xml element.
     *
     * @param inElement the element to construct the Plugin Dependency from.
     * @exception PersistenceManagerException thrown if there is a problem
     * construction this object from the corresponding element.
     */
    PluginDependency(Element inElement) throws PersistenceManagerException {
        // The name and version are both read from the same pluginRef element. The version
        // attribute text is passed straight to the VersionNumber constructor.
        setName(XMLUtil.getAttribute(inElement, NAME_ATTR));
        setVersion(new VersionNumber(XMLUtil.getAttribute(inElement,
                                                          VERSION_ATTR)));
    }

    /**
     * @return Gets the name of the plugin depended upon.
     */
    public String getName() {
        // The name is kept exactly as read from the element. It is not checked here against any
        // existing plugin.
        return mName;
    }

    /**
     * Sets the name of the plugin depended upon.
     *
     * @param inName the name of the plugin.
     */
    private void setName(String inName) {
        mName = inName;
    }

    /**
     * @return the version of the plugin depended upon.
     */
    public VersionNumber getVersion() {
        return mVersion;
    }

    /**
     * Set the version of the plugin depended upon.
     *
     * @param inVersion the version of the plugin.
     */
    private void setVersion(VersionNumber inVersion) {
        mVersion = inVersion;
    }
}

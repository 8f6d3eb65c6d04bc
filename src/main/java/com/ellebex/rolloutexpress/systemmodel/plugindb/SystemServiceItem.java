package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefImplTable;

import org.w3c.dom.Element;

/**
 * A system service item represents one system service element, as defined in
 * a plugin.xml file. A system service item exists as its own entity in the
 * plugin interface layer, but in the persistent layer it is represented
 * as a system service ref.
 *
 */
public class SystemServiceItem extends PluginItem {

    static final String ELEMENT_NAME = "systemService";

    private static final String NAME_ATTR = "name";

    private static final String DESCRIPTION_ATTR = "description";

    //FIELDS
    private String mName;
    private String mDescription;


    //CONSTRUCTOR
    private SystemServiceItem() {
        // does nothing
    }

    SystemServiceItem(Element itemElem) {
        setName(XMLUtil.getAttribute(itemElem, NAME_ATTR));
        setDescription(XMLUtil.getAttribute(itemElem, DESCRIPTION_ATTR));
    }


    // GETTERS / SETTERS
    public String getName() {
        return mName;
    }
    private void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }
    private void setDescription(String description) {
        mDescription = description;
    }


    //ABSTRACTMETHODS
    PluginMember generateFromXML(PluginImpl plugin) throws PersistenceManagerException,
                                                           RPCException {
        SystemServiceRef ser = new SystemServiceRef();

        /* execute a query with the appropriate parameters to see if
           the system service ref already exists within the database */
        try {
            // The stored ref is found by the plugin-qualified name (plugin name, separator, item
            // name), while setSimpleName below stores only the item name.
            SingleSystemServiceRefQuery query = SingleSystemServiceRefQuery.byName(
                        new StringBuffer().append(plugin.getName())
                                          .append(Plugin.NAME_SEPARATOR)
                                          .append(mName).toString());
            // An existing ref is updated in place; if none has that name, the catch creates a new
            // ref owned by this plugin.
            ser = query.select();
        }
        catch (NoResultsFoundException nrfe) {
            // if the system service ref doesn't exist, create it
            ser = new SystemServiceRef(plugin.getID());
        }

        // set the name and description
        ser.setSimpleName(mName);
        // A missing description attribute leaves an existing ref's description unchanged rather
        // than clearing it.
        if (mDescription != null) {
            ser.setDescription(mDescription);
        }

        return ser;
    }

    String getObjectType() {
        return PersistenceManager.getObjectName(SystemServiceRefImplTable.DEFAULT.
                getJavaClass()).toString();
    }

    /**
     * Returns the unqualified name, without the plugin prefix used for the database lookup.
     */
    String getObjectIdentifier() {
        return getName();
    }
}

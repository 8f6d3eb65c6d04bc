/*
 * Holds one host type entry parsed from a plugin descriptor and writes it to the host database.
 * The constructor reads the name, the description and an optional list of variables with their
 * default values. generateFromXML then finds the host type stored under the plugin-qualified name,
 * or creates one owned by the plugin, copies these values onto it, saves it and records its ID on
 * the plugin.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostTypeQuery;

import org.w3c.dom.Element;

public class HostTypeItem
extends PluginItem {



    // plugin XML element name
    static final String         ELEMENT_NAME = "hostType";


    private static final String NAME_ATTR = "name";
    private static final String DESCRIPTION_ATTR = "description";

    private static final String VAR_LIST_ELEMENT       = "varList";
    private static final String VAR_ELEMENT_NAME       = "var";

    private static final String DEFAULT_ATTR = "default";


    private String mName;
    private String mDescription;
    /**
     * Empty, never null, when the XML has no varList element.
     */
    private HostTypeVarList mVarList;


    private HostTypeItem() {
    }

    HostTypeItem(Element element) {
        setName(XMLUtil.getAttribute(element, NAME_ATTR));
        setDescription(XMLUtil.getAttribute(element, DESCRIPTION_ATTR));

        mVarList = new HostTypeVarList();
        Element[] list = XMLUtil.getChildren(element, VAR_LIST_ELEMENT);
        // Only the first varList child is read and any further ones are ignored; variables are
        // added at index i, which keeps document order.
        if (list.length > 0) {
            // the element is optional, so check if it's there first
            Element[] hostTypeVars = XMLUtil.getChildren(list[0], VAR_ELEMENT_NAME);
            for (int i = 0; i < hostTypeVars.length; i++) {
                mVarList.add(i,
                             new HostTypeVar(
                                  XMLUtil.getAttribute(hostTypeVars[i], NAME_ATTR),
                                  XMLUtil.getAttributeEmptyAllowed(hostTypeVars[i], DEFAULT_ATTR)));
            }
        }
    }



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

    /**
     * Returns the stored list itself, the same instance later passed to setVarList, so changes
     * made through it reach what generateFromXML saves.
     */
    public HostTypeVarList getVarList() {
        return mVarList;
    }



    PluginMember generateFromXML(PluginImpl plugin)
            throws PersistenceManagerException,
                   RPCException {

        HostType hostType = null;

        // The lookup uses plugin name + NAME_SEPARATOR + mName; a type that is found is updated
        // and keeps its ID.
        try {
            SingleHostTypeQuery query = SingleHostTypeQuery.byName(plugin.getName() +
                                                       Plugin.NAME_SEPARATOR + mName);

            hostType = query.select();
        }
        catch (NoResultsFoundException e) {
            hostType = new HostType(plugin.getID());
        }

        hostType.setSimpleName(mName);

        // A null description leaves the existing one alone, but the var list is always set, so an
        // absent varList gives the type an empty list.
        if (mDescription != null) {
            hostType.setDescription(mDescription);
        }

        hostType.setVarList(mVarList);

        hostType.save(false);

        plugin.addHostType(hostType.getID());

        return hostType;
    }


    String getObjectType() {
        return PersistenceManager.getObjectName(HostTypeImplTable.DEFAULT.getJavaClass()).toString();
    }

    String getObjectIdentifier() {
        return mName;
    }

}

/*
 * Holds one host set entry parsed from a plugin descriptor and turns it into a stored HostSet. The
 * constructor copies the name, description and unsupported flag, and collects the names listed by
 * hostSetRef and hostSearchRef children. generateFromXML updates the host set already stored under
 * the plugin-qualified name, or creates one owned by the plugin. It then resolves each referenced
 * name to an ID, checking that the object belongs to this plugin or one of its dependencies, saves
 * the set and records its ID on the plugin.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSearchQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;

import java.util.Vector;

import org.w3c.dom.Element;

public class HostSetItem
extends PluginItem {



    // plugin XML element name
    static final String         ELEMENT_NAME = "hostSet";


    private static final String NAME_ATTR = "name";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String UNSUPPORTED_ATTR = "unsupported";

    /**
     * Child elements whose name attributes list the member host sets and host searches; each may
     * appear any number of times, including none.
     */
    private static final String HOST_SET_ELEMENT_NAME = "hostSetRef";
    private static final String HOST_SEARCH_ELEMENT_NAME = "hostSearchRef";


    private String mName;
    private String mDescription;
    private boolean mIsUnsupported;

    /**
     * Names exactly as written in the XML, in document order; unqualified ones are prefixed with
     * the plugin name only later, in generateFromXML.
     */
    private Vector mMemberHostSets;
    private Vector mMemberHostSearches;


    private HostSetItem() {
    }

    /**
     * The unsupported flag defaults to false when the attribute is absent, so a host set counts as
     * supported unless it says otherwise.
     */
    HostSetItem(Element element) {
        setName(XMLUtil.getAttribute(element, NAME_ATTR));
        setDescription(XMLUtil.getAttribute(element, DESCRIPTION_ATTR));
        setIsUnsupported(XMLUtil.getBooleanAttribute(element, UNSUPPORTED_ATTR, false));

        mMemberHostSets = getHostEntityReferences(element, HOST_SET_ELEMENT_NAME);
        mMemberHostSearches = getHostEntityReferences(element, HOST_SEARCH_ELEMENT_NAME);
    }


    /**
     * Returns a new Vector holding the name attribute of every child of element called refName, in
     * document order; with no such children it is empty, and the loops in generateFromXML add no
     * members.
     */
    private Vector getHostEntityReferences(Element element, String refName) {
        Vector v = new Vector();

        Element[] refs = XMLUtil.getChildren(element, refName);
        for (int i = 0; i < refs.length; i++) {
            v.add(XMLUtil.getAttribute(refs[i], NAME_ATTR));
        }

        return v;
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

    public boolean getIsUnsupported() {
        return mIsUnsupported;
    }

    private void setIsUnsupported(boolean isUnsupported) {
        mIsUnsupported = isUnsupported;
    }


    /**
     * toArray with a zero-length array yields an array sized to the Vector, so changing the result
     * does not change the stored list.
     */
    public String[] getMemberHostSets() {
        return (String[]) mMemberHostSets.toArray(new String[0]);
    }

    public String[] getMemberHostSearches() {
        return (String[]) mMemberHostSearches.toArray(new String[0]);
    }


    PluginMember generateFromXML(PluginImpl plugin)
            throws PersistenceManagerException,
                   RPCException {
        boolean shouldThrow = false;

        HostSet hostSet = null;

        // An existing set is looked up by plugin name + NAME_SEPARATOR + mName; if found it is
        // updated in place and keeps its ID, otherwise a new set owned by this plugin is built.
        try {
            SingleHostSetQuery query = SingleHostSetQuery.byName(plugin.getName() +
                                                       Plugin.NAME_SEPARATOR + mName);

            hostSet = query.select();
        }
        catch (NoResultsFoundException e) {
            hostSet = new HostSet(plugin.getID());
        }


        hostSet.setSimpleName(mName);

        // A null description leaves any description already on the set unchanged.
        if (mDescription != null) {
            hostSet.setDescription(mDescription);
        }

        // The XML carries the negative flag and HostSet the positive one, so unsupported="true"
        // gives setIsSupported(false).
        hostSet.setIsSupported(! getIsUnsupported());


        String[] hostSearchNames = getMemberHostSearches();
        HostSearchIDSet hostSearches = new HostSearchIDSet();
        for (int i = 0; i < hostSearchNames.length; i++) {
            String hostSearchOrigName = hostSearchNames[i];
            String hostSearchName = hostSearchOrigName;
            // A name without the separator is taken as local and qualified with this plugin's
            // name; a name that already contains it is used as is, so it can refer to another
            // plugin's object, subject to the dependency check below.
            if (hostSearchName.indexOf(Plugin.NAME_SEPARATOR) == -1) {
                hostSearchName = plugin.getName() +
                                 Plugin.NAME_SEPARATOR + hostSearchName;
            }

            SingleHostSearchQuery query = SingleHostSearchQuery.byName(hostSearchName);
            SummaryHostSearch sHostSearch = null;
            try {
                sHostSearch = query.selectSummaryView();

                // make sure the host search's plugin is not different from this plugin
                // and is not in this plugin's dependency set
                PluginID pluginID = sHostSearch.getPluginID();
                if (!plugin.getID().equals(pluginID) &&
                    !plugin.getDependencies().contains(pluginID)) {
                    // exception thrown outside the try..catch block
                    shouldThrow = true;
                }
            }
            catch (NoResultsFoundException e) {
                // exception thrown outside this try..catch block
                shouldThrow = true;
            }

            // shouldThrow is shared with the host set loop below, but it is set only right before
            // this throw, so it is false at the start of every iteration reached. The error
            // reports the name as written in the XML, not the qualified form.
            if (shouldThrow) {
                throw PluginException.objectDependencyError(
                    plugin.getName(),
                    plugin.getVersionNumber().getAsString(),
                    "hostSearch",
                    hostSearchOrigName);
            }

            // sHostSearch is non-null here, because a failed lookup sets shouldThrow and leaves
            // the method above.
            hostSearches.add(sHostSearch.getID());
        }
        // The ID set is built fresh from the XML on each run and is not merged with the members
        // the loaded set already had.
        hostSet.setMemberHostSearchIDSet(hostSearches);

        String[] hostSetNames = getMemberHostSets();
        HostSetIDSet hostSets = new HostSetIDSet();
        for (int i = 0; i < hostSetNames.length; i++) {
            String hostSetOrigName = hostSetNames[i];
            String hostSetName = hostSetOrigName;
            if (hostSetName.indexOf(Plugin.NAME_SEPARATOR) == -1) {
                hostSetName = plugin.getName() +
                                 Plugin.NAME_SEPARATOR + hostSetName;
            }

            SingleHostSetQuery query = SingleHostSetQuery.byName(hostSetName);
            SummaryHostSet sHostSet = null;
            try {
                sHostSet = query.selectSummaryView();

                // make sure the host set's plugin is not different from this plugin
                // and is not in this plugin's dependency set
                PluginID pluginID = sHostSet.getPluginID();
                if (!plugin.getID().equals(pluginID) &&
                    !plugin.getDependencies().contains(pluginID)) {
                    // exception thrown outside the try..catch block
                    shouldThrow = true;
                }
            }
            catch (NoResultsFoundException e) {
                // exception thrown outside the try..catch block
                shouldThrow = true;
            }

            if (shouldThrow) {
                throw PluginException.objectDependencyError(
                    plugin.getName(),
                    plugin.getVersionNumber().getAsString(),
                    "hostSet",
                    hostSetOrigName);
            }

            hostSets.add(query.selectSummaryView().getID());
        }
        hostSet.setMemberHostSetIDSet(hostSets);

        // Saved only after both member collections have resolved; any bad reference throws first,
        // so save is never reached.
        hostSet.save();

        plugin.addHostSet(hostSet.getID());

        return hostSet;
    }


    /**
     * Derived from the persistence name of the host set table's Java class, not from ELEMENT_NAME.
     */
    String getObjectType() {
        return PersistenceManager.getObjectName(HostSetImplTable.DEFAULT.getJavaClass()).toString();
    }

    String getObjectIdentifier() {
        return mName;
    }

}

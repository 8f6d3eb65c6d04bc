/*
 * Presents a summary view of a single ComponentImpl, where most accessors forward straight to the
 * wrapped component, so they report its current values. createFromResultSet loads a full component
 * from a result row through ComponentImplTable and returns that component's summary view. A few
 * accessors differ from the forwarded name: getPath returns the path ID, getLocalIgnorePaths
 * returns the ignore paths, and isSimpleComponent reads getIsSimpleComponent.
 * getCompatiblePlatforms goes further, querying the host set named by the component's platform.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedData;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.message.MessageManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Public interface to the summary view of a <code>ComponentImpl</code>
 */
public class SummaryComponent implements StandardObject,
                                         VersionedData,
                                         RPCSerializable,
                                         HasObjectID,
                                         UsingObject,
                                         ElementDescriptor,
                                         PluginMember
{
    //============================
    // Constructors
    //============================

    private SummaryComponent() {}

    /**
     * Every accessor dereferences the wrapped component, so a null component makes later calls
     * throw NullPointerException.
     */
    SummaryComponent(ComponentImpl component) {
        setComponent(component);
    }


    //============================
    // Public API
    //============================

    ComponentImpl getComponent() {
        return mComponent;
    }

    /**
     * Package-private, so code in this package can point an existing summary at another
     * ComponentImpl; later calls read from that one.
     */
    void setComponent(ComponentImpl component) {
        mComponent = component;
    }


    //============================
    // StandardObject implementation
    //============================

    public ObjectID getObjectID() {
        // The object ID is the component ID; this method only widens the return type.
        return getID();
    }

    public ComponentID getID() {
        return getComponent().getID();
    }

    public Visibility getVisibility() {
        return getComponent().getVisibility();
    }


    //============================
    // Component accessors
    //============================

    public AccessMode getAccessMode() {
        return getComponent().getAccessMode();
    }

    public Modifier getModifier() {
        return getComponent().getModifier();
    }

    public String getName() {
        return getComponent().getName();
    }

    /**
     * Returns the component's path ID; no folder is loaded.
     */
    public FolderID getPath() {
        return getComponent().getPathID();
    }

    public String getFullName() {
        return getComponent().getFullName();
    }

    public String getDescription() {
        return getComponent().getDescription();
    }

    public String getLabel() {
        return getComponent().getLabel();
    }

    public int getUpdateCount() {
        return getComponent().getUpdateCount();
    }

    public String getPlatform() {
        return getComponent().getPlatform();
    }

    MultiHostSetQuery getCompatiblePlatforms()
        throws PersistenceManagerException, RPCException
    {
        // Finds the host set whose name equals the component's platform string, then returns a
        // query, not results, over that host set's descendants; both steps may raise the declared
        // persistence or RPC exceptions.
        SummaryHostSet platform =
            SingleHostSetQuery.byName(getPlatform()).selectSummaryView();
        return platform.getID().getDescendantsQuery();
    }

    public String getLocalLimitToHostSet() {
        return getComponent().getLocalLimitToHostSet();
    }

    public String getExtendsTypeName() {
        return getComponent().getExtendsTypeName();
    }

    public String getSoftwareVendor() {
        return getComponent().getSoftwareVendor();
    }

    public String getAuthor() {
        return getComponent().getAuthor();
    }

    public String getLocalInstallPath() {
        return getComponent().getLocalInstallPath();
    }

    public String[] getLocalIgnorePaths() {
        return getComponent().getIgnorePaths();
    }

    public boolean isDerivedComponent() {
        return getComponent().isDerivedComponent();
    }

    public boolean isSimpleComponent() {
        return getComponent().getIsSimpleComponent();
    }

    public SourceInfo getSourceInfo() {
        return getComponent().getSourceInfo();
    }


    //============================
    // VersionedData implementation
    //============================

    public UserID getUserID() {
        return getComponent().getUserID();
    }

    public Date getTimeStamp() {
        return getComponent().getTimeStamp();
    }

    public VersionNumber getVersionNumber() {
        return getComponent().getVersionNumber();
    }

    public ObjectID getRootObjectID() {
        // The root object ID is the component's root ID; only the return type differs.
        return getRootID();
    }

    public ComponentID getRootID() {
        return getComponent().getRootID();
    }


    //============================
    // Static methods
    //============================

    public static SummaryComponent createFromResultSet(ComponentImplTable table, ResultSet rs)
        throws PersistenceManagerException, SQLException
    {
            // The full row is loaded as a ComponentImpl first, and the summary returned is
            // whatever that component gives as its summary view.
            return table.retrieveObject(rs).getSummaryView();
    }

    // ElementDescriptor implementation

    public String getElementDescription() {
        // The text comes from one message key, so it is the same for every component.
        return MessageManager.messageAsString("cdb.member.component");
    }

    // PluginMember implementation

    public PluginID getPluginID() {
        return getComponent().getPluginID();
    }

    /**
     * @return True if the component would need to move from the supplied
     * name and path.
     */
    boolean isMoveNeeded(String name, SummaryFolder path) {
        // Forwards to the component, which decides whether the given name and folder differ from
        // its own.
        return getComponent().isMoveNeeded(name, path);
    }


    //============================
    // Member variables
    //============================

    private ComponentImpl mComponent;
}

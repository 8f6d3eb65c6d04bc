package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSearchQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plugindb.MultiPluginQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginDescriptor;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginIDSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImportSessionID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImportSessionInfo;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SinglePluginQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Bean containing information to be rendered to and read in from the
 * view and edit pages from the Plugin Details Dialog
 */
public class PluginDetailsBean extends ServletBean
{
    /**
     * This is only assigned through setPluginJARFilePath and read back through its getter; no
     * method here opens it.
     */
    private String mPluginJARFilePath = ""; // Absolute, server-side path to file

    /**
     * This is empty until importPlugin or setPluginImportSessionID runs. getImportSessionInfo and
     * cancelImport build an ID from it either way.
     */
    private String mPluginImportSessionID = "";
    private String mPluginID = "";
    private Plugin mPlugin = null;
    private String mPluginName = "";
    private String mPluginVersion = "";
    private String mPluginMenuOrder = "";
    private String mPluginDescription = "";
    private String mPluginVendor = "";
    private String mPluginCertificateIssuer = "";
    private String mPluginCertificateSubject = "";
    private String mPluginCertificateText = "";
    private String mCustomPagePath = "";
    private String mMenuItemName = "";
    /**
     * Every array starts empty, so the getters never return null before loadDetails. Each loader
     * replaces a whole group at once and keeps it index-aligned: entry i of the IDs, names and
     * versions all describe the same object.
     */
    private String mPlanIDs [] = new String[0];
    private String mPlanNames [] = new String[0];
    private String mPlanVersions [] = new String[0];
    private String mComponentIDs [] = new String[0];
    private String mComponentNames [] = new String[0];
    private String mComponentVersions [] = new String[0];
    private String mComponentTypeIDs [] = new String[0];
    private String mComponentTypeNames [] = new String[0];
    private String mSystemServiceIDs [] = new String[0];
    private String mSystemServiceNames [] = new String[0];
    private String mHostSetIDs [] = new String[0];
    private String mHostSetNames [] = new String[0];
    private String mHostSearchIDs [] = new String[0];
    private String mHostSearchNames [] = new String[0];
    private String mHostTypeIDs [] = new String[0];
    private String mHostTypeNames [] = new String[0];
    private String mFolderIDs [] = new String[0];
    private String mFolderNames [] = new String[0];
    private String mDependOnPluginIDs [] = new String[0];
    private String mDependOnPluginNames [] = new String[0];
    private boolean mHasReadme = false;
    /**
     * This stays true until loadDetails asks PermissionChecker.
     */
    private boolean mWriteOnPlugin = true;
    private String mMode = "";
    /**
     * The count read by loadDetails can be replaced through setUpdateCount, and persist hands
     * whatever value is held to the plugin before save.
     */
    private int mUpdateCount = 0;

    /**
     * Returns the Plugin ID if one has been set, otherwise the
     * bean's default ID.
     *
     * @return The ID of this bean.
     */
    public String getID() {
        // An empty plugin ID means "not set", so the base bean's ID is used instead. setPluginID
        // must not be given null, or this equals call throws NullPointerException.
        if (!mPluginID.equals("")) {
            return mPluginID;
        }
        return super.getID();
    }

    /**
     * Creates a new <code>PluginDetailsBean</code> instance.
     *
     */
    public PluginDetailsBean() {
    }

    /**
     * Returns the <code>PluginImportSessionInfo</code> object for this
     * <code>PluginDetailsBean</code>
     *
     * @return The <code>PluginImportSessionInfo</code> object for this
     * <code>PluginDetailsBean</code>
     */
    public PluginImportSessionInfo getImportSessionInfo()
        throws EllebexException
    {
        // A new ID is built on each call, so this reflects whatever session ID is stored at that
        // moment.
        PluginImportSessionID pisid = new PluginImportSessionID(mPluginImportSessionID);
        return pisid.getInfo();
    }

    /**
     * Returns the value of the Plugin Import Session ID.
     *
     * @return Returns the Plugin Import Session ID.
     */
    public String getPluginImportSessionID()
    {
        return mPluginImportSessionID;
    }

    /**
     * Returns the absolute, server-side path to the Plugin JAR file
     */
    public String getPluginJARFilePath()
    {
        return mPluginJARFilePath;
    }

    /**
     * Returns the value of the Plugin ID.
     *
     * @return Returns the Plugin ID.
     */
    public String getPluginID()
    {
        // Like getID, this falls back to the base bean ID when no plugin ID has been set or
        // loaded.
        return getID();
    }

    /**
     * Returns the value of the Plugin name.
     *
     * @return Returns the Plugin name.
     */
    public String getPluginName()
    {
        return mPluginName;
    }

    /**
     * Returns the value of the Plugin version.
     *
     * @return Returns the Plugin version.
     */
    public String getPluginVersion()
    {
        return mPluginVersion;
    }

    /**
     * Returns the value of the Plugin menu order.
     *
     * @return Returns the Plugin menu order.
     */
    public String getPluginMenuOrder()
    {
        return mPluginMenuOrder;
    }

    /**
     * Returns the value of the Plugin description.
     *
     * @return Returns the Plugin description.
     */
    public String getPluginDescription()
    {
        return mPluginDescription;
    }

    /**
     * Returns the value of the Plugin vendor.
     *
     * @return Returns the Plugin vendor.
     */
    public String getPluginVendor()
    {
        return mPluginVendor;
    }

    /**
     * Returns the common name of the Plugin certificate issuer.
     *
     * @return Returns the Plugin certificate issuer.
     */
    public String getPluginCertificateIssuer() {
        return mPluginCertificateIssuer;
    }

    /**
     * Returns the subject name of the Plugin certificate.
     *
     * @return Returns the Plugin certificate subject.
     */
    public String getPluginCertificateSubject() {
        return mPluginCertificateSubject;
    }

    /**
     * Returns the text form of the Plugin certificate.
     *
     * @return Returns the Plugin certificate text.
     */
    public String getPluginCertificateText() {
        return mPluginCertificateText;
    }

    /**
     * Returns the path to shortcuts.html for this Plugin (if there is one)
     * This path is formatted as <PluginID>/<PluginVersion>/shortcuts.html
     */
    public String getCustomPagePath()
    {
        return mCustomPagePath;
    }

    /**
     * Returns the menu item name from the plugin
     */
    public String getMenuItemName()
    {
        return mMenuItemName;
    }

    /**
     * Returns the value of the Plugin plans.
     *
     * @return Returns the Plugin plan IDs.
     */
    public String[] getPlanIDs()
    {
        return mPlanIDs;
    }

    /**
     * Returns the value of the Plugin plans.
     *
     * @return Returns the Plugin plan names.
     */
    public String[] getPlanNames()
    {
        return mPlanNames;
    }

    /**
     * Returns the value of the Plugin plan versions.
     *
     * @return Returns the Plugin plan versions.
     */
    public String[] getPlanVersions()
    {
        return mPlanVersions;
    }

    /**
     * Returns the value of the Plugin components.
     *
     * @return Returns the Plugin componentIDs.
     */
    public String[] getComponentIDs()
    {
        return mComponentIDs;
    }

    /**
     * Returns the value of the Plugin components.
     *
     * @return Returns the Plugin componentNames.
     */
    public String[] getComponentNames()
    {
        return mComponentNames;
    }

    /**
     * Returns the value of the Plugin components.
     *
     * @return Returns the Plugin componentVersions.
     */
    public String[] getComponentVersions()
    {
        return mComponentVersions;
    }

    /**
     * Returns the value of the Plugin component types.
     *
     * @return Returns the Plugin component typeIDs.
     */
    public String[] getComponentTypeIDs()
    {
        return mComponentTypeIDs;
    }

    /**
     * Returns the value of the Plugin component types.
     *
     * @return Returns the Plugin component type names.
     */
    public String[] getComponentTypeNames()
    {
        return mComponentTypeNames;
    }

    /**
     * Returns the value of the Plugin system services.
     *
     * @return Returns the Plugin system service IDs.
     */
    public String[] getSystemServiceIDs()
    {
        return mSystemServiceIDs;
    }

    /**
     * Returns the value of the Plugin system services.
     *
     * @return Returns the Plugin system service names.
     */
    public String[] getSystemServiceNames()
    {
        return mSystemServiceNames;
    }

    /**
     * Returns the value of the Plugin host sets.
     *
     * @return Returns the Plugin host set IDs.
     */
    public String[] getHostSetIDs()
    {
        return mHostSetIDs;
    }

    /**
     * Returns the value of the Plugin host sets.
     *
     * @return Returns the Plugin host set names.
     */
    public String[] getHostSetNames()
    {
        return mHostSetNames;
    }

    /**
     * Returns the value of the Plugin host searches.
     *
     * @return Returns the Plugin host search IDs.
     */
    public String[] getHostSearchIDs()
    {
        return mHostSearchIDs;
    }

    /**
     * Returns the value of the Plugin host searches.
     *
     * @return Returns the Plugin host search names.
     */
    public String[] getHostSearchNames()
    {
        return mHostSearchNames;
    }

    /**
     * Returns the value of the Plugin host types.
     *
     * @return Returns the Plugin host type IDs.
     */
    public String[] getHostTypeIDs()
    {
        return mHostTypeIDs;
    }

    /**
     * Returns the value of the Plugin host types.
     *
     * @return Returns the Plugin host type names.
     */
    public String[] getHostTypeNames()
    {
        return mHostTypeNames;
    }

    /**
     * Returns the value of the Plugin folders.
     *
     * @return Returns the Plugin folder IDs.
     */
    public String[] getFolderIDs()
    {
        return mFolderIDs;
    }

    /**
     * Returns the value of the Plugin folders.
     *
     * @return Returns the Plugin folder names.
     */
    public String[] getFolderNames()
    {
        return mFolderNames;
    }

    /**
     * Returns the value of the Plugin dependencies.
     *
     * @return Returns the Plugin dependent plugins' IDs.
     */
    public String[] getDependOnPluginIDs()
    {
        return mDependOnPluginIDs;
    }

    /**
     * Returns the value of the Plugin dependencies.
     *
     * @return Returns the Plugin dependent plugins' names.
     */
    public String[] getDependOnPluginNames()
    {
        return mDependOnPluginNames;
    }

    /**
     * Returns whether or not the Plugin has a ReadMe file
     *
     * @return boolean
     */
    public boolean getHasReadme()
    {
        return mHasReadme;
    }

    /**
     * Returns true if this user has Write access on plugins.
     *
     * @return Whether or not the user has Write access on plugins.
     */
    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }

    /**
     * Returns the value of the Plugin launch mode.
     *
     * @return Returns the Plugin launch mode.
     */
    public String getMode()
    {
        return mMode;
    }

    /**
     * Returns the value of the Plugin update count.
     *
     * @return Returns the Plugin update count.
     */
    public int getUpdateCount()
    {
        return mUpdateCount;
    }

    /**
     * Sets the value of the Plugin Import Session ID.
     *
     * @param newPluginImportSessionID The value to assign to the Plugin Import
     * Session ID.
     */
    public void setPluginImportSessionID(String newPluginImportSessionID)
    {
        mPluginImportSessionID = newPluginImportSessionID;
    }

    /**
     * Sets the value of the Plugin ID.
     *
     * @param newPluginID The value to assign to the Plugin ID.
     */
    public void setPluginID(String newPluginID)
    {
        mPluginID = newPluginID;
    }

    /**
     * Sets the value of the Plugin menu order.
     *
     * @param newPluginMenuOrder The value to assign to the Plugin menu order.
     */
    public void setPluginMenuOrder(String newPluginMenuOrder)
    {
        mPluginMenuOrder = newPluginMenuOrder;
    }

    /**
     * Sets the absolute, server-side path to the Plugin JAR file
     *
     * @param newPluginJARFilePath The value to assign to the Plugin JAR file path.
     */
    public void setPluginJARFilePath(String newPluginJARFilePath)
    {
        mPluginJARFilePath = newPluginJARFilePath;
    }

    /**
     * Sets the value of the Plugin launch mode.
     *
     * @param newMode The value to assign to the Plugin launch mode.
     */
    public void setMode(String newMode)
    {
        mMode = newMode;
    }

    /**
     * Sets the value of the Plugin update count.
     *
     * @param newUpdateCount The value to assign to the Plugin update count.
     */
    public void setUpdateCount(int newUpdateCount)
    {
        mUpdateCount = newUpdateCount;
    }

    /**
     * Imports the plugin
     *
     * @param pluginJarFile The <CODE>File</CODE> representing the
     * plugin JAR file.
     */
    public void importPlugin(File pluginJarFile)
       throws EllebexException, IOException
    {
        FileInputStream fis = new FileInputStream(pluginJarFile);
        PluginDescriptor pd = new PluginDescriptor(fis, true);
        // Only the session ID string is kept. The session details are fetched again later through
        // getImportSessionInfo, and the import can be abandoned through cancelImport.
        PluginImportSessionID pisid = Plugin.importPlugin(pd);
        mPluginImportSessionID = pisid.toString();
    }

    /**
     * Cancels any in progress Plugin import.
     */
    public void cancelImport()
       throws EllebexException
    {
        // This cancels the session whose ID is currently stored, whether it was set by
        // importPlugin or by the setter.
        PluginImportSessionID pisid = new PluginImportSessionID(mPluginImportSessionID);
        pisid.cancel();
    }

    /**
     * Loads the details about the Plugin.
     *
     * @param pluginID The ID of the Plugin.
     * @throws EllebexException If there is an error performing the operation.
     */
    public void loadDetails(String pluginID) throws EllebexException {
        PluginID pid = new PluginID(pluginID);
        SinglePluginQuery spq = pid.getByIDQuery();

        // The full Plugin is selected rather than a summary, because the certificate, readme and
        // dependency sets are read below and persist saves this same object.
        mPlugin = spq.select();

        // This stores the ID's string form rather than the raw argument.
        mPluginID = pid.toString();
        mPluginName = mPlugin.getName();
        mPluginVersion = mPlugin.getVersionNumber().getAsString();
        mPluginMenuOrder = mPlugin.getMenuOrder();
        // Only the description is mapped from null to ""; the vendor and the other values are
        // stored exactly as returned.
        mPluginDescription = (mPlugin.getDescription() == null) ? "" : mPlugin.getDescription();
        mPluginVendor = mPlugin.getVendor();

        // Without a certificate, all three certificate fields keep their previous values, which
        // are "" on a fresh bean.
        if (mPlugin.getCertificate() != null) {
            // A certificate that is not X.509 still gets its text stored, but its issuer and
            // subject are left unchanged.
            if (mPlugin.getCertificate() instanceof X509Certificate) {
                X509Certificate X509Cert = (X509Certificate) mPlugin.getCertificate();

                // The issuer is cut down to its common name, while the subject keeps its full
                // distinguished name.
                mPluginCertificateIssuer = parseCertCN(X509Cert.getIssuerDN().getName());
                mPluginCertificateSubject = X509Cert.getSubjectDN().getName();
            }
            mPluginCertificateText = mPlugin.getCertificate().toString();
        }

        mMenuItemName = mPlugin.getMenuItem();
        // Only the presence of a readme is recorded here; PluginReadmeDownloadAction fetches the
        // text itself.
        mHasReadme = (mPlugin.getReadMeText() != null);
        mUpdateCount = mPlugin.getUpdateCount();

        // The plugin's own custom page value only decides whether a path is built; the path itself
        // is made from the ID, the version and a fixed file name. File.separator gives backslashes
        // on a Windows server.
        if (mPlugin.getCustomPagePath() != null)
        {
            // shortcuts.html is looked up under <PluginID>/<PluginVersion>/
            mCustomPagePath = mPlugin.getID() + java.io.File.separator +
                              mPlugin.getVersionNumber().getAsString() + java.io.File.separator +
                              "shortcuts.html";
        }

        // Determine whether or not we have sufficient privileges to
        // edit the Plugin
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin();

        // Each loader reads mPlugin, so they must run after the select above. If one throws, the
        // lists loaded before it hold new data and the lists after it keep their earlier contents.
        loadPlans();
        loadComponents();
        loadComponentTypes();
        loadSystemServices();
        loadHostSets();
        loadHostSearches();
        loadHostTypes();
        loadFolders();
        loadPluginDependencies();
    }

    /**
     * Extracts the common name from a certificate DN.
     *
     * @param issuerDN The distinguished name to parse.
     *
     * @return The common name part of the DN.
     */
    private String parseCertCN(String issuerDN) {
        // The DN is trimmed first, so leading spaces do not stop the "CN=" test below.
        String certCN = issuerDN.trim();

        // "CN=" is stripped only when the DN starts with it; a DN that starts with another
        // attribute is returned whole.
        int pos = certCN.indexOf("CN=");
        if (pos == 0) {
            certCN = certCN.substring(3);
        }
        // The value is cut at the first ", O=". For example, "CN=Build Signer, O=Example, C=US"
        // gives "Build Signer", while "CN=Build Signer, OU=Tools, O=Example" gives "Build Signer,
        // OU=Tools". A DN with no ", O=" keeps everything after "CN=".
        pos = certCN.indexOf(", O=");
        if (pos > -1) {
            certCN = certCN.substring(0,pos);
        }
        return certCN;
    }

    /**
     * Loads the Plans in this Plugin.
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadPlans()
        throws EllebexException
    {
        ExecutionPlanIDSet epids = mPlugin.getPlans();
        MultiExecutionPlanQuery mepq = epids.getByIDsQuery();
        SummaryExecutionPlan[] sepa = mepq.selectSummaryView();
        // All three arrays take the result size, so an empty plan set leaves them as zero-length
        // arrays rather than null.
        int arrySize = sepa.length;

        mPlanIDs = new String[arrySize];
        mPlanNames = new String[arrySize];
        mPlanVersions = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryExecutionPlan sep = sepa[i];
            mPlanIDs[i] = sep.getID().toString();
            // The full path string and the name are joined with nothing inserted between them.
            mPlanNames[i] = sep.getPath().getFullPathString() + sep.getName();
            mPlanVersions[i] = sep.getVersionNumber().getAsString();
        }
    }

    /**
     * Loads the Components in this Plugin.
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadComponents()
        throws EllebexException
    {
        ComponentIDSet cids = mPlugin.getComponents();
        MultiComponentQuery mcq = cids.getByIDsQuery();
        SummaryComponent[] sca = mcq.selectSummaryView();
        int arrySize = sca.length;

        mComponentIDs = new String[arrySize];
        mComponentNames = new String[arrySize];
        mComponentVersions = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryComponent sc = sca[i];
            mComponentIDs[i] = sc.getID().toString();
            mComponentNames[i] = sc.getPath().getFullPathString() + sc.getName();
            mComponentVersions[i] = sc.getVersionNumber().getAsString();
        }
    }

    /**
     * Loads the Component Types.
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadComponentTypes()
        throws EllebexException
    {
        ComponentTypeRefIDSet ctrids = mPlugin.getComponentTypes();
        MultiComponentTypeRefQuery mctrq = ctrids.getByIDsQuery();
        // Component types and system services use plain select() because no summary view is used
        // for these references.
        ComponentTypeRef[] ctra = mctrq.select();
        int arrySize = ctra.length;

        mComponentTypeIDs = new String[arrySize];
        mComponentTypeNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            ComponentTypeRef ctr = ctra[i];
            mComponentTypeIDs[i] = ctr.getID().toString();
            mComponentTypeNames[i] = ctr.getName();
        }
    }

    /**
     * Loads The System Services in this plugin
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadSystemServices()
        throws EllebexException
    {
        SystemServiceRefIDSet ssrids = mPlugin.getSystemServices();
        MultiSystemServiceRefQuery mssrq = ssrids.getByIDsQuery();
        SystemServiceRef[] ssra = mssrq.select();
        int arrySize = ssra.length;

        mSystemServiceIDs = new String[arrySize];
        mSystemServiceNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SystemServiceRef ssr = ssra[i];
            mSystemServiceIDs[i] = ssr.getID().toString();
            mSystemServiceNames[i] = ssr.getName();
        }
    }

    /**
     * Loads the Host Sets in this plugin
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadHostSets()
        throws EllebexException
    {
        HostSetIDSet hsids = mPlugin.getHostSets();
        MultiHostSetQuery mhsq = hsids.getByIDsQuery();
        SummaryHostSet[] shsa = mhsq.selectSummaryView();
        int arrySize = shsa.length;

        mHostSetIDs = new String[arrySize];
        mHostSetNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryHostSet shs = shsa[i];
            mHostSetIDs[i] = shs.getID().toString();
            mHostSetNames[i] = shs.getName();
        }
    }

    /**
      * Loads the Host Searches in this plugin
      *
      * @throws EllebexException If there is an error performing the operation.
      */
    private void loadHostSearches()
         throws EllebexException
    {
         HostSearchIDSet hsids = mPlugin.getHostSearches();
         MultiHostSearchQuery mhsq = hsids.getByIDsQuery();
         SummaryHostSearch[] shsa = mhsq.selectSummaryView();
         int arrySize = shsa.length;

         mHostSearchIDs = new String[arrySize];
         mHostSearchNames = new String[arrySize];

         for (int i = 0; i < arrySize; i++) {
             SummaryHostSearch shs = shsa[i];
             mHostSearchIDs[i] = shs.getID().toString();
             mHostSearchNames[i] = shs.getName();
         }
     }

     /**
      * Loads the Host Types in this plugin
      *
      * @throws EllebexException If there is an error performing the operation.
      */
     private void loadHostTypes()
        throws EllebexException
    {
        HostTypeIDSet htids = mPlugin.getHostTypes();
        MultiHostTypeQuery mhtq = htids.getByIDsQuery();
        SummaryHostType[] shta = mhtq.selectSummaryView();
        int arrySize = shta.length;

        mHostTypeIDs = new String[arrySize];
        mHostTypeNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryHostType sht = shta[i];
            mHostTypeIDs[i] = sht.getID().toString();
            mHostTypeNames[i] = sht.getName();
        }
    }

    /**
     * Loads the Folders in this plugin
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadFolders()
        throws EllebexException
    {
        FolderIDSet fids = mPlugin.getFolders();
        MultiFolderQuery mfq = fids.getByIDsQuery();
        SummaryFolder[] sfa = mfq.selectSummaryView();
        int arrySize = sfa.length;

        mFolderIDs = new String[arrySize];
        mFolderNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryFolder sf = sfa[i];
            mFolderIDs[i] = sf.getID().toString();
            // A folder's display name is built from its parent folder's full path rather than from
            // its own path.
            mFolderNames[i] = sf.getParentFolderID().getFullPathString() + sf.getName();
        }
    }

    /**
     * Loads the Plugin dependencies for this plugin
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    private void loadPluginDependencies()
        throws EllebexException
    {
        PluginIDSet pids = mPlugin.getDependencies();
        MultiPluginQuery mpq = pids.getByIDsQuery();
        SummaryPlugin[] spa = mpq.selectSummaryView();
        int arrySize = spa.length;

        mDependOnPluginIDs = new String[arrySize];
        mDependOnPluginNames = new String[arrySize];

        for (int i = 0; i < arrySize; i++) {
            SummaryPlugin sp = spa[i];
            mDependOnPluginIDs[i] = sp.getID().toString();
            mDependOnPluginNames[i] = sp.getName();
        }
    }

    /**
     * Persists this <CODE>PluginDetailsBean</CODE>.
     *
     * @throws EllebexException If there is an error performing the operation.
     */
    public void persist()
        throws EllebexException
    {
        // Only the menu order and update count are written back; every other field of the bean is
        // display-only. loadDetails must have run first, because mPlugin is null on a fresh bean.
        mPlugin.setMenuOrder(mPluginMenuOrder);
        mPlugin.setUpdateCount(mUpdateCount);
        mPlugin.save();
    }
}

package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.util.enum_.NoSuchEnumException;

import org.apache.struts.util.MessageResources;

/**
 * This bean is used to handle the display of the host list jsp.
 */
public class HostsListBean extends ServletListBean
{

    /**
     * default sort order to use for the list
     */
    private static final HostOrder DEFAULT_SORT_ORDER = HostOrder.BY_APP_TYPE_ASC;

    /**
     * The name of each host.
     */
    private String[] mHostNames = new String[0];
    
    /**
     * The description of each host.
     */
    private String[] mHostDescriptions = new String[0];

    /**
     * The HostID of each Host.
     */
    private String[] mHostIDs = new String[0];

    /**
     * The HostType name of each Host.
     */
    private String[] mTypeNamesOfHost = new String[0];

    /**
     * The OS Name of each Host.
     */
    private String[] mHostOSNames = new String[0];

    /**
     * The OS Version of each Host.
     */
    private String[] mHostOSVersions = new String[0];

    /**
     * The OS Architecture of each Host.
     */
    private String[] mHostOSArchitectures = new String[0];

    /**
     * True if the Host is HIDDEN.
     */
    private boolean[] mIsHidden = new boolean[0];

    /**
     * True if the Host is prepared.
     */
    private boolean[] mIsPrepared = new boolean[0];

    /**
     * A list of what AppInstances are on each Host.
     */
    private String[] mAppInstances = new String[0];

    /**
     * FAT stuff! Used for the host types dropdown.
     */
    private String[] mTypeNames = new String[0];

    /**
     * FAT stuff! Used for the host types dropdown.
     */
    private String[] mTypeIDs = new String[0];

    /**
     * FAT stuff! Used for the host filter dropdown.
     */
    private String[] mFilterNames = new String[0];

    /**
     * FAT stuff! Used for the host filter dropdown.
     */
    private String[] mFilterIDs = new String[0];

    /**
     * FAT stuff! Used for the platform host sets dropdown.
     */
    private String[] mPlatformHostSetNames = new String[0];

    /**
     * FAT stuff! Used for the platform host sets dropdown.
     */
    private String[] mPlatformHostSetIDs = new String[0];

    /**
     * FAT stuff! Used for the application types dropdown.
     */
    private String[] mAppTypeNames = new String[0];

    /**
     * The current filter.
     */
    private String mCurrentFilterName = "";
    private String mCurrentFilterID = "";

    /**
     * The host ID of the host to be prepared when this action returns.
     */
    private String mSinglePrepareHostID = null;

    /**
     * The host ID of the host to be updated.
     */
    private String mSingleUpdateHostID = null;

    /**
     * If true, turn on preparedness.
     */
    private boolean mShowPreparedness = false;

    /**
     * The class to be used by Struts.
     *
     * Struts requires a special class for the bulk checkboxes.
     */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    private String mFindAppType = "";
    private String mFindHostTypeID = "";
    private String mFindPlatformHostSetID = "";
    
    private String mMode = "";
    
    private String mIsSearchFiltered = "false";

	private boolean mHasExecuteOnSystemFolder = true;

	private boolean mHasWriteOnHosts = true;



    /**
     * Default constructor.
     */
    public HostsListBean()
    { }


    /**
     * Return an array of host names.
     *
     * @return an array of host names.
     */
    public String[] getHostNames()
    {
        return mHostNames;
    }

    
    /**
     * Return an array of host operating system names.
     *
     * @return an array of host os names.
     */
    public String[] getHostOSNames()
    {
        return mHostOSNames;
    }

    
    /**
     * Return an array of operating system versions.
     *
     * @return an array of operating system versions.
     */
    public String[] getHostOSVersions()
    {
        return mHostOSVersions;
    }

    
    /**
     * Return an array of operating system architectures.
     *
     * @return an array of operating system architectures.
     */
    public String[] getHostOSArchitectures()
    {
        return mHostOSArchitectures;
    }

    
    public String[] getHostDescriptions() {
        return mHostDescriptions;
    }


    /**
     * Return an array of host IDs as strings.
     *
     * @return an array of host IDs as strings.
     */
    public String[] getHostIDs()
    {
        return mHostIDs;
    }

    /**
     * Return an array of hostType names.
     * (Host.getHostType().getName)
     *
     * @return an array of hostType names.
     */
    public String[] getTypeNamesOfHosts()
    {
        return mTypeNamesOfHost;
    }

    /**
     * Return an array in which index X is true if host X is HIDDEN.
     *
     * @return an array of hidden flags, one per host.
     */
    public boolean[] getIsHidden()
    {
        return mIsHidden;
    }


    /**
     * Return an array in which index X is true if host
     * X has been prepared, and false if it has not.
     */
    public boolean[] getIsPrepared() {
        return mIsPrepared;
    }
    
    
    /**
     * Return a description of the AppInstances on each host.
     */
    public String[] getAppInstances()
    {
        return mAppInstances;
    }


    /**
     * Fat stuff: Used for the host type dropdown menu.
     *
     * @return an array of host type names.
     */
    public String[] getTypeNames()
    {
        return mTypeNames;
    }

    /**
     * Fat stuff: Used for the host type dropdown menu.
     *
     * @return an array of host type IDs as Strings.
     */
    public String[] getTypeIDs()
    {
        return mTypeIDs;
    }

    /**
     * Fat stuff: Used for the host filter dropdown menu.
     *
     * @return an array of filter names (Strings).
     */
    public String[] getFilterNames()
    {
        return mFilterNames;
    }

    /**
     * Fat stuff: Used for the host filter dropdown menu.
     *
     * @return an array of filter IDs as Strings.
     */
    public String[] getFilterIDs()
    {
        return mFilterIDs;
    }
    
    public String[] getPlatformHostSetNames()
    {
        return mPlatformHostSetNames;
    }

    public String[] getPlatformHostSetIDs()
    {
        return mPlatformHostSetIDs;
    }
    
    /**
     * Fat stuff: Used for the application type dropdown menu.
     *
     * @return An array of valid AppType types.
     */
    public String[] getAppTypeNames()
    {
        return mAppTypeNames;
    }
    
     /**
     * The current filter to display
     * in the filter menu.
     */
    public String getCurrentFilterName()
    {
        return mCurrentFilterName;
    }
    
    public String getCurrentFilterID()
    {
        return mCurrentFilterID;
    }
    
    /**
     * If this value is not null, then the page
     * should display a popup explaining to the user
     * the progress of the host prepare operation.
     *
     * @return the ID of the host to be prepared.
     */
    public String getSinglePrepareHostID()
    {
        return mSinglePrepareHostID;
    }

    public String getSingleUpdateHostID()
    {
        return mSingleUpdateHostID;
    }
    
    /**
     * If the value is true, then the 'host prepared'
     * column should be displayed.
     */
    public boolean getShowPreparedness()
    {
        return mShowPreparedness;
    }

    /**
     * The typeID is a bit of a misnomer, because
     * for the way that struts works we actually
     * want this to be a hack.
     *
     * So it always returns "we use struts"
     */
    public String getTypeID()
    {
        // The value is constant; Struts only needs the property to exist.
        return "we use struts";
    }

    /**
     * And the inner bean.
     */
    public MultiCheckbox getMultiCheckbox()
    {
        return mMultiCheckbox;
    }
    
    public String getFindAppType()
    {
        return mFindAppType;
    }

    public String getFindHostTypeID()
    {
        return mFindHostTypeID;
    }

    public String getFindPlatformHostSetID()
    {
        return mFindPlatformHostSetID;
    }
    
    public String getIsSearchFiltered()
    {
        return mIsSearchFiltered;
    }
    
    
    public String getMode()
    {
        return mMode;
    }
    
    public boolean getHasExecuteOnSystemFolder()
    {
        return mHasExecuteOnSystemFolder;
    }
    
    public boolean getHasWriteOnHosts()
    {
        return mHasWriteOnHosts;
    }
    
    public void setFindAppType(String findAppType)
    {
        mFindAppType = findAppType;
    }
    
    public void setFindPlatformHostSetID(String findPlatformHostSetID)
    {
        mFindPlatformHostSetID = findPlatformHostSetID;
    }

    public void setFindHostTypeID(String findHostTypeID)
    {
        mFindHostTypeID = findHostTypeID;
    }
        
    public void setCurrentFilterID(String currentFilterID)
    {
        mCurrentFilterID = currentFilterID;
    }
            
    public void setSinglePrepareHostID(String singlePrepareHostID)
    {
        mSinglePrepareHostID = singlePrepareHostID;
    }

    public void setSingleUpdateHostID(String singleUpdateHostID)
    {
        mSingleUpdateHostID = singleUpdateHostID;
    }
        
    public void setShowPreparedness(boolean showPreparedness)
    {
        mShowPreparedness = showPreparedness;
    }

    public void setIsSearchFiltered(String isSearchFiltered)
    {
        mIsSearchFiltered = isSearchFiltered;
    }
    
    public void setMode(String mode)
    {
        mMode = mode;
    }
    
    public void generateList() throws EllebexException
    {
        MultiHostQuery mhq = MultiHostQuery.all();
    	// This ignores mCurrentFilterID. Use generateListWithSearch to honour a saved search.
    	prepQuery(mhq, getSortOrderByName(getSortName()));
        generateOutputArrays(mhq.select());
    }

    public void loadAllHosts() throws EllebexException
    {
    	MultiHostQuery mhq = MultiHostQuery.all();
        // This skips prepQuery, so no sort order and no find filters are applied.
        generateOutputArrays(mhq.select());
    }
    
    /**
     * This function makes it easy to get a list
     * of Hosts that is filtered by the current
     * host search, if one is selected.
     */
    public void generateListWithSearch()
        throws EllebexException
    {
    	// Grab the correct HostSearch
        MultiHostQuery mhq = null;

        // The last one used will always be the current
        if ( ( mCurrentFilterID != null) && !( mCurrentFilterID.equals("")) && !( mCurrentFilterID.equals("---")) ) {
            // The ID comes from setCurrentFilterID. Both "" and "---" (the blank dropdown choice)
            // take the unfiltered branch below.
            HostSearchID hostSearchID = new HostSearchID(mCurrentFilterID);

            HostSearch search = hostSearchID.getByIDQuery().select();
            mCurrentFilterName = search.getName();
            // The saved search supplies the base query. Sorting and the find filters are applied
            // to it afterwards by prepQuery.
            mhq = search.getCriteria().getAllHostsQuery();
        }
        else
        {
            // The name is cleared so the filter menu shows no search as selected.
            mCurrentFilterName = "";
        	mhq = MultiHostQuery.all();
        }

        prepQuery(mhq, getSortOrderByName(getSortName()));
        generateOutputArrays(mhq.select());
    }
    /**
     * Hook to set some extra filters in object queries in the
     * child class.
     *
     */
    protected void loadAdditionalFindFilters(MultiObjectQuery inQuery)
            throws EllebexException
    {
        // findAppType
        MultiHostQuery mahmq = (MultiHostQuery)inQuery;

        //if we are passed in a non blank appType
        if ( (!mFindAppType.equals("")) &&  (!mFindAppType.equals("---"))) {
            AppType[] appTypeArray = new AppType[1];
            try {
                // The dropdown offers lowercase names (see loadHostPageArrays), so the value is
                // uppercased to match the AppType enum names. An unknown name throws
                // NoSuchEnumException, which is ignored below.
                AppType app = AppType.FACTORY.get(mFindAppType.toUpperCase());
                appTypeArray[0] = app;
                mahmq.setAppTypeFilter(appTypeArray);
            }
            catch (NoSuchEnumException e) {
                // ignore
            }
            mahmq.setAppTypeFilter(appTypeArray);
        }

        // findHostTypeID
        if (!mFindHostTypeID.equals("") &&  (!mFindHostTypeID.equals("---"))) {
            HostTypeID ht = new HostTypeID(mFindHostTypeID);
            mahmq.setHostTypeFilter(ht);
        }
        
        // findPlatformHostSetID
        if (!mFindPlatformHostSetID.equals("") &&  (!mFindPlatformHostSetID.equals("---"))) {
            HostSetID hsid = new HostSetID(mFindPlatformHostSetID);
            mahmq.setHostSetFilter(hsid);
        }
    }
    
    
    /**
     * Call the HostOrder version of get sort order by name
     *
     */
    protected ObjectOrder getSortOrderByName(String sortName)
    {
        // Sort names are resolved against HostOrder values. getDefaultSortOrder supplies
        // BY_APP_TYPE_ASC.
        return getSortOrderByName(HostOrder.FACTORY, sortName);
    }

    /**
     * Return the default sort order.
     *
     * @return the default sort order.
     */
    public ObjectOrder getDefaultSortOrder()
    {
        return DEFAULT_SORT_ORDER;
    }

    /**
     * Return true if the host list will show the
     * 'hide' operation.
     *
     * @return true if the host list will show the
     * 'hide' operation.
     */
    public boolean getCanBeHidden()
    {
        return true;
    }
    
    
    public void loadHostPageArrays() throws EllebexException
    {
        // Load up the Host Type Names & IDS
        // FAT STUFF TM
        HostTypesListBean hostTypes = new HostTypesListBean();
        // The host type, search, platform and app type dropdowns are loaded here, separately from
        // the per-host arrays that generateOutputArrays fills.
        hostTypes.fetchAllHostTypes();
    	mTypeNames = hostTypes.getHostTypeNames();
    	mTypeIDs = hostTypes.getHostTypeIDs();

        // FAT STUFF TM
        HostSearchesListBean findList = new HostSearchesListBean();
        findList.loadAllHostSearches();
        mFilterNames = findList.getSearchNames();
        mFilterIDs = findList.getSearchIDs();
        
        HostSetsListBean platformList = new HostSetsListBean(); 
        platformList.loadAllPlatforms();
        
        // platformHostsSetList code
        mPlatformHostSetNames = platformList.getNames();
        mPlatformHostSetIDs = platformList.getIDs();
        // The first option becomes the blank "---" choice
        mPlatformHostSetIDs[0] = "---";
        mPlatformHostSetNames[0] = "";
        
        // FAT STUFF TM
        AppType[] allAppTypes = AppType.FACTORY.getAll();
        mAppTypeNames = new String[allAppTypes.length];
        
        for (int index = 0; index < allAppTypes.length; index++) {
            // Names are lowercased for display; loadAdditionalFindFilters uppercases the chosen
            // value again before the enum lookup, so the two must stay in step.
            mAppTypeNames[index] = allAppTypes[index].toString().toLowerCase();
        }
        
        
    }


    /**
     * Generate the different arrays that will
     * make up the output.
     *
     * Call this on a batch of Hosts.
     * Should be called after all the other
     * sets!
     *
     * @param inHosts The Hosts to display
     */
    private void generateOutputArrays(final Host[] inHosts)
        throws EllebexException
    {
        // Every per-host array is rebuilt to the same length, and index i in each describes
        // inHosts[i]. The page reads them in parallel, so they must all be filled in the same
        // loop. An empty input leaves every array empty.
        mHostNames = new String[inHosts.length];
        mHostDescriptions = new String[inHosts.length];
        mHostIDs = new String[inHosts.length];
        mIsHidden = new boolean[inHosts.length];
        mIsPrepared = new boolean[inHosts.length];
        mTypeNamesOfHost = new String[inHosts.length];
        mHostOSNames = new String[inHosts.length];
        mHostOSVersions = new String[inHosts.length];
        mHostOSArchitectures = new String[inHosts.length];
        mAppInstances = new String[inHosts.length];

        for (int index = 0; index < inHosts.length; index++) {
            mHostNames[index] = inHosts[index].getName();
            mHostDescriptions[index] = inHosts[index].getDescription();
            mHostIDs[index] = inHosts[index].getID().toString();
            // A host counts as hidden only when its visibility is exactly Visibility.HIDDEN.
            mIsHidden[index] = inHosts[index].getVisibility().equals(Visibility.HIDDEN);
            mTypeNamesOfHost[index] = inHosts[index].getHostType().getName();
            
            // When there is no machine info, the three OS columns get "" so the arrays never hold
            // null for that reason.
            MachineInfo mi = inHosts[index].getMachineInfo();
            
            // Machine info may be missing; show empty values then
            if (mi == null)
            {
            	mHostOSNames[index] = "";
                mHostOSVersions[index] = "";
                mHostOSArchitectures[index] = "";
            }
            else
            {
	            mHostOSNames[index] = mi.getOSName();
	            mHostOSVersions[index] = mi.getOSVersion();
	            mHostOSArchitectures[index] = mi.getOSArch();
            }
            mAppInstances[index] = createAppInstanceString(inHosts[index]);
            
            // mShowPreparedness must be set before this method runs. When it is false, every entry
            // is true, so no host shows as unprepared and isPrepared is never called.
            if (mShowPreparedness) {
                mIsPrepared[index] = isPrepared(inHosts[index]);
            }
            else {
                mIsPrepared[index] = true;
            }
        }
        
        // The checkbox values are the host IDs in row order, so each bulk selection lines up with
        // the row it sits on. The checkbox is replaced on every call, which drops any earlier
        // selection.
        mMultiCheckbox = new MultiCheckbox("bulk", mHostIDs);
        
        // The permission flags are read again on every list build rather than kept from the field
        // defaults of true.
        mHasExecuteOnSystemFolder = PermissionChecker.hasExecuteOnSystemFolder();
        
        mHasWriteOnHosts = PermissionChecker.hasWriteOnHosts();
    }


    /**
     * A host is considered prepared if it has no RA
     * app instance, or if it reports itself as prepared.
     * @param host the host in question
     */
    private boolean isPrepared(final Host host) throws EllebexException {
        // A host with no RA app instance has nothing to prepare, so it counts as prepared without
        // asking the host.
        return ((host.getAppRA() == null) || host.isPrepared());
    }


    /**
     * Return a string containing what AppInstances
     * are on this Host.
     *
     * @return a string containing what AppInstances
     * are on this Host.
     */
    static String createAppInstanceString(Host host)
    {
        // The labels are added in a fixed order: MS, LD, RA, then virtual. ", " goes only between
        // labels, so a host with just LD and virtual gives "<ld label>, <virtual label>", and a
        // host with none gives "".
        StringBuffer sb = new StringBuffer();
        final MessageResources messages = ApplicationResources.getMessageResources();

        if (host.getAppMS() != null) {
            sb.append(messages.getMessage("label.hosts.ms.acronym"));
        }

        if (host.getAppLD() != null) {
            if (sb.length() > 0) {
            sb.append(", ");
            }
            sb.append(messages.getMessage("label.hosts.ld.acronym"));
        }

        if (host.getAppRA() != null) {
            if (sb.length() > 0) {
            sb.append(", ");
            }
            sb.append(messages.getMessage("label.hosts.ra.acronym"));
        }

        if (host.isVirtual()) {
            if (sb.length() > 0) {
            sb.append(", ");
            }
            sb.append(messages.getMessage("label.hosts.virtual"));
        }

        return sb.toString();
    }
}

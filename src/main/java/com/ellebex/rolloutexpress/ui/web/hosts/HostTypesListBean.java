/*
 * Turns a query over all host types into parallel arrays of names, descriptions, IDs and hidden
 * flags that a page reads through the getters. Both generateList and fetchAllHostTypes pass their
 * query results to generateOutputArrays. That method replaces every array at once and also sets
 * the base class name, a "bulk" multi-checkbox over the IDs and the write-permission flag.
 * generateList sorts by the current sort name; fetchAllHostTypes applies no sort.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostTypeQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;

/**
 * Bean to support listing Host Types.
 *
 */
public class HostTypesListBean extends ServletListBean {

    
    /**
     * Sole constructor.
     */
    public HostTypesListBean() {
    }
    
    //-------------------------------------------------------
    // Data Fields
    //-------------------------------------------------------
    private String[] mNames = new String[0];
    /**
     * Parallel to mNames, mIDs and mIsHidden: index c in each describes the same host type, and
     * all four start empty.
     */
    private String[] mDescriptions = new String[0];
    private String[] mIDs = new String[0];
    private boolean[] mIsHidden = new boolean[0];
    private String mBaseClassName = "";    
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", 
                                                             new String[0]);

    /**
     * Stays true until generateOutputArrays asks PermissionChecker, so a bean that was never
     * filled reports write access.
     */
    private boolean mHasWriteOnHostTypes = true;
    
    private String mMode = "";
    
    /**
     * Returned by getDefaultSortOrder; names sort ascending.
     */
    private static HostTypeOrder DEFAULT_SORT_ORDER = 
                                               HostTypeOrder.BY_NAME_ASC;
    
    public String[] getHostTypeNames() { return mNames; }
    public String[] getHostTypeDescriptions() { return mDescriptions; }
    public String[] getHostTypeIDs() { return mIDs; }
    public boolean[] getIsHidden() { return mIsHidden; }

    
    /**
     * Get the base class name of the host types we searched for.
     */
    public String getHostTypeBaseClass() { return mBaseClassName; }

    public MultiCheckbox getMultiCheckbox() { return mMultiCheckbox; }
    public boolean getHasWriteOnHostTypes() { return mHasWriteOnHostTypes; }
    
    public String getMode() { return mMode; }
    public void setMode( String mode ) {
        mMode = mode;
    }
    
    //-------------------------------------------------------
    // Behavior
    //-------------------------------------------------------

    
    protected void generateList()
        throws EllebexException
    {
        MultiHostTypeQuery query = MultiHostTypeQuery.all();
        
        // The sort name is mapped to an ObjectOrder through the host type order factory, then
        // applied by the inherited prepQuery before selecting.
        prepQuery( query, getSortOrderByName( getSortName() ) );
        SummaryHostType[] hostTypes = query.selectSummaryView();
        
        generateOutputArrays( hostTypes );
    }

    
    /**
     * Fetch all host types.
     */
    public void fetchAllHostTypes()
        throws EllebexException
    {
        // Select all host types in the system, and return.
        MultiHostTypeQuery query = MultiHostTypeQuery.all();
        // No prepQuery here, so rows come back in the query's own order.
        SummaryHostType[] hostTypes = query.selectSummaryView();
        generateOutputArrays( hostTypes );
    }
    
    private void generateOutputArrays( SummaryHostType[] hostTypes )
    {
        // Generate simple String arrays for output.
        mNames = new String[ hostTypes.length ];
        mDescriptions = new String[ hostTypes.length ];
        mIDs = new String[ hostTypes.length ];
        mIsHidden = new boolean[ hostTypes.length ];

        for (int c = 0; c < hostTypes.length; c++) {
            mNames[c] = hostTypes[c].getName();
            mDescriptions[c] = hostTypes[c].getDescription();
            // IDs are kept as strings because the multi-checkbox below is built from this array.
            mIDs[c] = hostTypes[c].getID().toString();
            // Only Visibility.HIDDEN marks a row hidden; any other visibility gives false.
            mIsHidden[c] = hostTypes[c].getVisibility().equals(
                                 Visibility.HIDDEN);
        }

        // Fixed constant, whatever the query returned.
        mBaseClassName = SystemPluginConstants.DEFAULT_HOST_TYPE_NAME;
        // Rebuilt from the new IDs so the checkbox values match the rows; three host types give a
        // checkbox over those three IDs.
        mMultiCheckbox = new MultiCheckbox("bulk", mIDs);
        // Read again on every fetch, so permission changes appear on the next listing.
        mHasWriteOnHostTypes = PermissionChecker.hasWriteOnHostTypes();
    }

    protected ObjectOrder getSortOrderByName( String sortName )
    {
        // Uses the inherited lookup with the host type order factory to resolve the name.
        return getSortOrderByName( HostTypeOrder.FACTORY, sortName );
    }

    public ObjectOrder getDefaultSortOrder()
    {
        return DEFAULT_SORT_ORDER;
    }
    
    public boolean getCanBeHidden()
    {
        // Host type lists always support hidden entries.
        return true;
    }
}

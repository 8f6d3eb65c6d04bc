/*
 * Holds what the host trace, configuration and log pages display for one application instance,
 * filled from the transport and node management services given to the constructor. fetchInstance
 * must be called first: it stores the instance ID, IP address, port, host name and a type label
 * that doTrace, fetchConfig and fetchLog then rely on. doTrace keeps the raw TraceResult, and
 * processResult flattens it into parallel per-hop arrays. fetchConfig copies node status and
 * configuration properties sorted by name, fetchLog copies a log snapshot, and clearCache works on
 * the ID passed to it instead of the stored one.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.transport.PingResult;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TraceResult;
import com.ellebex.rolloutexpress.net.transport.TransportServices;
import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.admin.LogFileSnapshot;
import com.ellebex.rolloutexpress.node.admin.NodeStatus;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HostTraceBean extends ServletBean {


    /***************
     * Constructor *
     **************/

    /**
     * Creates this from objects available in the servlet
     * application context.
     */
    public HostTraceBean(TransportServices transServ,
                         NodeManagementServices nodeAdmin) {
        mTransServ = transServ;
        mNodeAdmin = nodeAdmin;
    }



    /*********
     * State *
     *********/

    private String mID = "";
    /**
     * Set by the action to the mode name; no method here reads it.
     */
    private String mMode = "";

    private NodeManagementServices mNodeAdmin = null;
    private TransportServices mTransServ = null;

    /**
     * Null until doTrace or setTraceResult stores a value; processResult requires it to be
     * non-null.
     */
    private TraceResult mTraceResult = null;



    /********************************
     * Interrogation / Modification *
     ********************************/



    // getters

    public String getID() { return(mID); }
    public String getMode() { return(mMode); }
    public TransportServices getTransportServices() { return(mTransServ); }
    public TraceResult getTraceResult() { return(mTraceResult);  }


    // setters


    public void setMode(String mode) { mMode = mode; }
    public void setTransportServices(TransportServices transServ) { mTransServ = transServ; }
    public void setTraceResult(TraceResult traceResult) { mTraceResult = traceResult; }




    /******************************************************************
     * Attributes for mode=connection
     ******************************************************************/


    private String mIPAddress = "";
    private String mPort = "";
    private String mHostName = "";
    private String mAppType = "";
    /**
     * These three labels are what fetchInstance stores in mAppType for display.
     */
    public static final String MS_APPTYPE = "master server";
    public static final String RA_APPTYPE = "remote agent";
    public static final String LD_APPTYPE = "local distributor";
    /**
     * Set from the trace result by processResult, and also set true when fetchConfig or fetchLog
     * completes.
     */
    private boolean mTraceSucceeded = false;
    /**
     * The four arrays are parallel: index i describes the i-th hop in the order the trace result
     * yields them.
     */
    private boolean[] mIsSuccess = new boolean[0];
    private String[] mIPAddresses = new String[0];
    private String[] mPorts = new String[0];
    private String[] mTimes = new String[0];


    // getters
    public String getIPAddress() { return(mIPAddress); }
    public String getPort() { return(mPort); }
    public String getHostName() { return(mHostName); }
    public String getAppType() { return(mAppType); }

    public boolean getTraceSucceeded() { return (mTraceSucceeded); }
    public boolean[] getIsSuccess() { return(mIsSuccess); }
    public String[] getIPAddresses() { return(mIPAddresses); }
    public String[] getPorts() { return(mPorts); }
    public String[] getTimes() { return(mTimes); }


    // setters
    public void setIPAddress(String ipAddress) { mIPAddress = ipAddress; }
    public void setPort(String port) { mPort = port; }
    public void setHostName(String hostName) { mHostName = hostName; }
    public void setTraceSucceeded(boolean traceSucceeded) { mTraceSucceeded = traceSucceeded; }
    public void setIsSuccess(boolean[] isSuccess) { mIsSuccess = isSuccess; }
    public void setIPAddresses(String[] ipAddresses) { mIPAddresses = ipAddresses; }
    public void setPorts(String[] ports) { mPorts = ports; }
    public void setTimes(String[] times) { mTimes = times; }

    public void doTrace()
        throws EllebexException {
        // mPort must hold a number, which fetchInstance ensures; the empty default makes
        // Integer.parseInt throw NumberFormatException.
        mTraceResult = mTransServ.traceroute(
            new RoxAddress(mIPAddress,Integer.parseInt(mPort)));
    }


    public void processResult(ServletInfo servletInfo) {
        // Replaces the address from fetchInstance with the trace's own destination address string.
        setIPAddress(getTraceResult().getDestinationId().ipString());
        setTraceSucceeded(getTraceResult().isSuccess());

        Vector isSuccess = new Vector();
        Vector IPAddresses = new Vector();
        Vector Ports = new Vector();
        Vector Times = new Vector();

        Enumeration enumeration = getTraceResult().hops();
        // After the loop this holds the last hop reached, or stays null when the trace has no
        // hops.
        PingResult pr = null;
        while (enumeration.hasMoreElements()) {
            pr = (PingResult) enumeration.nextElement();
            isSuccess.add(new Boolean(pr.isSuccess()));
            IPAddresses.add(pr.getDestinationId().ipString());
            Ports.add(Integer.toString(pr.getDestinationId().getPort()));
            // Times are kept as millisecond counts in string form.
            Times.add(Long.toString(pr.timeTakenMillis()));
        }

        // report the failure of the last hop reached
        if (!getTraceSucceeded() && pr != null) {
            servletInfo.getErrors().setMajorErrorKey(HostTraceAction.MSG_ERROR_UNREACHABLE);
            servletInfo.getErrors().addMinorError(pr.failureCodeString());
        }

        boolean[] successes = new boolean[isSuccess.size()];
        for (int i = 0; i < isSuccess.size(); i++) {
            // The Vector holds boxed Booleans, so each is unboxed into the primitive array the
            // page reads.
            successes[i] = ((Boolean)isSuccess.elementAt(i)).booleanValue();
        }
        setIsSuccess(successes);

        // Passing a zero-length array lets toArray allocate a String array of the right size.
        setIPAddresses((String[])IPAddresses.toArray(new String[0]));
        setPorts((String[])Ports.toArray(new String[0]));
        setTimes((String[])Times.toArray(new String[0]));
    }






    /******************************************************************
     * Attributes for mode=configuration
     ******************************************************************/

    private String mVersion = "";
    private String mUser = "";

    /**
     * Starts at 1 rather than 0, and the percentage stays 0 until fetchConfig computes it.
     */
    private long mCacheMax = 1;
    private long mCacheFilled = 0;
    private long mCachePercentage = 0;
    private long mSnapshotSize = 0;

    private String[] mConfigNames = new String[0];
    private String[] mConfigValues = new String[0];

    private boolean mClearingCache = false;

    // getters

    public String getVersion() { return mVersion; }
    public String getUser() { return mUser; }

    public long getCacheMax() { return mCacheMax; }
    public long getCacheFilled() { return mCacheFilled; }
    public long getCachePercentage() { return mCachePercentage; }

    public long getSnapshotSize() { return mSnapshotSize; }

    public String[] getConfigNames() { return mConfigNames; }
    public String[] getConfigValues() { return mConfigValues; }

    public boolean getClearingCache() { return mClearingCache; }

    /******************************************************************
     * Attributes for mode=log
     ******************************************************************/

    private String mLog = "";
    private long mLogTruncation = 0;

    // getters

    public String getLog() { return mLog; }
    public long getLogTruncation() { return mLogTruncation; }


    /***********
     * Actions *
     ***********/

    /**
     * Loads the instance info from the mgmt server.
     */
    public void fetchInstance(String id)
        throws EllebexException {

        // The lookup by ID throws if the instance cannot be selected, leaving every field
        // unchanged.
        AppInstance instance = (new AppInstanceID(id)).getByIDQuery().select();

        mID = id;
        mIPAddress = instance.getIPAddress();
        // The port is kept as a string for display and parsed back by doTrace.
        mPort = (new Integer(instance.getPort())).toString();

        mHostName = HostsBean.getSummaryHostByID(instance.getHostID()).getName();
        // Any type other than LD or RA is labelled as the master server.
        if (instance.getType().equals(AppType.LD)) {
            mAppType = LD_APPTYPE;
        } else if (instance.getType().equals(AppType.RA)) {
            mAppType = RA_APPTYPE;
        } else {
            mAppType = MS_APPTYPE;
        }
    }


    public void fetchConfig()
        throws EllebexException {

        NodeStatus nodeStatus = mNodeAdmin.getNodeStatus(new AppInstanceID(mID));

        mVersion = nodeStatus.getAppVersion();
        mUser = nodeStatus.getUserRunningAs();

        mCacheMax = nodeStatus.getResCacheMaxSize();
        mCacheFilled = nodeStatus.getResCacheCurrentSize();
        // Guards the division; for example 250 filled of 1000 gives 25, and integer division
        // truncates 333 of 1000 to 33. With a maximum of zero the percentage keeps its previous
        // value.
        if (mCacheMax > 0) {
            mCachePercentage = ((mCacheFilled * 100) / mCacheMax);
        }

        mSnapshotSize = nodeStatus.getResSnapshotCurrentSize();


        // we want to make sure we have a sorted list

        Hashtable ht = nodeStatus.getConfigProperties();

        // Hashtable key order is unspecified, so the keys are collected and sorted, then values
        // are looked up by sorted name to keep the two arrays aligned.
        Enumeration enumeration = ht.keys();
        Vector names = new Vector();
        while (enumeration.hasMoreElements()) {
            names.add(enumeration.nextElement());
        }

        // The keys must be Strings; storing any other type into the String array throws
        // ArrayStoreException.
        mConfigNames = (String[])names.toArray(new String[0]);
        Arrays.sort(mConfigNames);

        mConfigValues = new String[mConfigNames.length];
        for (int i = 0; i < mConfigNames.length; i++) {
            mConfigValues[i] = (String)ht.get(mConfigNames[i]);
        }

        // The connection-mode success flag doubles as a marker that this fetch finished.
        mTraceSucceeded = true;
    }


    public void clearCache(String id)
        throws EllebexException {

        // Uses the id argument and leaves mID unchanged; the flag is set only if the call returns
        // without an exception.
        mNodeAdmin.clearResourceCache(new AppInstanceID(id));
        mClearingCache = true;
    }


    public void fetchLog()
        throws EllebexException {

        LogFileSnapshot lfs = mNodeAdmin.getLogFileSnapshot(new AppInstanceID(mID));

        mLog = lfs.getContent();
        // The stored value is total size minus offset, for example 10000 and 4000 give 6000; an
        // offset of zero or less gives 0.
        if (lfs.getOffset() > 0) {
            mLogTruncation = lfs.getTotalSize() - lfs.getOffset();
        } else {
            mLogTruncation = 0;
        }

        mTraceSucceeded = true;
    }
}

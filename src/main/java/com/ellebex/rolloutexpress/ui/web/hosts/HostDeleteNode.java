package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * This class represents a Host that may or may not be deleted by the
 * current user.  It handles the display details of the host row.
 */

public class HostDeleteNode extends StandardObjectDeleteNode {

    /*** pass the correct colspan value to the container */
    private static final int DELETE_CONFIRM_COLSPAN = 6;

    /*** any additional members need to be added here. */
    private String mAppInstances = "";
    private String mTypeNameOfHost = "";
    private String mHostOSName = "";
    private String mHostOSVersion = "";

    /**
     * Constructor that can throw.
     */
    public HostDeleteNode(DeleteSessionCandidate candidate) throws EllebexException {
        super(candidate);
        // The host comes from the candidate's parent ID, see getObject.
        Host host = (Host) getObject(candidate);
        mAppInstances = HostsListBean.createAppInstanceString(host);
        mTypeNameOfHost = host.getHostType().getName();
        MachineInfo mi = host.getMachineInfo();
        // With no machine info, the OS name and version cells render empty.
        mHostOSName = mi == null ? "" : mi.getOSName();
        mHostOSVersion = mi == null ? "" : mi.getOSVersion();
        /*** since one of the new members was set above, need to preRender again */
        preRender();
    }

    /**
     * Required by superclass e.g. standardObjectDeleteConfirmContainer,
     * which needs to know the correct number of columns to span.
     */
    public int getDeleteConfirmColspan() {
        // Six columns: name, applications, type, OS, OS version and description.
        return DELETE_CONFIRM_COLSPAN;
    }
    
    /**
     * Required by superclass e.g. standardObjectDeleteConfirmContainer
     */
    public String getDeleteContext() {
        return "hostDelete";
    }
    
    /**
     * Returns the host object of the candidate's parent ID.
     */
    public StandardObject getObject(DeleteSessionCandidate candidate) throws EllebexException {
        // The host ID is read from the candidate's parent, not from the candidate itself.
        HostID hostID = (HostID) candidate.getParent().getObjectID();
        return hostID.getByIDQuery().select();
    }

    /**
     * Generate the inner contents of the row for this host node.
     */
    public void preRender() {
        // Undeletable hosts are drawn at row level 2, deletable ones at level 0.
        mRowLevel = mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;
        String viewURI = UriUtil.hostDetailsURI(mObjectID.toString());
        String toolTip = "Show host details";
        // The name link is written without a cell start. Only the five cells after it get
        // cellStart, and the row is closed here.
        String nameLink = Util.standardLink(viewURI,
                                            toolTip,
                                            mName,
                                            "name=\"nameLink-" + mObjectID + "\"");
        String appsLink = Util.standardLink(viewURI, toolTip, mAppInstances);
        String typeLink = Util.standardLink(viewURI, toolTip, mTypeNameOfHost);
        String osLink = Util.standardLink(viewURI, toolTip, mHostOSName);
        String verLink = Util.standardLink(viewURI, toolTip, mHostOSVersion);
        String descLink = Util.standardLink(viewURI, toolTip, mDescription);
        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);
        StringBuffer buf = new StringBuffer();
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(appsLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(typeLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(osLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(verLink);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());
        buf.append("</tr>");
        mContents = buf.toString();
    }
    
}

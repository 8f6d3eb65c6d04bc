package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;
import com.ellebex.util.string.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 *  HostsAction handles calls to the Hosts listing page
 *
 */
public final class HostsAction extends UIActionListServlet
                               implements ActionModeConstants {
    //public constants
    public static final String MSG_ERROR = "error.hosts.list";
         
    /**
     *  This defines an service which can be executed by the Servlet.
     *
     * @param  request              the actual servlet request.
     * @param  servletInfo          the servlet info from the bean and
     * servlet, use this to pass results and other info.
     *
     * @exception  EllebexException if anything goes wrong.
     */
    public void doUIAction( HttpServletRequest request, 
                            ServletInfo servletInfo)
           throws EllebexException {
    //this handles the list call
    String mode = request.getParameter( "mode" );
    // Whatever the mode, including none, the request is handled as a list.
    if( mode == null ) {
        mode = "";
    }

    //handle list request
    handleList( request, servletInfo );
    }

           

    /**
     * Sets the isSearchFiltered() and getCurrentFilterID() properties
     * of the HostsListBean.  We don't need to do any error checking,
     * because the bean will do that for us.
     *
     * @param   request the HttpServletRequest to read.
     * @param   slb the bean in which to set data.
     */
    public void setAdditionalFilters(HttpServletRequest request, 
                                     ServletListBean slb) {
    HostsListBean hlb = (HostsListBean)slb;
    String isSearchFiltered = request.getParameter("isSearchFiltered");
    // When isSearchFiltered is absent, the bean's filter state is untouched. currentFilterID is
    // read only for an exact "true" and may itself be null.
    if (isSearchFiltered != null) {
        hlb.setIsSearchFiltered(isSearchFiltered);

        if (isSearchFiltered.equals("true"))
        {
            String currentFilterID = request.getParameter("currentFilterID");

            hlb.setCurrentFilterID(currentFilterID);
        }
    }
    return;
    }


           
    /**
     * Performs all that is required to handle a list app request.
     *
     * @param   request     we need the HttpServletRequest from the caller
     * @param   servletInfo we will get the bean from here.
     *
     * @exception EllebexException if anything goes wrong.
     */
    private void handleList( HttpServletRequest request,     
                             ServletInfo servletInfo)
            throws EllebexException {
    //we will use this to access the bean
    HostsListBean bean = (HostsListBean)servletInfo.getBean();

    // Error keys named on the request are shown on this page. Absent keys add nothing.
    String majorErrorKey = request.getParameter("majorErrorKey");

    if (majorErrorKey != null)
        servletInfo.getErrors().setMajorErrorKey(majorErrorKey);

    String minorErrorKey = request.getParameter("minorErrorKey");

    if (minorErrorKey != null)
        servletInfo.getErrors().addMinorErrorKey(minorErrorKey);

    //call loadListParameters
    loadListParameters(request, bean);

    // parse the singlePrepareHostID and store it
    bean.setSinglePrepareHostID(request.getParameter("singlePrepareHostID"));

    // parse the singleUpdateHostID and store it
    bean.setSingleUpdateHostID(request.getParameter("singleUpdateHostID"));

    // parse the showPrepardness flag and store it
    bean.setShowPreparedness(
        request.getParameter("showPreparedness") != null);

    //call generate list on the bean
    bean.generateListWithSearch();
    //now call  loadHostPageArrays
    bean.loadHostPageArrays();
    //store the multi checkbox in the session
    MultiCheckbox mc = bean.getMultiCheckbox();
    // The checkbox is stored in the session under its own ID so a later bulk request can look it
    // up. A null checkbox stores nothing.
    if (mc != null) {
        ServletSessionBroker ssb =
            ServletSessionBroker.getBroker(request.getSession());
        ssb.put(mc.getID(), mc);
    }
    //Set up destpage
    servletInfo.setDestPage( "/hosts/hosts.jsp" );
    // Forwarded and not saved, so the list is rebuilt from the request each time.
    servletInfo.setShouldRedirect( false );
    servletInfo.setSaveInSession( false );
    }


    protected void setAdditionalFindFilters(
                HttpServletRequest request,
                ServletListBean bean) {
    String appType    = request.getParameter("appType");
    String typeID     = request.getParameter("typeID");
    String phsID      = request.getParameter("platformHostSetID");

    // For these variables, we want to convert empty
    // Strings to null values.  StringUtil.normalizeEmpty
    // will do this for us.  For display purposes, blank "" 
    // is fine.  For querying, we need null, because if
    // there is a filter in the query, 
    // the query system does not treat "" as null.  It
    // only treats null as null.
    ((HostsListBean)bean).setFindAppType(
        StringUtil.normalizeEmpty(appType));
    ((HostsListBean)bean).setFindHostTypeID(
        StringUtil.normalizeEmpty(typeID));
    ((HostsListBean)bean).setFindPlatformHostSetID(
        StringUtil.normalizeEmpty(phsID));

    return;
    }



    // ------------------------ Required Methods ---------------------------

    /**
     *  This method creates a ServletBean that the servlet should use for
     *  communicating with the JSP.  Note, this object should not be pickled.
     *
     * @param  request the actual servlet request.
     * @return a ServletBean containing the data the servlet requested.
     */
    public ServletBean createBean( HttpServletRequest request ) {
    // A fresh bean is created per request, so no list state carries over between requests.
    return new HostsListBean();
    }


    /**
     * This returns the page to forward to if there is any error.
     *
     * @return the page to forward to when there is an error
     */
    public String getDefaultPage() {
   	// This is the same page as the normal destination, so errors appear on the host list.
   	return "/hosts/hosts.jsp";
    }


    /**
     * Gets the major error message for this servlet.
     *
     * @param inRequest     the actual servlet request
     *
     * @return an approriate error message for this servlet
     */
    public String getMajorError( HttpServletRequest inRequest ) {
    // One error key covers every mode, since every request is a list request.
    return MSG_ERROR;
    }
}

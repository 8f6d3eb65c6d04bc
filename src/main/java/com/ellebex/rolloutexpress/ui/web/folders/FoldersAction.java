package com.ellebex.rolloutexpress.ui.web.folders;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.Preference;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.ServletPreferenceBroker;
import com.ellebex.rolloutexpress.ui.web.ServletSessionBroker;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;

/**
 * Folder list servlet; the "mode" request parameter selects a bulk move, a move with nothing
 * selected, or the plain list.
 */
public class FoldersAction extends UIActionListServlet implements ActionModeConstants {
    public static final String MSG_ERROR = "error.folders.list";
    public static final String MSG_ERROR_NO_SELECTION = "error.folders.noselection";
    public static final String MSG_ERROR_MOVE_MAJOR = "error.folders.move.major";


    /**
     * @see UIActionListServlet#doUIAction
     */

    public void doUIAction(HttpServletRequest req,
        ServletInfo info) throws EllebexException {

        // get the mode
        String mode = req.getParameter("mode");
        // A missing mode becomes empty so the equals calls cannot hit null; any unknown mode falls
        // through to the list.
        mode = ((mode==null) ? "" : mode);

        if ( mode.equals("move") ) {
            handleMove(req,info);
        } else if ( mode.equals("moveNoSelection") ) {
            handleMoveNoSelection(req,info);
        } else {
            handleList(req,info);  //list items (dflt.)
        }
    }



    /**
     * Handle listing the data.
     * 
     * @param req the servlet request.
     * @param info the servlet information bean.
     * @throws EllebexException if a failure occurs
     */
    private void handleList(HttpServletRequest req, ServletInfo info)
        throws EllebexException {

        // get the list bean
        FoldersListBean bean = (FoldersListBean) info.getBean();

        //set the 'major error' if it was passed in
        String strMajorErrorKey = req.getParameter("majorErrorKey");
        // Error keys may arrive as request parameters; a missing parameter leaves the existing
        // errors unchanged.
        if(strMajorErrorKey != null) {
            info.getErrors().setMajorErrorKey(strMajorErrorKey);
        }

        //set the 'minor error' msg if it was passed in
        String strMinorErrorKey = req.getParameter("minorErrorKey");
        if(strMinorErrorKey != null) {
            info.getErrors().addMinorErrorKey(strMinorErrorKey);
        }

        // load the category filters
        bean.loadCategoryFilters();

        // Get reqest params for list
        loadListParameters(req,bean);

        // build the list
        bean.generateList();

        // Cause gather owner group names and members
        bean.loadUserGroupArrays();

        // Save the multicheckbox
        MultiCheckbox mc = bean.getMultiCheckbox();
        // The checkbox set is kept in the session under its own ID; nothing is stored when the
        // bean has none.
        if (mc != null) {
            ServletSessionBroker ssb = ServletSessionBroker.getBroker(req.getSession());
            ssb.put(mc.getID(),mc);            
        }
        
        // set the dest page
        info.setDestPage("/folders/folders.jsp");
        
        // don't save in session
        info.setSaveInSession(false);
    }


    /**
     * Handle move
     * 
     * @param req the servlet request.
     * @param info the servlet information bean.
     * @throws EllebexException if a failure occurs
     */
    private void handleMove(HttpServletRequest req, ServletInfo info)
        throws EllebexException {
        FoldersListBean bean = (FoldersListBean) info.getBean();

        String movePathFilter = assertGetParam(req,"movePath");

        MultiCheckbox in = new MultiCheckbox("bulk",req);  //todo: make this a static
        String [] folders = in.getSelected();


        // nothing selected
        if (folders.length==0) {
            // Returning here matters: handleMoveNoSelection already renders the list, so going on
            // would call move with an empty array and list twice.
            handleMoveNoSelection(req,info);
            return;
        }

        // A PersistenceManagerException becomes page errors instead of propagating, so the list
        // below still renders; other EllebexExceptions still escape.
        try {
            bean.move(folders,movePathFilter);
        } catch (PersistenceManagerException pme) {
            //set the major error
            info.getErrors().setMajorErrorKey(MSG_ERROR_MOVE_MAJOR);

            // add the minor error (if there is an access error, we'll just use that one)
            if ((pme.nestedException()!=null) && (pme.nestedException() instanceof AccessControlException)) {
                // When the cause is an AccessControlException, its text from ACExToString is used
                // as the minor error instead of the wrapper's message.
                AccessControlException ace = (AccessControlException) pme.nestedException();
                info.getErrors().addMinorError(ACExToString(ace));
            } else {
                info.getErrors().addMinorError(pme.getMessage());
            }
        }

        // The list is rebuilt after both success and failure, so the page reflects the folders'
        // current state.
        handleList(req,info);
    }


    /**
     * Handle move with no selection
     * 
     * @param req the servlet request.
     * @param info the servlet information bean.
     * @throws EllebexException if a failure occurs
     */
    private void handleMoveNoSelection(HttpServletRequest req, ServletInfo info)
        throws EllebexException {
        info.getErrors().setMajorErrorKey(MSG_ERROR_MOVE_MAJOR);
        info.getErrors().addMinorErrorKey(MSG_ERROR_NO_SELECTION);
        handleList(req,info);
    }


    /**
     * Override to set additional Base Servlet specific Find filters.
     *
     * @param req the servlet request.
     * @param bean the bean that will be intialized.
     */
    protected void setAdditionalFindFilters(HttpServletRequest req, ServletListBean bean)
    {
        String strParentName = req.getParameter("parentName");
        String strOwnerUserGroup = req.getParameter("ownerGroupID");
        FoldersListBean flb = (FoldersListBean)bean;

        if (strParentName != null) {
            flb.setFindParentName(strParentName);
        }
        if (strOwnerUserGroup != null) {
            // This reads the same parameter again, so it passes the value just tested for null.
            flb.setFindOwnerUserGroup(req.getParameter("ownerGroupID"));
        }

    }


    /**
     * @see UIActionListServlet#setAdditionalFilters
     */
    protected void setAdditionalFilters(HttpServletRequest req, ServletListBean bean)
    {
        ServletPreferenceBroker spb = ServletPreferenceBroker.getBroker(req.getSession());
        boolean isFlatView = spb.trackBoolean(Preference.FLAT_VIEW,req);

        String filePathFilter = spb.trackString(Preference.FILE_PATH,req);

        // verify and get the folder id
        filePathFilter = ChangePathBean.verifyFolderID(filePathFilter);

        // save
        spb.setString(Preference.FILE_PATH,filePathFilter);
        // The verified path was also written back to the preference, so the saved preference and
        // the bean filter match here.
        bean.setFilePathFilter(filePathFilter);
        bean.setFlatView(isFlatView);
    }


    /**
     * Method called to create the bean.
     *
     * @param req the servlet request.
     * @return the newly created bean
     */
    public ServletBean createBean(HttpServletRequest req) {
        return (new FoldersListBean());
    }


    /**
     * @see UIActionListServlet#getDefaultPage
     */
    public String getDefaultPage() {
        return ("/folders/folders.jsp");
    }


    /**
     * Returns the appropriate error given the request.
     * @return the approrpaite error message
     */
    public String getMajorError(HttpServletRequest req) {
        // get the mode
        String mode = req.getParameter("mode");
        // Here a missing mode defaults to "list", which matches neither move mode, so the general
        // list error applies.
        mode = ((mode==null) ? "list" : mode);
        if (mode.equals("moveNoSelection") ) {
            return (MSG_ERROR_MOVE_MAJOR);
        }
        else if (mode.equals("move") ) {
            return (MSG_ERROR_MOVE_MAJOR);
        }
        return (MSG_ERROR);
    }
}

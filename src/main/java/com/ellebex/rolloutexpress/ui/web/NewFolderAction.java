package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
  *
  * This servlet is responsible for gathering the name of a new folder from
  * the console, and then for actually creating this new folder.  It is a
  * popup window, and its sole purpose is to create the folder.  The parent
  * folder is chosen when this servlet is entered (<b>mode=init</b>).
  * After the folder is created (<b>mode=create</b>), the window should be 
  * closed.
  *
  */
public class NewFolderAction extends UIActionServlet
                             implements ActionModeConstants {
  
    private static final String MSG_ERROR_INIT = "error.newFolder.init";
    private static final String MSG_ERROR_CREATE = "error.newFolder.create";  
    private static final String MSG_ERROR_SELECTED_FOLDER_NOT_WRITABLE = "error.newFolder.foldPerm";
    private static final String MSG_ERROR_SELECTED_FOLDER_FROM_PLUGIN = "error.newFolder.fromPlugin";
       
    /**
     * NewFolderAction contructor.
     */
    public NewFolderAction() {
        super();
    }

    /**
     * Dispatches the request to the handler for its mode.
     * @param request - the request object containing form information
     */
    public void doUIAction(HttpServletRequest request,
                           ServletInfo servletInfo) throws EllebexException {
        // validate the mode string
        String mode = assertGetParam(request, "mode");

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Coming through NewFolderAction:" + mode, this);
        }

        if (mode.equals("init")) {
            handleInit(request, servletInfo);
        } else if (mode.equals("create")) {
            handleCreate(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
    }  

    /**
     * This performs the actual work of creating the new folder.
     */
    private void handleCreate(HttpServletRequest request, ServletInfo servletInfo)
                                                                     throws EllebexException {
      
        //extract the bean
        NewFolderBean nfb = (NewFolderBean)servletInfo.getBean();

        String newFolder = assertGetParam(request, "newFolder"); //record for repop
        String newFolderText = assertGetParam(request, "selectedFolder");
        
        nfb.setSelectedFolder(newFolderText);
        nfb.setNewFolder(newFolder);
      
        SingleFolderQuery sfq = SingleFolderQuery.byPath(newFolderText);
        FolderID fid = sfq.select().getID();
        
        try {
            // create new folder as requested
            FolderID newFolderID = fid.create(newFolder);
           
            // we're done -- tell the window to close itself
            nfb.setRequestingWindowClose(true);

            //put it in ServletPreference Keep for the tree expansion
            ServletPreferenceBroker spb = ServletPreferenceBroker.getBroker(request.getSession());
            
            spb.setString(Preference.FILE_PATH, newFolderID.toString());           
        } catch (EllebexException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_CREATE);
            servletInfo.getErrors().addMinorError(re);
            
            // bad folder returned -- repopulate window
            nfb.setRequestingWindowClose(false);
        }

        servletInfo.setDestPage("/newFolder.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(true);
    }  

    /**
     * This prepares the page for collecting the name of the new folder.
     */
     private void handleInit(HttpServletRequest request, ServletInfo servletInfo )
                                                                     throws EllebexException {
        //extract bean
        NewFolderBean nfb = (NewFolderBean)servletInfo.getBean();
        
        String newFolderText = assertGetParam(request, "selectedFolder");

        //look for the closest parent that currently exists
        Folder parentFolder = findClosestParent(newFolderText);
        FolderID fid = parentFolder.getID();
        
        if (!PermissionChecker.hasWriteOnFolder(fid)) {           
            HttpSession session = request.getSession();
            //get user
            String loggedInUser = (String)session.getAttribute("session.loggedinuser");
            
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_INIT);
            servletInfo.getErrors()
                .addMinorErrorKey(MSG_ERROR_SELECTED_FOLDER_NOT_WRITABLE,
                                  Util.preserveSpace(loggedInUser),
                                  Util.preserveSpace(newFolderText));
            nfb.setBadSelectedFolder( true );
        } else if (parentFolder.getPluginID() != null) {
            // the parent was from a plugin, and is thus invalid!
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_INIT);
            servletInfo.getErrors()
                .addMinorErrorKey(MSG_ERROR_SELECTED_FOLDER_FROM_PLUGIN,
                                  Util.preserveSpace(newFolderText));
            nfb.setBadSelectedFolder( true );
        }
        
        nfb.setSelectedFolder(parentFolder.getFullPathString());                
        servletInfo.setDestPage("/newFolder.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(true);
    }  
    
    /**
     * Determines the major error which best applies to the situation.
     * 
     */
    public String getMajorError(HttpServletRequest inRequest) {
        String mode = assertGetParam(inRequest, "mode");     

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("NewFolderAction::getMajorError with mode: " + mode, this);
        }

        if (mode.equals("init")) {
          return MSG_ERROR_INIT;
        } else if (mode.equals("create")) {
            return MSG_ERROR_CREATE;
        } else {
            throw new IllegalArgumentException("Unknown mode (" + mode + ") " +
                                               " passed to NewFolderAction.");
        }       
    }
 
    /**
     * Retrieves the default page for this action.
     */
    public String getDefaultPage() {
        return "/newFolder.jsp";
    }
    
    /**
     * Create a NewFolderBean
     */
    public ServletBean createBean(HttpServletRequest request) {
        return new NewFolderBean();   
    }
    
    /**
     * This is a popup window that does not advance the page reference.
     */
    protected boolean isPopup( HttpServletRequest request ) { return true; }  
  
    private Folder findClosestParent(String fromChild) throws EllebexException {
      // first check the current one.

      SingleFolderQuery sfq = SingleFolderQuery.byPath(fromChild);

      while (!sfq.selectExists()) {
        int slashPos = fromChild.lastIndexOf('/');

        if (slashPos == -1) {
          fromChild = "/";
        } else {
          fromChild = fromChild.substring(0, slashPos);
        }
        
        sfq = SingleFolderQuery.byPath(fromChild);
      }

      return sfq.select();
    }
}

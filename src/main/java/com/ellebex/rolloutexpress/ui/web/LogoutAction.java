package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
  *
  * A servlet to handle Logging out.  This servlet simply invalidates
  * the session and then causes the Login servlet to be refreshed,
  * bringing up the login screen.
  *
  */
public final class LogoutAction extends LoggedOnServlet {

    public static final String MSG_ERROR = "error.logout";
    
    /**
     * LogoutAction contructor.
     */
    public LogoutAction() {
        super();
    }

    /**
     * Invalidates the HTTP session, logs the user out of the session
     * manager and redirects to the login servlet. If logging out fails,
     * the user is redirected to the common tasks page.
     * @param request - contains all the data from the last html form
     */
    public void executeServlet(HttpServletRequest request,
                               HttpServletResponse response)
                                      throws IOException, ServletException {
        ServletErrors errors = new ServletErrors();
        try{
            Logger.debug("at beginning of execute servlet for LogoutAction", this);
            HttpSession session = request.getSession();
            
            // invalidate session
            session.invalidate();
            
            // Retrieve the session manager
            SessionManager sessionManager = getApplication().getUserSessionManager();

            Logger.debug("xxx - retrieved session manager:" + sessionManager + ", now logging in", this);
            
            // log out of the session manager
            sessionManager.logout();

            response.sendRedirect("/Login");
        } catch (EllebexException e) {
            Logger.debug("Exception caught in Logout: " + e.getMessage(), e, this);
            
            errors.setMajorErrorKey(MSG_ERROR);
            errors.addMinorError(e.getMessage());
            request.setAttribute("error.location", errors);
            
            //since there was an error, just go to the main page
            response.sendRedirect("/CustomPage?name=commonTasks.html&title=common%20tasks");             
        }
    }
}

package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.ServerWebUIApplication;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDecryptionException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.rolloutexpress.ui.UIContextServices;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is the servlet responsible for authenticating the user and
 * forwards the user to the common tasks page after this is done.
 */

public final class LoginAction extends ROXServlet {
    
    public static final String MSG_ERROR_MAJOR = "error.login.major";
    public static final String MSG_ERROR_FAILED = "error.login.failed";
    public static final String MSG_ERROR_SESSION_TIMEOUT = "error.login.sessionTimeout";
    public static final String MSG_ERROR_NOT_LOGGEDIN = "error.login.noLoggedIn";
    public static final String MSG_ERROR_UNKNOWN = "error.login.unknown";
    public static final String MSG_SESSION_ERROR_MAJOR = "error.loginDecrypt.major";

    /**
     * Construct a LoginAction.
     */
    public LoginAction() {
        super();
    }

    /**
     * The session ID that a login sets on this thread's UI context serves this request only, as
     * in LoggedOnServlet; left set, it would go along with the next request this thread serves.
     */
    protected void handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        try {
            super.handleRequest(request, response);
        } finally {
            getApplication().getUIContextServices().setSessionID(null);
        }
    }

    /**
     * Authenticates the user with the submitted login and password. If
     * no login was submitted, the login page is shown. If the logon was
     * successful the information is stored in the session and the user
     * is redirected to the common tasks page; otherwise the login page
     * is shown again with the error.
     *
     * @param request - the information from the html form
     * @param response - the rsponse stream
     */
    public void executeServlet(HttpServletRequest request,
                               HttpServletResponse response)
                                                throws IOException, ServletException {
        ServletErrors errors = new ServletErrors();
        try {
            Logger.debug("at beginning of execute servlet for LoginAction", this);

            // first we need to retrieve the session created for us by the
            // container

            HttpSession session = request.getSession();

            // First, find out if the user session timed out or if they were not
            // logged on
            String errorflag = request.getParameter("errorflag");

            if (errorflag != null){

                if (errorflag.equals("sessiontimedout")) {
                    errors.addMinorErrorKey(MSG_ERROR_SESSION_TIMEOUT);
                    errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                    request.setAttribute("error.location", errors);
                }
                else if (errorflag.equals("notloggedin")) {
                    // do nothing, we'll prompt for a login and password
                }
                else {
                    errors.addMinorErrorKey(MSG_ERROR_UNKNOWN);
                    errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                    request.setAttribute("error.location", errors);
                }
            }

            String login = request.getParameter("login");
            Logger.debug("user submitted login request with login:" + login, this);
            
            if (login == null){
                Logger.debug("login is null, forwarding to:/login.jsp", this);
                
                forwardRequest(request, response, "/login.jsp");
                return;
            }
                           
            SessionManager sessionManager = getApplication().getUserSessionManager();
                       
            String sessionMode = request.getParameter("mode");
            String password = null;

            if ((sessionMode != null) && (sessionMode.equals("flush") ||
                                          sessionMode.equals("reencrypt")) ) {
                try {
                    if (sessionMode.equals("flush")) {
                        password = request.getParameter("currentpassword2");
                        sessionManager.recryptSessionVariables(true, login, password, null);
                    } else if (sessionMode.equals("reencrypt")) {
                        String oldPassword = request.getParameter("oldpassword");
                        password = request.getParameter("currentpassword1");
                        sessionManager.recryptSessionVariables(false, login, password, oldPassword);
                    }
                } catch (UserDBException udbe) {
                    errors.setMajorErrorKey(MSG_SESSION_ERROR_MAJOR);
                    errors.addMinorError(udbe.getMessage());

                    request.setAttribute("error.location", errors);
                    request.setAttribute("request.beanid", login);
                    request.setAttribute("request.mode", sessionMode);

                    forwardRequest(request, response, "/loginDecrypt.jsp");
                    return;
                }
            } else {
                password = request.getParameter("currentpassword1");
            }

            SessionID sessionID = null;

            try {
                sessionID = sessionManager.login(login, password);
                // Save the session id in the UI context services
                UIContextServices tmpUIContextServices = getApplication().getUIContextServices();
                tmpUIContextServices.setSessionID(sessionID);
            } catch (SessionVarDecryptionException s) {
                errors.setMajorError(s.getMessage());
                request.setAttribute("error.location", errors);
                request.setAttribute("request.beanid", login);
                request.setAttribute("request.mode", "flush");

                forwardRequest(request, response, "/loginDecrypt.jsp");
                return;
            } catch (UserDBException e) {                
                // log the occurrence
                Logger.debug("Login failed, login and password not authenticated", this);
                
                // prepare the error for display
                errors.setMajorErrorKey(MSG_ERROR_MAJOR);
                errors.addMinorError(e.getMessage());
                
                // prompt for another login
                request.setAttribute("error.location", errors);
                forwardRequest(request, response, "/login.jsp");
                return;
            }

            Logger.debug("successfully logged in and got a session id of:" + sessionID, this);

            // if we're still here, we can safely assume we're logged in
            // but we still need to purge all svars that do not belong to
            // descriptors.

            SessionVariableSet svs = sessionManager.getSessionVariables();

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Pre-purge svs: " + svs.toString(), this);
            }

            // now purge all svars except for the ones belonging to descriptors
            svs = svs.purgeNonDescriptorVars();

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Post-purge svs: " + svs.toString(), this);
            }

            // and save them in the manager
            sessionManager.setSessionVariables(svs);

            // start a new HTTP session for the logged in user
            session.invalidate();
            session = request.getSession(true);

            // now save the session id and the login in the HTTP session
            session.setAttribute("session.user", sessionID);
            session.setAttribute("session.loggedinuser", login);

           //Make sure that the session id expires if the client session
           //timeout does
           session.setMaxInactiveInterval(this.getROXSessionTimeout() / 1000);
	        
            // now forward to the common tasks page
            String destination = "/CustomPage?name=commonTasks.html&title=common%20tasks";
            Logger.debug("Forwarding to " + destination, this);
            response.sendRedirect(destination);
        } catch (EllebexException e) {
            Logger.debug("Exception caught in Login: " + e.getMessage(), e, this);
            
            errors.setMajorErrorKey(MSG_ERROR_MAJOR);
            errors.addMinorError(e.getMessage());
                
            //prompt for the login and password information once again
            request.setAttribute("error.location", errors);
                
            forwardRequest(request, response, "/login.jsp");
            return;            
        }
    }
   
    private int getROXSessionTimeout() throws EllebexException {
	    
            try {
                    ServerWebUIApplication app = (ServerWebUIApplication) getApplication();

                    // Determine how long to set the session to last
                    UserDBSubsystem userDB =  app. getUserDBSubsystem(); 

                    return userDB.getConfigSessionTimeout();
            } catch (ClassCastException cce) {
                    // Use a default of 10 hours (60000 ms * 60 min * 10 hrs)
                    return 60000 * 60 * 10;
            }
    }
}

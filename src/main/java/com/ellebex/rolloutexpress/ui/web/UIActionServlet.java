package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.security.AccessControlException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * UIActionServlet provides a basic class for managing the standard set of
 * tasks required for some UIAction.
 * The following methods must be initialized by all subclassing objects:
 * <UL>
 *   <LI>createBean
 *   <LI>getDefaultPage
 *   <LI>doUIAction
 *   <LI>getMajorError
 * </UL>
 */
public abstract class UIActionServlet extends LoggedOnServlet {

    protected static final String MSG_ELLEBEX_EXCEPTION =
        "ui.web.ELLEBEX_EXCEPTION";

    private static final String MSG_ACCESS_CONTROL_EXCEPTION =
        "ui.web.ACCESS_CONTROL_EXCEPTION";

    //****************
    // Public Method
    //****************


    /**
     * Handles the logging of each request made through the web UI and forwards
     * to the appropriate page
     */
    public void executeServlet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // This is the main workhorse of the servlets.
        // This method gets called via the service method of the
        // <code>LoggedOnServlet object</code>. The basic actions for all
        // any UIAction are as follows.
        // <OL>
        //    <LI>Create the bean (based on the implementing class)
        //    <LI>Call the doUIAction() method to perform any actions specific
        //        to the particular servlet
        //    <LI>If any exceptions were thrown, updates the vars and logs it
        //    <LI>Displays the bean
        // </OL>

        ServletInfo servletInfo = new ServletInfo(createBean(request), getDefaultPage());

        // Only EllebexException and AccessControlException are caught. Any other exception
        // propagates and no page is displayed.
        try {
            // lets update the servlet bean, first by performing any actions
            // specific to this servlet
            ServletBean bean = servletInfo.getBean();

            // set the bean as acceptable by default.  this way bean that don't
            // override getAcceptInput( can behave correctly
            bean.setAcceptInput(true);

            doUIAction (request, servletInfo);
        } catch (EllebexException re) {
            // The error is recorded on the servlet info before logging, so the page shows it.
            handleException(request, servletInfo, re.getMessage());

            // Write any exception to the log
            Logger.error(ROXMessageManager.messageAsString
                    (MSG_ELLEBEX_EXCEPTION) +
                    re.getMessage(), re, this);
        } catch (java.security.AccessControlException ace) {
            handleException (request, servletInfo, ACExToString(ace));

            // Write any exception to the log.  When printing out the
            // AccessControlException, we want to make sure that we print
            // the *localized* message.
            Logger.error( ROXMessageManager.messageAsString
                    (MSG_ACCESS_CONTROL_EXCEPTION) + ACExToString(ace), ace, this);
        }

        // Runs after either success or a caught exception, so the error page is the same
        // destination page with errors attached.
        displayPage (request, response, servletInfo);
    }

    //***********************
    // Public Action Methods
    //***********************

    /**
     * Handles exceptions that may be thrown during doUIAction
     * The following things are done after the exception is caught:
     * <UL>
     *   <LI>set the majorError to getMajorError()
     *   <LI>set the minorError to message of the exception
     * </UL>
     */
    protected void handleException(HttpServletRequest request,
                                   ServletInfo servletInfo,
                                   String localizedMessage) {
        ServletErrors errors = servletInfo.getErrors();
        ServletBean bean = servletInfo.getBean();

        // set the major error and the minor error
        bean.setAcceptInput(false);
        // Input is refused after an error, and the major error key is chosen by the subclass for
        // this request.
        errors.setMajorErrorKey(getMajorError(request));
        errors.addMinorError(localizedMessage);
    }

//***********************
// Public Abstract Methods
//***********************

    /**
     * This is where the controller makes the actual PlanInterface call or
     * changes to the servlet bean based on a particular action.
     * The following things will be done upon entering this method:
     * <UL>
     *   <LI>the acceptInput flag of the bean will be set to true
     * </UL>
     * If any exceptions are thrown, this method will only throw
     * EllebexExceptions
     */
    public abstract void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException;
    /**
     * Creates the servlet bean that will be passed to the next
     * destination page
     * @return The servlet bean to be used.
     */
    public abstract ServletBean createBean(HttpServletRequest request);

    /**
     * This is the getter for the next Page
     */
    public abstract String getDefaultPage();

    /**
     * This is the getter for the major error
     */
    public abstract String getMajorError(HttpServletRequest request);

    //**********************
    // Protected methods
    //**********************

    /**
     * Displays the destination page of the servlet info, either by
     * redirecting or by forwarding the request
     */
    protected void displayPage(HttpServletRequest request,
                               HttpServletResponse response,
                               ServletInfo servletInfo)
        throws IOException
    {

        // Save the UIBean
        ServletBean bean = servletInfo.getBean();
        // The bean's ID is the lookup key for both session and request storage. The next page
        // finds it through "request.beanid".
        String id = bean.getID();

        // Gets whether to save the bean in the session or in the request
        if (servletInfo.getSaveInSession()) {
            // Sets the bean that was modified and/or created onto
            // the session so that it can be picked up by the next Page
            HttpSession session = request.getSession();
            ServletSessionBroker ssb =
                    ServletSessionBroker.getBroker (session);
            ssb.put (id, bean);
        } else {
            request.setAttribute(id, bean);
        }

        // Saves the ServletBean ID into the request
        // so that it can be referenced by the next page
        request.setAttribute("request.beanid", id);

        // Saves the ServletErrors object in the request so that it can be displayed
        // on the error page
        String destPage = servletInfo.getDestPage();
        // Errors are always placed in the request, even when the bean goes to the session.
        request.setAttribute("error.location", servletInfo.getErrors());

        // A redirect starts a new request, so request attributes set above do not reach that page.
        if (servletInfo.getShouldRedirect()) {
            // redirect to appropriate page
            response.sendRedirect(destPage);
        } else {
            // forward the request to the destination page
            forwardRequest(request, response, destPage);
        }
    }
}

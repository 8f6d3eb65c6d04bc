package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;

import javax.servlet.http.HttpServletRequest;

/**
 * The servlet that accepts and responds to commands relating to the
 * list of notification rules.
 *
 */
public class NotRulesAction extends UIActionListServlet
  implements ActionModeConstants {
    
    public static final String MSG_ERROR = "error.noteRules.list";

    /**
     * Reads the mode from the HTTP parameters, lists the notification
     * rules, then renders the next page.
     *
     * @param request - the information from the html form
     * @param servletInfo - data bean and request directives to pass to the JSP
     * and from the JSP
     */  
    public void doUIAction(HttpServletRequest request,
                           ServletInfo servletInfo) throws EllebexException {
        
        // read the mode string
        String mode = request.getParameter("mode");
        mode = (mode==null) ? "" : mode;

        // for now, there are no modes
        handleList(request, servletInfo);
    }  

    private void handleList(HttpServletRequest request,
                            ServletInfo servletInfo) throws EllebexException {
        // extract the bean
        NotRulesBean bean = (NotRulesBean) servletInfo.getBean();

        // populate errors if there are any
        String majorErrorKey = request.getParameter("majorErrorKey");
        if (majorErrorKey != null) {
            servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        }
        
        String minorErrorKey = request.getParameter("minorErrorKey");
        if (minorErrorKey != null) {
            servletInfo.getErrors().addMinorErrorKey(minorErrorKey);
        }
        
        // establish list parameters
        loadListParameters(request, bean);

        // and populate the list
        bean.generateList();
        
        servletInfo.setDestPage("/notRules.jsp");
        servletInfo.setSaveInSession(false);
    }  

    /**
     * An overrideable method telling the base class to create a NotRulesBean
     * class.
     * @param request the HttpServletRequest passed into the servlet
     */
    public ServletBean createBean(HttpServletRequest request) {
        return new NotRulesBean(this.getApplication().getRuleMetaDataManager());
    }

    /**
     * The overrideable method for the default page to send the query to:  the
     * NotificationRules page.
     */
    public String getDefaultPage() {
        return "/notRules.jsp";
    }
    
    /**
     * Determines the major error which best applies to the situation.
     * 
     */
    public String getMajorError(HttpServletRequest request) {
        return MSG_ERROR;
    }
   
}

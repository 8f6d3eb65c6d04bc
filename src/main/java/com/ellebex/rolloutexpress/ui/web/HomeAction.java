package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;

import javax.servlet.http.HttpServletRequest;

public final class HomeAction
    extends UIActionServlet
    {
    
    /**
     * 
     * Key to message resources, indicating that we got a major error loading
     * home page stuff, so the page could not be displayed.
     *
     */
    public static final String MSG_ERROR = "error.homepage";
    

    public void
    doUIAction( HttpServletRequest  request,
                ServletInfo         servletInfo )
        throws EllebexException
        {
        HomeBean    hb = (HomeBean) servletInfo.getBean();

        // Plans load before diffs. A EllebexException from either propagates before the destination
        // page is set.
        hb.loadPlans();
		hb.loadDiffs();
        
        // This is the same page that getDefaultPage returns, so keep the two in step.
        servletInfo.setDestPage( "/home.jsp" );
        servletInfo.setShouldRedirect( false );
        servletInfo.setSaveInSession( false );
        }


    public ServletBean
    createBean( HttpServletRequest request )
        {
        NotificationRPCInterface    notMgr  =
            getApplication().getNotificationInterface();
		DifferenceDBInterface diffDB =
			getApplication().getDifferenceDBInterface();

       	// The bean keeps both interfaces and queries them only when loadPlans and loadDiffs run.
       	return new HomeBean( notMgr, diffDB );
        }


    public String
    getDefaultPage()
        {
        return( "/home.jsp" );
        }
        
        

    /**
     * Return an appropriate major error message used to indicate a major error
     * condition.
     */
    public String
    getMajorError( HttpServletRequest inRequest )
        {
        // Return the major error message associated with this class.
        return( MSG_ERROR );
        }

    }

/*
 * Serves a plan as a downloadable XML file in two requests. A first request without the special
 * mode loads the plan and redirects to a URL whose path ends in "<name>-<version>.xml", carrying
 * the same id and the mode marker. The second request, with that mode, loads the plan again and
 * writes its XML straight into the response as an octet-stream. An EllebexException in either step
 * is logged and forwarded to the error page.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlanDownloadAction
    extends LoggedOnServlet
{
    

    /**
     * Marks the second request, the one that writes the XML body instead of redirecting.
     */
    private static final String PARAM_MODE_FILENAME_ADDED_DOWNLOAD=
        "filenameaddeddownload";
    
    public static final String MSG_ERROR_MAJOR=
        "error.plans.download";

	public void executeServlet(HttpServletRequest inRequest,
								HttpServletResponse inResponse)
		throws IOException, ServletException
	{

        String mode = inRequest.getParameter("mode");
		// assertGetParam is called outside the try block, so its failure is not handled by the
		// catch below.
		String planID = assertGetParam(inRequest,"id");
        
		try {
			ExecutionPlanID idObj = new ExecutionPlanID(planID);
            
			ExecutionPlan thePlan = idObj.getByIDQuery().select();
            
            // The null check comes first because "mode" is absent on the first request.
            if (mode != null && mode.equals(PARAM_MODE_FILENAME_ADDED_DOWNLOAD)) {
                
                inResponse.setContentType("application/octet-stream;" +
                                          " charset=UTF-8");
                
                PrintWriter out = inResponse.getWriter();
                out.print(thePlan.writeToXML());
                
            } else {

                String planName = thePlan.getName();
                String planVersion = thePlan.getVersionNumber().getAsString();
                
                // For name "base", version "3" and id "17", and assuming the encoding leaves
                // "base" as it is, this gives
                // "/PlanDownload/base-3.xml?id=17&mode=filenameaddeddownload".
                String redirectAddress = new StringBuffer().
                    append("/PlanDownload/").
                    append(Util.encodeURL(planName)).
                    append("-").
                    append(planVersion).
                    append(".xml?id=").
                    append(planID).
                    append("&mode=").
                    append(PARAM_MODE_FILENAME_ADDED_DOWNLOAD).
                    toString();
                
                inResponse.sendRedirect(redirectAddress);
            }
		}
		catch (EllebexException ex) {
			// If an error occurs, go to an error page
			ServletErrors errors = new ServletErrors();
			// Only EllebexException is caught here; the message is shown on the error page under
			// MSG_ERROR_MAJOR.
			Logger.debug("Exception caught in PlanDownload: " +
                         ex.getMessage(),
                         ex, this);
			// The exception message becomes the minor error shown under the major key.
			errors.setMajorErrorKey(MSG_ERROR_MAJOR);
			errors.addMinorError(ex.getMessage());
			inRequest.setAttribute("error.location", errors);
			forwardRequest(inRequest, inResponse, "/errorhome.jsp");
			return;
		}
	}

}

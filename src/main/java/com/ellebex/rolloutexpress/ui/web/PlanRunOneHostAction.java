/*
 * Handles requests for the one-host page of a plan run. Only the "render" mode exists, and a
 * missing mode means render. Any other value throws IllegalArgumentException, both when handling
 * the request and when picking the error message. Rendering copies the stepID, stepmapID and phase
 * parameters, each read with assertGetParam, into a new bean. It lets the bean fetch its data,
 * then forwards to the page without a redirect and without saving the bean in the session.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

import javax.servlet.http.HttpServletRequest;

public class PlanRunOneHostAction extends UIActionServlet implements ActionModeConstants {

   public static final String MSG_ERROR_RENDER = 
      "error.planrunhistory.onehost";

   public void doUIAction(HttpServletRequest request,
         ServletInfo servletInfo)
   throws EllebexException {

      String mode = request.getParameter("mode");
      if (mode == null) {
         mode = "render";
      }

      if (mode.equals("render")) {
         handleRender(request, servletInfo);
      } else {
         throw new IllegalArgumentException("Unknown mode (" + mode +
         														") passed to PlanRunOneHostAction.");
      }
   }


   @Override
   public ServletBean createBean(HttpServletRequest request) {
      PlanInterface planInterface = getApplication().getPlanInterface();
      UserManager userMgr = getApplication().getUserManager();
      return new PlanRunOneHostBean(
            planInterface, userMgr);
   }

   @Override
   public String getDefaultPage() {
      return "/planRunOneHost.jsp";
   }

   @Override
   public String getMajorError(HttpServletRequest inRequest) {
      String mode = inRequest.getParameter("mode");
      if (mode == null) {
         mode = "render";
      }

      if (mode.equals("render")) {
         return MSG_ERROR_RENDER;
      } else {
          throw new IllegalArgumentException("Unknown mode (" + mode + 
          									") passed to PlanRunOneHostAction.");
      }
   }

   /**
    * The parameters must be in the bean before fetchOutput, which queries by the step ID and
    * passes the phase on to loadTaskInfo.
    */
   private void handleRender(HttpServletRequest request,
         			         ServletInfo servletInfo)
   	throws EllebexException {

      PlanRunOneHostBean prohb = 
         (PlanRunOneHostBean) servletInfo.getBean();

      //read parameters into bean
      readFromRequest(request, prohb);

      prohb.fetchOutput(servletInfo);

      // The mode is set after the fetch, because fetchOutput does not read it.
      prohb.setMode("render");

      //configure servlet info
      servletInfo.setDestPage("/planRunOneHost.jsp");
      servletInfo.setShouldRedirect(false);
      servletInfo.setSaveInSession(false);
   }

   private void readFromRequest(HttpServletRequest request,
         PlanRunOneHostBean prohb) {

      // All three values come through assertGetParam, unlike the optional mode parameter.
      String stepID = assertGetParam(request, "stepID");
      String stepMapID = assertGetParam(request, "stepmapID");
      String phase = assertGetParam(request, "phase");

      prohb.setStepID(stepID);
      prohb.setStepMapID(stepMapID);
      prohb.setPhase(phase);
   }

}

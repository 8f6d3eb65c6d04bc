package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Dispatches the diff settings pages by the "mode" request parameter. Each handler updates the
 * session bean and sets the destination page and whether to redirect.
 */
public class DiffsHandleAction extends UIActionServlet implements ActionModeConstants
{

	//*************************************************************************
	// Constants
	//*************************************************************************
	
	/**
	 * Error to be used when diffs.htm cannot be shown because of errors creating
	 * the Diffs bean.	 
	 */
	private static final String MSG_ERROR_CREATE = "error.diffs.create";
	/**
	 * Error for diffs.htm when errors occur during actions not involving
	 * diff details.	 
	 */
	private static final String MSG_ERROR_EDIT = "error.diffs.edit";
	/**
	 * Error for diffs.htm when errors occur during actions not involving
	 * diff details.	 
	 */
	private static final String MSG_ERROR_CANCEL = "error.diffs.cancel";
	/**
	 * Error for diffs.htm when errors occur during removeIgnore action.
	 */
	private static final String MSG_ERROR_REMOVE_IGNORE = "error.diffs.removeIgnore";
	/**
	 * Error for diffs.htm when errors occur during addIgnore action.
	 */
	private static final String MSG_ERROR_ADD_IGNORE = "error.diffs.addIgnore";
	/**
	 * Error for diffs.htm when errors occur during run diff action.
	 */
	private static final String MSG_ERROR_RUN = "error.diffs.run";
	/**
	 * Major error for diffs.jsp when errors occur during save diff action
	 */
	private static final String MSG_ERROR_SAVE_MAJOR = "error.diffs.save.major";
	/**
	 * Minor error for diffs.jsp when the user enters an invalid value for the
	 * time limit.
	 */
	private static final String MSG_ERROR_SAVE_BAD_TIME_VALUE = "error.diffs.save.badTimeValue";
	/**
	 * Major error for diffs.jsp when errors occur retrieve results 
	 */
	private static final String MSG_ERROR_PREVIOUS_RESULTS = "error.diffs.previousResults";
	/**
	 * Minor error for diffs.jsp when the no results are available 
	 */
	private static final String MSG_ERROR_PREVIOUS_RESULTS_NO_JOBS = "error.diffs.previousResults.noJobs";


	//*************************************************************************
	// Public Methods
	//*************************************************************************

	/**
	 * Handles the actions on diff settings. The specific
	 * action is determined by the "mode" request parameter. Optionally, it 
	 * can make a call to merge request parameters into the state.
	 *
	 * Note: There is no abstract method for setting new data on the bean.
	 * Instead, each action is responsible for paring out the specific
	 * piece of data it needs.
	 *
	 * @param inRequest  the HttpServletRequest
	 * @param inInfo     Info class used to return information (such as model
	 *                   data) to the action screen, & to notify alternate
	 *                   screens it is time to display themselves.
	 */
	public void doUIAction(HttpServletRequest inRequest, ServletInfo inInfo)
		throws EllebexException
	{
		//retrieve the mode from the request
		String mode = assertGetParam(inRequest, "mode");

		// This is the bean returned by createBean for this same request.
		DiffsBean bean = (DiffsBean)inInfo.getBean();	
		// The incoming mode is recorded on the bean before any handler runs.
		bean.setIncomingMode(mode);
		
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Coming through DiffsHandleAction's doUIAction: "+ mode, this);
		}
		
		if (mode.equals("add")) {
			handleAdd(inRequest, inInfo);

		} else if (mode.equals("edit")) {
			handleEdit(inRequest, inInfo);

        } else if (mode.equals("notconfirmed")) {
            handleNotConfirmed(inRequest, inInfo);

		} else if (mode.equals("cancel")) {
			handleCancel(inRequest, inInfo);

		} else if (mode.equals("save")) {
			handleSave(inRequest, inInfo);

		} else if (mode.equals("saveas")) {
			handleSaveAs(inRequest, inInfo);

		} else if (mode.equals("saveconfirmed")) {
			handleSaveAsConfirmed(inRequest, inInfo);

		} else if (mode.equals("addignore")) {
			handleAddIgnore(inRequest, inInfo);

		} else if (mode.equals("removeignore")) {
			handleRemoveIgnore(inRequest, inInfo);

		} else if (mode.equals("run")) {
			handleRun(inRequest, inInfo);

		} else if (mode.equals("refresh")) {
			handleRefresh(inRequest, inInfo);
            
  		} else if (mode.equals("previousresults")) {
			handlePreviousResults(inRequest, inInfo); 
 
		} else if (mode.equals("previousresultsfromlist")) {
			handlePreviousResultsFromList(inRequest, inInfo);            
            
		} else {
			// Modes not listed above are rejected. Any new mode must be added here, in
			// createBean's handling and in getMajorError.
			throw new IllegalArgumentException("Unknown mode ("+ mode +
				")  passed to DiffsHandleAction.");
		}
	}

	/**
	 * Creates a Bean for use during the page display call to doUIAction().
	 * A new bean is created for the initial actions; all other actions
	 * reuse the bean stored in the session under the "id" parameter.
	 *
	 * @param inRequest  the HttpServletRequest
	 * @return           the dynamic bean
	 */
	public ServletBean createBean(HttpServletRequest inRequest) {

		//retrieve the mode from the request
		String mode = assertGetParam(inRequest, "mode");
		
		// The modes listed below start from a fresh bean. Every other mode must find its bean
		// already in the session, or the request fails.
		DiffsBean bean = null;

		//load state only if not at the list or home page.
		if (mode.equals("cancel") ||
			mode.equals("add") ||
			mode.equals("delete") ||
			mode.equals("previousresultsfromlist") ||
			mode.equals("edit") ||
			mode.equals("editfromlist"))
		{
			
			DifferenceDBInterface diffDB = getApplication().getDifferenceDBInterface();
			DifferenceInterface diffInf = getApplication().getDifferenceInterface();
			NotificationRPCInterface notificationMan = getApplication().getNotificationInterface();
			InstallDBManager installDB = getApplication().getInstallDBManager();
            bean = new DiffsBean(diffDB, diffInf, notificationMan, installDB);	

		} else {

			String id = inRequest.getParameter("id");

			// The session attribute name is the raw value of the "id" request parameter.
			bean = (DiffsBean)inRequest.getSession().getAttribute(id);

			if (bean == null) {
				throw new IllegalArgumentException("Expected Bean not found.");
			}
			
		}
		
		return bean;

	}

	/**
	 * Return the default page to go to by default.
	 * 
	 * @return the default target.
	 */
	public String getDefaultPage () {
		return "/diffs.jsp";
	}


	/**
	 * Used when there are major errors, this will allow us to dynamically determine
	 * which major error message should be output.
	 * 
	 * @param inRequest  the request object to be used to determine what message.
	 * to display.
	 * @return  String the key of the error message to display.
	 */
	public String getMajorError(HttpServletRequest inRequest) {
		
		//retrieve our request parameter mode
		String mode = assertGetParam(inRequest, "mode");

		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Coming through DiffsHandleAction's getMajorError: "+ mode, this);
		}
		
		// Keeps the same mode set as doUIAction, because the catch blocks call this to choose the
		// major error for the failing mode. notconfirmed shares the cancel key, and refresh shares
		// the edit key.
		if (mode.equals("add")) {

			return MSG_ERROR_CREATE;

		} else if (mode.equals("edit")) {
				
			return MSG_ERROR_EDIT;
			
		} else if (mode.equals("notconfirmed")) {
				
			return MSG_ERROR_CANCEL;
			
		} else if (mode.equals("cancel")) {
			
			return MSG_ERROR_CANCEL;
			
		} else if (mode.equals("save")) {
			
			return MSG_ERROR_SAVE_MAJOR;
			
		} else if (mode.equals("saveas")) {
			
			return MSG_ERROR_SAVE_MAJOR;
			
		} else if (mode.equals("saveconfirmed")) {
			
			return MSG_ERROR_SAVE_MAJOR;
			
		} else if (mode.equals("addignore")) {
			
			return MSG_ERROR_ADD_IGNORE;
			
		} else if (mode.equals("removeignore")) {
			
			return MSG_ERROR_REMOVE_IGNORE;
			
		} else if (mode.equals("run")) {
			
			return MSG_ERROR_RUN;
			
		} else if (mode.equals("refresh")) {
			
			return MSG_ERROR_EDIT;
            
  		} else if (mode.equals("previousresults")) {
			
			return MSG_ERROR_PREVIOUS_RESULTS;

  		} else if (mode.equals("previousresultsfromlist")) {
			
			return MSG_ERROR_PREVIOUS_RESULTS;
            
		} else {
			
			throw new IllegalArgumentException("Unknown mode ("+ mode +
				")  passed to DiffsHandleAction.");
		}
		
	}



	//*************************************************************************
	// Protected Methods
	//*************************************************************************


	//=========================================================================
	// Action Handlers
	//=========================================================================

	/**
	 * Start the process of adding a new diff.
	 */
	protected void handleAdd(HttpServletRequest inRequest,
						  ServletInfo    inInfo)
		throws EllebexException
	{

		DiffsBean bean = (DiffsBean)inInfo.getBean();	

		// Soft set the name & description from the request parameters
		bean.generateList();
		// Marks the bean as new before the name and description are applied.
		bean.setIsNew(true);
		persistNameAndDescription(inRequest, bean);	
		
		//always load global ignore settings
		bean.loadGlobalIgnoreSettings();
		
		//load our permission lookaheads
		bean.loadPermissionLookaheads();
		
		inInfo.setDestPage("/diffDetails.jsp");
		inInfo.setShouldRedirect(false);
	}

	/**
	 * Start the process of editing this an existing diff. The first step in
	 * this process is loading the data from the database and storing it in
	 * the Diffs bean. 
	 */
	protected void handleEdit(HttpServletRequest inRequest,
						  ServletInfo    inInfo)
	throws EllebexException
	{
		DiffsBean bean = (DiffsBean)inInfo.getBean();	
		String id = assertGetParam(inRequest, "id");
		
		//load our general information from the DB
		bean.loadDiffSettings(id);
		
		//always load global ignore settings
		bean.loadGlobalIgnoreSettings();
		
		//load our permission lookaheads
		bean.loadPermissionLookaheads();
		
		//load additional details based on diff settings
		loadAdditionalDetails(inRequest, bean);

		inInfo.setDestPage("/diffDetails.jsp");
		inInfo.setShouldRedirect(false);
		
	}

		
	/**
	 * Handles the case when a user has cancelled on the confirmation page
	 * by sending back the confirmation page without the user having
	 * confirmed anything. 
	 */
	protected void handleNotConfirmed(HttpServletRequest inRequest,
									 ServletInfo inInfo)
		throws EllebexException
	{
    
        DiffsBean bean = (DiffsBean)inInfo.getBean();
        // Restores the state checkpointed in handleSaveAs, undoing any edits made on the
        // confirmation step.
        bean.rollbackState();      
        
		//always load global ignore settings
		bean.loadGlobalIgnoreSettings();
		
		//load additional details based on diff settings
		loadAdditionalDetails(inRequest, bean);

		inInfo.setDestPage("/diffDetails.jsp");
		inInfo.setShouldRedirect(false);       
               
    }

	/**
	 * Handles the case when a user has requested not to add a new diff
	 * or to not edit an existing diff. 
	 */
	protected void handleCancel(HttpServletRequest inRequest,
								ServletInfo inInfo)
		{
            inInfo.setDestPage("/Diffs");
            inInfo.setShouldRedirect(true);
	}

	/**
	 * Once the user is done editing, and has selected to save changes, this 
	 * persists the changes back in the database, and redirects the user
	 * back to the diffs.htm page.
	 */
	protected void handleSave(HttpServletRequest inRequest,
								ServletInfo inInfo)
		throws EllebexException
		{
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			// Request values are copied into the bean before validation, so a failed save
			// redisplays what the user entered.
			persistNameAndDescription(inRequest, bean);	
			persistDetails(inRequest, bean);

			try {
				
				//load additional details based on diff settings
				loadAdditionalDetails(inRequest, bean);

				// Handle validation before storing to the database
				if (!isValidValues(bean, inInfo.getErrors())) {
					// A validation failure returns to the details page in edit mode and nothing is
					// written. The minor error was already added by isValidValues.
					inInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
					bean.setMode("edit");
					inInfo.setDestPage("/diffDetails.jsp");
					inInfo.setShouldRedirect(false);
					return;
				}
				
				// Reached only after validation succeeds.
				bean.persistToDB();
					
			} catch (EllebexException re) {
				
				handleErrorOnDetailsPage(inRequest, inInfo, re);
				return;
				
            } catch (AccessControlException ace) {
                
                inInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
                inInfo.getErrors().addMinorError(ACExToString(ace));
                bean.setMode("edit");
                inInfo.setDestPage("/diffDetails.jsp");
                inInfo.setShouldRedirect(false);            
                return;
				
			}
				
			// Success redirects to the list rather than forwarding, so a browser reload does not
			// resend the save.
			inInfo.setDestPage("/Diffs");
			inInfo.setShouldRedirect(true);
					
		}

		/**
		 * Checks all of the values, and does any work needed to ensure that the
		 * values are valid, prior to saving back to the database.
		 * 
		 * @param inBean  our diffs bean
		 * @param inErrors  our Errors object, which will have minor errors stored
		 * if errors occur during a save.
		 */
		private boolean isValidValues(DiffsBean inBean, ServletErrors inErrors) {
		
			boolean isAllValid = true;

			try {
				
				// Only checks that the value parses; the result is discarded. For example, "30"
				// and "-5" pass, while "30m", "" and null raise NumberFormatException and record
				// the bad time value error.
				Integer.parseInt(inBean.getTimeLimitValue());
				
			} catch (NumberFormatException nfi) {
				
				inErrors.addMinorErrorKey(MSG_ERROR_SAVE_BAD_TIME_VALUE);	
				isAllValid = false;
				
			}
			
			return isAllValid;
		}

		/**
		 * Initiates a save state action. The first step in this action is
		 * confirming with the user that he truly wants to persist changes to 
		 * this action (and any other interested party). 
		 */
		protected void handleSaveAs(HttpServletRequest inRequest,
									   ServletInfo inInfo)
			throws EllebexException
			{
			
				DiffsBean bean = (DiffsBean)inInfo.getBean();
				persistNameAndDescription(inRequest, bean);	
				
				persistDetails(inRequest, bean);

				try {
					
					//load additional details based on diff settings
					loadAdditionalDetails(inRequest, bean);

					// Handle validation before storing to the database
					if (!isValidValues(bean, inInfo.getErrors())) {
						inInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
						bean.setMode("edit");
						inInfo.setDestPage("/diffDetails.jsp");
						inInfo.setShouldRedirect(false);
						return;
					}
					
				} catch (EllebexException re) {
					
					handleErrorOnDetailsPage(inRequest, inInfo, re);
					return;
					
				}
				
				// The mode and the checkpoint are set only after validation succeeds. A later "not
				// confirmed" therefore rolls back to values that passed validation.
				bean.setMode("saveas");
				//checkpoint our state in case the user decides to do "Save As" again
				bean.checkpointState();
				inInfo.setDestPage("/diffConfirm.jsp");
				inInfo.setShouldRedirect(false);
				
			}

		/**
		 * If the user has confirmed the task of saving, this method is called
		 * in order to complete the save process.
		 */
		protected void handleSaveAsConfirmed(HttpServletRequest inRequest,
									   ServletInfo inInfo)
			throws EllebexException
		{
					
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			// The confirmation page supplies only the name and description. All other settings
			// come from the bean state validated in handleSaveAs.
			persistNameAndDescription(inRequest, bean);

			try {

				bean.persistCopyToDB();
								
			} catch (EllebexException re) {

				// Errors keep the user on the confirmation page in saveas mode instead of
				// returning to the details page.
				inInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
				inInfo.getErrors().addMinorError(re.getMessage());
				bean.setMode("saveas");
				inInfo.setDestPage("/diffConfirm.jsp");
				inInfo.setShouldRedirect(false);
				return;
				
            } catch (AccessControlException ace) {
                
                inInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
                inInfo.getErrors().addMinorError(ACExToString(ace));
                bean.setMode("saveas");
                inInfo.setDestPage("/diffConfirm.jsp");
                inInfo.setShouldRedirect(false);                
                return;      
				
			}

			inInfo.setDestPage("/Diffs");
			inInfo.setShouldRedirect(true);
			
		}
		
		/**
		 * This method handles adding ignore rules
		 *
	     * @param inRequest  the HttpServletRequest
	     * @param inInfo     Info class associated with the current request
		 */
		 protected void handleAddIgnore(HttpServletRequest inRequest,
									    ServletInfo inInfo)
			throws EllebexException
		{
			
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			persistNameAndDescription(inRequest, bean);	
			persistDetails(inRequest, bean);

			try {
				
				//load additional details based on diff settings
				loadAdditionalDetails(inRequest, bean);
				
			} catch (EllebexException re) {
				
				handleErrorOnDetailsPage(inRequest, inInfo, re);
				return;
				
			}
				
			// The rule is added only after the details have loaded. On a load error the method
			// returns first and leaves the ignore list unchanged.
			bean.handleAddIgnore();
			inInfo.setDestPage("/diffDetails.jsp");
			inInfo.setShouldRedirect(false);
			
		}
		 
		 /**
		  * This method handles removing ignore rules
		  *
	      * @param inRequest  the HttpServletRequest
	      * @param inInfo     Info class associated with the current request
		  */
		  protected void handleRemoveIgnore(HttpServletRequest inRequest,
									    	ServletInfo inInfo)
			throws EllebexException
		{
			
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			persistNameAndDescription(inRequest, bean);	
			persistDetails(inRequest, bean);

			try {
				
				//load additional details based on diff settings
				loadAdditionalDetails(inRequest, bean);
				
			} catch (EllebexException re) {
				
				handleErrorOnDetailsPage(inRequest, inInfo, re);
				return;
				
			}
					
			// Find the rule and remove it
			String removeIndex = inRequest.getParameter("ruleIndex");
			// ruleIndex must be a decimal integer. A missing or non-numeric value makes parseInt
			// throw NumberFormatException out of this method.
			int idx = Integer.parseInt(removeIndex);
			bean.removeIgnore(idx);
			
			// And send it back to the details page
			inInfo.setDestPage("/diffDetails.jsp");
			inInfo.setShouldRedirect(false);
			
		}

		/**
		 * This Action triggers the creation of a new DifferenceJob based on settings stored in
		 * the bean. 
		 */
		protected void handleRun(HttpServletRequest inRequest, ServletInfo inInfo)
		    throws EllebexException
		{
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			persistNameAndDescription(inRequest, bean);	
			persistDetails(inRequest, bean);

			DifferenceJobID jobID;
			try {
				
				//load additional details based on diff settings
				loadAdditionalDetails(inRequest, bean);
				
				// Handle validation before running the diff
				if(!isValidValues(bean, inInfo.getErrors())) {
					inInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
                    bean.setMode("edit");
					inInfo.setDestPage("/diffDetails.jsp");
					inInfo.setShouldRedirect(false);
					return;
				}
				
				// Start the diff task
				jobID = bean.runDiff();
				
			} catch (EllebexException re) {
				
				handleErrorOnDetailsPage(inRequest, inInfo, re);
				return;
				
            } catch (AccessControlException ace) {
                
                inInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
                inInfo.getErrors().addMinorError(ACExToString(ace));
                bean.setMode("edit");
                inInfo.setDestPage("/diffDetails.jsp");
                inInfo.setShouldRedirect(false);                
                return;      
			}
			
			//set our dest page to our new Difference Task
			String forwardAddress = "/DiffTaskDetails?jobid="+jobID.toString()+"&"+
									"settingsid"+"="+bean.getID()+"&"+
									"mode"+"="+"view";
                   
			// Example target: /DiffTaskDetails?jobid=<job>&settingsid=<bean id>&mode=view. It is
			// reached by redirect, so reloading that page does not start another run.
			inInfo.setDestPage(forwardAddress);
            
			inInfo.setShouldRedirect(true);

		}
		
        /** 
		 * This Action will handle refreshing the page, e.g. when a branch on the
		 * tree is opened. 
		 */		
		protected void handleRefresh(HttpServletRequest inRequest, ServletInfo inInfo)
		    throws EllebexException
		{
			DiffsBean bean = (DiffsBean)inInfo.getBean();
			persistNameAndDescription(inRequest, bean);	
			persistDetails(inRequest, bean);
		
			try {
				
				//load additional details based on diff settings
				loadAdditionalDetails(inRequest, bean);
				
			} catch (EllebexException re) {
				
				handleErrorOnDetailsPage(inRequest, inInfo, re);
				return;
				
			}
			
			//we are done handling the refresh
			inInfo.setDestPage("/diffDetails.jsp");
			inInfo.setShouldRedirect(false);

		}
		
		/** 
		 * This Action will handle getting the previous results
		 */		
		protected void handlePreviousResults(HttpServletRequest inRequest, ServletInfo inInfo)
		    throws EllebexException
		{
			
			DiffsBean bean = (DiffsBean)inInfo.getBean();
		    // The bean's own settings ID is used. A null result means no start event was found for
		    // it.
		    DifferenceJobID jobID = getLastJobIDFromSettingsID(new DifferenceSettingsID(bean.getID()));
            
            if (jobID == null) {
                inInfo.getErrors().setMajorErrorKey(MSG_ERROR_PREVIOUS_RESULTS);
                inInfo.getErrors().addMinorErrorKey(MSG_ERROR_PREVIOUS_RESULTS_NO_JOBS);
                bean.setMode("edit");
                inInfo.setDestPage("/diffDetails.jsp");
                inInfo.setShouldRedirect(false);  
                return;
            }
		    
			//set our dest page to our new Difference Task
			String forwardAddress = "/DiffTaskDetails?jobid="+jobID.toString()+"&"+
									"mode"+"="+"view";
                   
			inInfo.setDestPage(forwardAddress);
            inInfo.setShouldRedirect(true);		    
		    
		}   

        /** 
		 * This Action will handle getting the previous results from the list page
		 */		
		protected void handlePreviousResultsFromList(HttpServletRequest inRequest, ServletInfo inInfo)
		    throws EllebexException
		{
			
		    String id = assertGetParam(inRequest, "id");
			// A list link may carry an older settings ID. It is resolved to the latest version
			// before the job lookup.
			DifferenceSettingsID dsID = getLatestDifferenceSettingsID(new DifferenceSettingsID(id));
            
		    DifferenceJobID jobID = getLastJobIDFromSettingsID(dsID);
            
           	if (jobID == null) {
                //don't complain if there's no job to show
                //just give them the difference list page
			    inInfo.setDestPage("/Diffs");
                // With no previous run this quietly shows the list page by forward, recording no
                // error.
                inInfo.setShouldRedirect(false);
                return;
            }
		    
			//set our dest page to our new Difference Task
			String forwardAddress = "/DiffTaskDetails?jobid="+jobID.toString()+"&"+
									"mode"+"="+"view";
                   
			inInfo.setDestPage(forwardAddress);
            inInfo.setShouldRedirect(true);		    
		    
		}                
		    
		
		

	//=========================================================================
	// Private Methods
	//=========================================================================

	/*
	 * Handles saving the name and description to our bean.
	 */
	private void persistNameAndDescription(HttpServletRequest inRequest,
											DiffsBean bean)
	{
		// Soft set the name & description from the request parameters
		String name = inRequest.getParameter("name");
		// A missing parameter leaves the bean's value unchanged, but an empty string overwrites
		// it.
		if (name != null) {
			bean.setName(name);
		}
		String description = inRequest.getParameter("description");
		if (description != null) {
			bean.setDescription(description);
		}
	}

	/*
	 * Handles saving our request parameters to our bean. Only handles saving
	 * the general information which is static through all screens, such
	 * as scope, etc. 
	 */
	private void persistDetails(HttpServletRequest inRequest,
									DiffsBean bean) {

		//the follow symbolic links checkbox only applies to inst2inst,
		//based on the style the bean held before this request
		if (bean.getStyle().equals("inst2inst")) {
			String followSymbolicLinks = inRequest.getParameter("followSymbolicLinks");
			if(followSymbolicLinks != null) {
				//set to true
				bean.setFollowSymbolicLinks(true);
			} else {
				bean.setFollowSymbolicLinks(false);	
			}		
		}

		// Handle the style, scope, and level of detail.
		String style = assertGetParam(inRequest, "style");
		// The new style is set after the followSymbolicLinks check, which must see the previous
		// style. It is set before the useSteps branch below, which tests the new style. Moving
		// this line changes which request each check applies to.
		bean.setStyle(style);

		String repo2InstLOD = inRequest.getParameter("repo2InstLevelOfDetail");
		if (repo2InstLOD != null) {
			bean.setRepo2InstLOD(repo2InstLOD);
		}
		String inst2InstLOD = inRequest.getParameter("inst2InstLevelOfDetail");
		if (inst2InstLOD != null) {
			bean.setInst2InstLOD(inst2InstLOD);
		}

		// When no scope is submitted, it is reset to "host" rather than kept.
		String scope = inRequest.getParameter("scope");
		if (scope != null) {
			bean.setScope(scope);
			} else {
				bean.setScope("host");
		}

		// Handle the hosts and directories
		String srcHostSetID = inRequest.getParameter("srcHostSetID");
		if (srcHostSetID != null) {
			bean.setSrcHostSetID(srcHostSetID);
		}

		String srcInstalledComponentID =
			inRequest.getParameter("srcInstalledComponentID");
		if (srcInstalledComponentID != null) {
			bean.setSrcInstalledComponentID(srcInstalledComponentID);
		}
		
		String srcHostName =
					inRequest.getParameter("srcHostName");
		if (srcHostName != null) {
			bean.setSrcHostName(srcHostName);
		}

		String destHostName =
			inRequest.getParameter("destHostName");
		if (destHostName != null) {
			bean.setDestHostName(destHostName);
		}

		String srcDir = inRequest.getParameter("srcDir");
		if (srcDir != null) {
			bean.setSrcDir(srcDir);
		}

		String destDir = inRequest.getParameter("destDir");
		if (destDir != null) {
			bean.setDestDir(destDir);
		}

		// Handle ignore spec is a little different, in a sense that it's
		//possible to have multiple ignore specs, so we cycle through
		//parsing the spec.
		String newIgnoreSpec = inRequest.getParameter("newIgnoreSpec");
		if (newIgnoreSpec != null) {
			bean.setNewIgnoreSpec(newIgnoreSpec);
		}
		
		String spec = null;
		int counter = 0;

		// Reads ignoreSpecs0, ignoreSpecs1, and so on, and stops at the first missing index. For
		// example, with ignoreSpecs0, ignoreSpecs1 and ignoreSpecs3 present, only the first two
		// are added. The bean's existing ignores are cleared only when ignoreSpecs0 exists, so a
		// request with no ignoreSpecs fields keeps the current list.
		while( (spec = inRequest.getParameter("ignoreSpecs"+counter)) != null ) {
		if (counter == 0) { 
			bean.clearIgnores();
		}
							
		counter++;
		
		bean.addIgnore(spec);
		
		}

		// Now handle the more basic items, like time duration, whether to 
		//recurse or not, and any install configuration files, if necessary.
		String inst2InstRec = inRequest.getParameter("inst2InstRecurse");
		// An unchecked checkbox sends no parameter, so its absence means false.
		if (inst2InstRec != null) {
			bean.setInst2InstRecurse(true);
		} else {
			bean.setInst2InstRecurse(false);
		}
		
		String srcPrepareSteps = inRequest.getParameter("srcPrepareSteps");
		if(srcPrepareSteps != null) {
			bean.setSrcPrepareSteps(srcPrepareSteps);
		}			

		String dstPrepareSteps = inRequest.getParameter("dstPrepareSteps");
		if(dstPrepareSteps != null) {
			bean.setDstPrepareSteps(dstPrepareSteps);
		}			

		String srcCleanupSteps = inRequest.getParameter("srcCleanupSteps");
		if(srcCleanupSteps != null) {
			bean.setSrcCleanupSteps(srcCleanupSteps);
		}			

		String dstCleanupSteps = inRequest.getParameter("dstCleanupSteps");
		if(dstCleanupSteps != null) {
			bean.setDstCleanupSteps(dstCleanupSteps);
		}			

		String useSteps = inRequest.getParameter("useSteps");
		
		//If the useSteps checkbox is not checked, we only infer that the user
		//does not want steps when this is an inst2inst task and the
		//srcPrepareSteps field was submitted.
		if (useSteps != null && useSteps.equals("on")) {
			bean.setUseSteps(true);
			String useSamePrepareSteps = inRequest.getParameter("useSamePrepareSteps");
			if (useSamePrepareSteps != null && useSamePrepareSteps.equals("on")) {
				bean.setUseSamePrepareSteps(true);
			} else {
				bean.setUseSamePrepareSteps(false);
			}
			String useSameCleanupSteps = inRequest.getParameter("useSameCleanupSteps");
			if (useSameCleanupSteps != null && useSameCleanupSteps.equals("on")) {
				bean.setUseSameCleanupSteps(true);
			} else {
				bean.setUseSameCleanupSteps(false);
			}	
		} else if (bean.getStyle().equals("inst2inst") && 
					inRequest.getParameter("srcPrepareSteps") != null) {
			bean.setUseSteps(false);	
		} 

		// Unlike the fields above, the time limit is overwritten even when the parameter is
		// absent, so the bean can end up holding null here.
		String timeLimitUnits = inRequest.getParameter("timeLimitUnits");
		bean.setTimeLimitUnits(timeLimitUnits);

		String timeLimitValue = inRequest.getParameter("timeLimitValue");
		bean.setTimeLimitValue(timeLimitValue);
                 
	}

	/*
	 * Handles loading the additional details (such as level of detail, and
	 * others) we need based on the style of diff.  Note that we do not try
	 * to perform any handling of the details, such as shuffling of information
	 * between our arrays, and lists that are used in the UI, etc.  This is
	 * done by the bean.  All we do here is load information, where necessary.
	 */
	private void loadAdditionalDetails(HttpServletRequest inRequest,
									   DiffsBean bean)
		throws EllebexException
	{

		//get our ID
		String id = assertGetParam(inRequest, "id");
		
		//fall back to the bean's ID when the request carries an empty one
		if (id.equals("")) {
			id = bean.getID();
		}
		
		// The running-job flag is recomputed on every load, so the page reflects the job state at
		// request time.
		bean.setIsJobRunning(bean.checkIsJobRunning(id));

		//get our style
		String style = bean.getStyle();

		// Any style other than repo2repo or repo2inst, including an unrecognized one, takes the
		// inst2inst path.
		if (style.equals("repo2repo")) {
			
			loadRepo2RepoDetails(inRequest, bean);
			
		} else if (style.equals("repo2inst")) { 
			
			loadRepo2InstDetails(inRequest, bean);
			
		} else {
				
			loadInst2InstDetails(inRequest, bean);
		
		} 	
	}


	/*
	 * Handles loading the repo2repo details from the DB and storing in
	 * our bean.
	 */
	private void loadRepo2RepoDetails(HttpServletRequest inRequest, DiffsBean bean) 
		throws EllebexException {
		
		bean.loadGlobalIgnoreSettings();
		
	}

	/*
	 * Handles loading the repo2inst details from the DB and storing in
	 * our bean. 
	 */
	private void loadRepo2InstDetails(HttpServletRequest inRequest, DiffsBean bean)
		throws EllebexException
	{

		String scope = bean.getScope();

		// A scope other than host, hostset or component loads nothing extra.
		if (scope.equals("host")) {
			
			bean.loadHostIgnoreSettings();

		} else if (scope.equals("hostset")) {
		
			bean.loadHostSetList();

		} else if (scope.equals("component")) {
	
			bean.loadComponentList();
			bean.loadComponentIgnoreSettings();
		}

	}

	/*
	 * Handles loading the inst2inst details from the DB and storing in
	 * our bean.  All we know about, so far is that we need to load global
	 * ignore settings.
	 */
	private void loadInst2InstDetails(HttpServletRequest inRequest, DiffsBean bean)
		throws EllebexException
	{
		bean.loadGlobalIgnoreSettings();
	}

    /*
     * This handles errors that occur on the Details Page and sets up
     * errors and the error messsage
     *
     * @param inRequest for determining major error message
     * @param inInfo for storing the destination page
     * @param e for storing minor errors
     */
    private void handleErrorOnDetailsPage(HttpServletRequest inRequest, 
											ServletInfo inInfo, 
											Exception e) {
          		
		// The major error key follows the request mode. The minor error is the exception's message
		// text.
		inInfo.getErrors().setMajorErrorKey(getMajorError(inRequest));
		inInfo.getErrors().addMinorError(e.getMessage());
		DiffsBean bean = (DiffsBean)inInfo.getBean();
		bean.setMode("edit");
		inInfo.setDestPage("/diffDetails.jsp");
		inInfo.setShouldRedirect(false);

        }

	/**
	 * Retrieves the last DifferenceJobID from the passed in settingsid
	 *
	 * @param settingID The DifferenceSettingsID to retrieve the information from 
	 * @return DifferenceJobID for getting details about the diff
	 * @throws EllebexException
	 */
	private DifferenceJobID getLastJobIDFromSettingsID(DifferenceSettingsID settingID) 
		throws EllebexException {
		
		NotificationRPCInterface notMan = getApplication().getNotificationInterface();
			ROXDifferenceStartEvent startedEvent;
	
			// then query to see if an old diff started
			ROXDifferenceStartEvent startedEventProto = new ROXDifferenceStartEvent();
			Vector protos = new Vector();
			startedEventProto.setDifferenceSettingsID(settingID);
			protos.add(startedEventProto);
			Vector startedEvents;
		try {
			// The single prototype carries only the settings ID, so every start event recorded for
			// that ID is a match.
			startedEvents = notMan.query(protos);
		} catch (EmptyQueryException eqe) {
			// no diffs have been run for this id
			return null;
		}

		// The last element is taken as the most recent start event for these settings. A query
		// with no match reaches the caller as EmptyQueryException, which returns null above, so
		// this line runs only when a match was found.
		startedEvent = (ROXDifferenceStartEvent)startedEvents.get(startedEvents.size() - 1);


		// grab the last one that matched
		return startedEvent.getDifferenceJobID();
		
		
        
	}

    /**
     * If the latest DifferenceSettings has changed, return our
     * new DifferenceSettingsID
     *
     * @param differenceSettingsID the DifferenceSettingsID to check
     * @return new DifferenceSettingsID
     * @throws EllebexException
     */
	private DifferenceSettingsID 
	getLatestDifferenceSettingsID(DifferenceSettingsID differenceSettingsID) 
        throws EllebexException {
            
            DifferenceSettingsID latestDifferenceSettingsID = differenceSettingsID;      
        
            //get our diff settings object
            DifferenceDBInterface diffDB = getApplication().getDifferenceDBInterface();
        
    		DifferenceSettings ds = diffDB.getDifferenceSettings(differenceSettingsID);        
        
            // If the stored settings are not the latest version, the latest version's ID is used
            // instead.
            DifferenceSettings latestDifferenceSettings = (DifferenceSettings)ds.retrieveLatest();
            
            //see if this is different
            if (!latestDifferenceSettings.equals(ds)) {
                //it isn't our current object, so use the latest ID
                latestDifferenceSettingsID = 
                    (DifferenceSettingsID)latestDifferenceSettings.getObjectID();           
            }
            // Returns the ID that was passed in when the stored settings are already the latest.
            return latestDifferenceSettingsID;       
        }
        
}

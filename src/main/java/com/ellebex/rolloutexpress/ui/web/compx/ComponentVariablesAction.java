/*
 * Handles requests for the component variables page, choosing one handler per value of the
 * required "mode" parameter. Each handler either fills a ComponentVariablesBean and forwards to a
 * JSP, or builds a redirect URI. "lookahead" asks ComponentVariablesBean.extractVariables which
 * variables the chosen resources need that the container does not declare. If none are missing it
 * redirects straight to the add or check-in-new-version action; otherwise it continues into
 * handleList to show the form. The form returns as "componentcheckinnew" or
 * "componentcheckinnewversion", whose handlers pass the entered names and values on in a redirect.
 * The ComponentDetailsBean being edited is read from the session under the componentID parameter.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDescriptor;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.CSVUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * handleList and handleRefreshDetails cast servletInfo.getBean() to ComponentVariablesBean, which
 * is the type createBean returns.
 */
public class ComponentVariablesAction
    extends UIActionServlet
    implements ActionModeConstants
{

    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------

    private static final String   MSG_ERROR_VARIABLES =
        "error.components.auth.variables.major";


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    /**
     * As defined by base efininition.  Actually loads data.
     *
     * @param   request     request object from the servlet engine.
     * @param   servletInfo info object to communicate information back to
     *                      the servlet action controller.
     *
     * @exception   EllebexException general purpose error class in this area
     *
     * @see ActionModeConstants
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        String mode = assertGetParam(request, "mode");

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Coming through ComponentVariablesAction: '" + mode
                                                                      + "'",
                         this);
        }

        // The accepted mode values here must match the list in getMajorError; any other value
        // throws IllegalArgumentException in both places.
        if (mode.equals("list")) {
            handleList(request, servletInfo);
        } else if (mode.equals("lookahead")) {
            handleLookAhead(request, servletInfo);
        } else if (mode.equals("componentcheckinnew")) {
            handleAddFromBrowse(request, servletInfo);
        } else if (mode.equals("componentcheckinnewversion")) {
            handleComponentCheckInNewVersion(request, servletInfo);
        } else if (mode.equals("refreshDetails")) {
            handleRefreshDetails(request, servletInfo);
        } else if (mode.equals("cancel")) {
            handleCancel(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode (" + mode +
                                               ") passed to " +
                                               "ComponentVariablesAction");
        }
    }


    //-------------------------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------------------------

    /**
     * Called by handleLookAhead if variables exist.
     */
    private void handleList(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        //get bean from ServletInfo
        ComponentVariablesBean cvb =
            (ComponentVariablesBean) servletInfo.getBean();

        //get parameters from request
        String componentID   = assertGetParam(request, "componentID");
        // Only the exact string "true" makes the bean a popup (see setIsPopup); null or any other
        // value gives the full page.
        String isPopup       = request.getParameter("isPopup");  //may be null
        String componentMode = request.getParameter("componentMode"); //may be null
        String slotIndex     = request.getParameter("index");         //may be null from LookAhead
        // "selected" carries the resource IDs as CSV. When it is absent, the IDs are derived below
        // from the checked slots instead.
        String resourceList  = request.getParameter("selected");      //may be null

        //load variable list into bean
        String [] resourceIDs;
        // Starts empty, so if the slot values fail to parse, no slots are used and no IDs are
        // extracted.
        int [] slotIndices = new int [0];
        // Must be set before extractComponentIDs and loadVariables, because both read the
        // container descriptor through this details bean.
        ComponentDetailsBean cdb = (ComponentDetailsBean)request.getSession().getAttribute(componentID);
        cvb.setComponentDetailsBean (cdb);

        if (resourceList != null) {
            resourceIDs = CSVUtil.splitCSV(resourceList);
        } else {
            // The session attribute named by the "multiLocation" parameter holds the checkbox
            // group whose values are slot indices as strings, e.g. {"0","2"}.
            MultiCheckbox indicesMCB =
                (MultiCheckbox) request.getSession().getAttribute(assertGetParam( request, "multiLocation"));
            String [] slots = indicesMCB.getValues();
            //parse the StringArray into the IntegerArray
            try {
                // Each string is mapped to an Integer and the result is unboxed into an int[], so
                // {"0","2"} becomes {0,2}; the assignment happens only if every value parses.
                slotIndices =
                    (int[]) CollectionUtil.toPrimitiveArray(CollectionUtil.mapClass(slots, Integer[].class, new Mapper() {
                        public void setMappedClass(Class cls) {}
                        public Object map(Object element) throws Exception {
                            return new Integer((String)element);
                        }
                    }));
            } catch (Exception e) {
            }
            // Each slot index is resolved through the container's resource selectors to the ID of
            // that slot's current component.
            resourceIDs = cvb.extractComponentIDs( slotIndices );
        }
        // An explicit index replaces the slot list with a single element, e.g. "3" gives {3}. It
        // runs after resourceIDs are chosen, so it changes only which selector loadVariables uses
        // per resource.
        if (slotIndex != null && !slotIndex.equals(""))
            slotIndices = new int [] { Integer.parseInt (slotIndex) };
        // A missing componentMode falls back to "add", which is also the bean's initial value.
        if (componentMode == null)
            componentMode = "add";
        // Must precede loadVariables, which passes these indices to extractVariables; per-slot
        // selectors are used only when there is one index per resource ID.
        cvb.setSlotIndices( slotIndices );
        cvb.setIsPopup( isPopup );
        cvb.setContainerMode( componentMode );
        cvb.loadVariables( resourceIDs );
        // Reads the variable map that loadVariables just built, so the two calls must stay in this
        // order.
        cvb.generateVariableTree();

        //determine outcome and set destPage
        servletInfo.setDestPage(getDestPage( cvb ));
        // Keeps the bean in the session, where createBean looks it up on a later refreshDetails
        // request.
        servletInfo.setSaveInSession( true );
    }

    private void handleLookAhead(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        //there are 2 possible outcomes
        //if there are 0 variables then we send them to the main page (e.g. handlAddfromBrowse or handleComponentCheckInNew, etc)
        //else if they need to fill in the variable names, then we use handleList to get us there
        //all parameters can be from the current request

        //get parameters from request
        String componentID   = assertGetParam(request, "componentID");
        String componentMode = request.getParameter("componentMode"); //may be null
        // Unlike in handleList, "selected" is required here; the CSV path is the only source of
        // resource IDs in lookahead.
        String resourceList  = assertGetParam(request, "selected");
        String slotIndex     = request.getParameter("index");         //may be null from LookAhead

        String [] resourceIDs = CSVUtil.splitCSV(resourceList);
        ComponentDetailsBean cdb = (ComponentDetailsBean)request.getSession().getAttribute(componentID);
        // The descriptor of the container being edited supplies both its declared variables and
        // its resource selectors.
        ComponentDescriptor cd = cdb.getEditBean().getComponentDescriptor();
        int [] slotIndices = new int [0];

        // A non-empty index gives one slot, e.g. "1" gives {1}. Otherwise the array stays empty
        // and extractVariables uses no per-slot selector.
        if (slotIndex != null && !slotIndex.equals("")) {
            slotIndices = new int [1];
            slotIndices [0] = Integer.parseInt (slotIndex);
        }
        // Keys are the variable names that are required but missing; only whether the map is empty
        // matters here.
        HashMap variableComponentMap = ComponentVariablesBean.extractVariables( cd, resourceIDs, slotIndices );

        //determine outcome and set destPage
        //if we have a problem, proceed to the list command
        if (variableComponentMap.keySet().size() > 0) {
            // handleList reads the same request, finds "selected" present, and rebuilds this map
            // inside the bean for display.
            this.handleList( request, servletInfo );
        } else {
        //If we are OK, then proceed to the action page directly

            String destPage;

            // "componentcheckinnew" leads to the add-from-browse URI. Any other mode, null
            // included, leads to check-in of a new version in slot slotIndex. Only the first
            // resource ID is used, with empty variable names and values.
            if ("componentcheckinnew".equals(componentMode))
                //handleAddFromBrowse
                destPage = UriUtil.componentAddFromBrowseURI( componentID, resourceIDs[0], "", "");
            else
                //handleCheckinNewVersion
                destPage = UriUtil.componentEditCheckinNewVersion( componentID, resourceIDs[0], slotIndex, "","");

            servletInfo.setDestPage(destPage);
            // A redirect is used instead of a forward, so the target action runs as a new request.
            servletInfo.setShouldRedirect (true);
        }
    }

    private void handleAddFromBrowse(HttpServletRequest request, ServletInfo servletInfo)
    {

        // The names and values entered on the form arrive as single strings and are URL-encoded
        // below so they survive inside the redirect URI.
        String componentID   = assertGetParam(request, "componentID");
        String resourceID    = assertGetParam( request, "resourceID");
        String varNames = assertGetParam (request, "variableName");
        String varValues= assertGetParam (request, "variableValue");

        String destPage = UriUtil.componentAddFromBrowseURI( componentID, resourceID, Util.encodeURL(varNames), Util.encodeURL(varValues));
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect (true);
    }

    private void handleComponentCheckInNewVersion(HttpServletRequest request, ServletInfo servletInfo)
    {
        // Here componentID names the container that receives the new version.
        String containerID   = assertGetParam(request, "componentID");
        String resourceID    = assertGetParam( request, "resourceID");
        // The slot index is required here, since the new version replaces the component in that
        // slot.
        String slot          = assertGetParam(request, "index");
        String varNames = assertGetParam (request, "variableName");
        String varValues= assertGetParam (request, "variableValue");

        String destPage = UriUtil.componentEditCheckinNewVersion( containerID, resourceID, slot, Util.encodeURL(varNames), Util.encodeURL(varValues));
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect (true);
    }

    private void handleCancel(HttpServletRequest request, ServletInfo servletInfo)
    {
        // on cancel we redirect to returnDetailsAction
        String componentID   = assertGetParam(request, "componentID");
        // Cancel discards the form and returns to the component page for componentID.
        String destPage = UriUtil.componentReturnURI( componentID );
        servletInfo.setDestPage(destPage);
        servletInfo.setShouldRedirect (true);
    }

    private void handleRefreshDetails(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException
    {
        // On refreshDetails this is the bean found in the session by createBean, not a new one.
        ComponentVariablesBean bean = (ComponentVariablesBean)servletInfo.getBean();
        // Values arrive as CSV with one entry per tree in tree order; "a,b" gives trees[0] the
        // value "a" and trees[1] the value "b".
        String[] varDefaults = CSVUtil.splitCSV(assertGetParam(request, "variableValue"));
        UITree[] trees = bean.getVariableTrees();

        //Figure out which tree changed
        String treeID = assertGetParam(request, "treeID");
        // Every root gets its typed value back so entries survive the refresh. Only the tree whose
        // ID equals treeID is passed the request.
        for (int i = 0; i < trees.length; i++)
        {
            VariableNode node = (VariableNode)trees[i].getRoot();
            node.setValue(varDefaults[i]);
            if ( treeID.equals(trees[i].getID()) )
            {
                trees[i].handleRequest(request);
            }
        }
        // Saving the bean in the session again keeps it available for the next refresh.
        servletInfo.setDestPage(getDestPage( bean ));
        servletInfo.setSaveInSession( true );
    }

    /**
     * For refreshDetails, the existing bean is fetched from the session under the "id" parameter,
     * and a missing bean throws IllegalArgumentException. Every other mode starts with a fresh
     * bean.
     */
    public ServletBean createBean(HttpServletRequest request)
    {
        String mode = assertGetParam(request, "mode");

        ComponentVariablesBean bean;

        // reuse the old bean
        if (mode.equals("refreshDetails"))
        {
            String id = request.getParameter("id");
            bean = (ComponentVariablesBean)request.getSession().
                                                getAttribute(id);
            if (bean == null)
            {
                throw new IllegalArgumentException(
                            "Expected bean not found in session");
            }
        }
        else
        {
            bean = new ComponentVariablesBean();
        }
        return bean;
    }

    /**
     * Used as the page when no handler sets a destination; it matches the non-popup page of
     * getDestPage.
     */
    public String getDefaultPage()
    {
        return "/compx/componentVariables.jsp";
    }

    /**
     * Picks the popup JSP when the bean's isPopup string is "true", and the full page otherwise.
     */
    private String getDestPage( ComponentVariablesBean cvb )
    {
        if ( cvb.getIsPopup().equals("true") )
            return "/compx/componentVariablesPopup.jsp";
        else
            return "/compx/componentVariables.jsp";
    }

    /**
     * Every known mode reports the same message key on a major error. An unknown mode throws,
     * exactly as it does in doUIAction.
     */
    public String getMajorError(HttpServletRequest request)
    {
        String mode = assertGetParam(request, "mode");
        if (mode.equals("list") ||
            mode.equals("lookahead") ||
            mode.equals("cancel") ||
            mode.equals("componentcheckinnew") ||
            mode.equals("componentcheckinnewversion") ||
            mode.equals("refreshDetails"))
        {
            return MSG_ERROR_VARIABLES;
        }
        else
        {
            throw new IllegalArgumentException("Unknown mode (" + mode +
                                               ") passed to " +
                                               "ComponentVariablesAction");
        }
    }
}

/*
 * Handles the component type details form: the mode parameter selects one of six handlers, each of
 * which fills or reads a ComponentTypeDetailsBean and tells ServletInfo where to send the user.
 * add, details, edit and pick forward to the details JSP with the bean in a chosen mode. save
 * persists the form, then redirects to the list on success or forwards back in edit mode with
 * errors; cancel only redirects to the list. save and pick both first copy every form field into
 * the bean through saveRequestValues.
 */
package com.ellebex.rolloutexpress.ui.web.compx.types;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionServlet;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

public class ComponentTypesHandleAction extends UIActionServlet
                                        implements ActionModeConstants {

    public static final String MSG_ERROR_CANCEL =
        "error.componentTypes.cancel";
    public static final String MSG_ERROR_CREATE =
        "error.componentTypes.create";
    public static final String MSG_ERROR_DETAILS =
        "error.componentTypes.details";
    public static final String MSG_ERROR_EDIT =
        "error.componentTypes.edit";
    public static final String MSG_ERROR_PICK =
        "error.componentTypes.pick";
    public static final String MSG_ERROR_SAVE_MAJOR =
        "error.componentTypes.save.major";
    /**
     * Minor key used when persist fails with a NumberFormatException.
     */
    public static final String MSG_ERROR_SAVE_BAD_INDENT_LEVEL =
        "error.componentTypes.save.badIndentLevel";


    public void doUIAction( HttpServletRequest request,
                            ServletInfo servletInfo )
        throws EllebexException {

        //retrieve the mode
        String mode = assertGetParam(request, "mode");
        Logger.debug("Coming through ComponentTypesHandleAction: "+mode,
                     this);

        //based on the mode, handle accordingly
        if (mode.equals("add")) {
            handleAdd(request, servletInfo);
        } else if (mode.equals("details")) {
            handleDetails(request, servletInfo);
        } else if (mode.equals("edit")) {
            handleEdit(request, servletInfo);
        } else if (mode.equals("pick")) {
            handlePick(request, servletInfo);
        } else if (mode.equals("save")) {
            handleSave(request, servletInfo);
        } else if (mode.equals("cancel")) {
            handleCancel(request, servletInfo);
        } else {
            throw new IllegalArgumentException("Unknown mode passed to ComponentTypesHandleAction.");
        }
    }


    public ServletBean createBean(HttpServletRequest request) {
        return new ComponentTypeDetailsBean();
    }


    public String getDefaultPage() {
        return "/compx/types/componentTypeDetails.jsp";
    }


    public String getMajorError(HttpServletRequest inRequest) {
        // Mirrors the dispatch in doUIAction, so a new mode has to be added in both places or this
        // throws IllegalArgumentException for it.
        String mode = assertGetParam(inRequest,"mode");
        if (mode.equals("add")) {
            return MSG_ERROR_CREATE;
        } else if (mode.equals("details")) {
            return MSG_ERROR_DETAILS;
        } else if (mode.equals("edit")) {
            return MSG_ERROR_EDIT;
        } else if (mode.equals("pick")) {
            return MSG_ERROR_PICK;
        } else if (mode.equals("save")) {
            return MSG_ERROR_SAVE_MAJOR;
        } else if (mode.equals("cancel")) {
            return MSG_ERROR_CANCEL;
        } else {
            throw new IllegalArgumentException("Unknown mode passed to ComponentTypesHandleAction.");
        }
    }


    private void handleAdd( HttpServletRequest request,
                            ServletInfo servletInfo ) {

        //load the bean
        ComponentTypeDetailsBean ctdb =
            (ComponentTypeDetailsBean)servletInfo.getBean();

        //capture the name, group, order and description
        String name =
            assertGetParam(request,"name");
        String group =
            assertGetParam(request,"group");
        String order =
            assertGetParam(request,"order");
        String description =
            assertGetParam(request,"description");

        //set the values into the component type
        ctdb.createComponentType(name,group,order,description);

        //set the isNew to true
        ctdb.setIsNew(true);

        //set the new mode as "edit"
        ctdb.setMode("edit");

        //set the servlet info
        servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }


    private void handleSave( HttpServletRequest request,
                             ServletInfo servletInfo )
        throws EllebexException {
        ComponentTypeDetailsBean ctdb =
            (ComponentTypeDetailsBean)servletInfo.getBean();

        //save the request values
        saveRequestValues(ctdb, request);

        //persist this object
        try {
            ctdb.persist();
        } catch (NumberFormatException nfe) {
            //reported as a bad indent level
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            servletInfo.getErrors().addMinorErrorKey(MSG_ERROR_SAVE_BAD_INDENT_LEVEL);

            //set the mode back to edit
            ctdb.setMode("edit");

            //set the servlet info
            servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        } catch (PersistenceManagerException re) {
            servletInfo.getErrors().setMajorErrorKey(MSG_ERROR_SAVE_MAJOR);
            // Unlike the number case, the exception's own message is added as the minor error
            // rather than a fixed key.
            servletInfo.getErrors().addMinorError(re.getMessage());

            //set the mode back to edit
            ctdb.setMode("edit");

            //set the servlet info
            servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
            servletInfo.setShouldRedirect(false);
            return;
        }

        //set the servlet info
        servletInfo.setDestPage("/ComponentTypes");
        servletInfo.setShouldRedirect(true);
    }


    private void handleDetails( HttpServletRequest request,
                                ServletInfo servletInfo )
        throws EllebexException {
        ComponentTypeDetailsBean ctdb =
            (ComponentTypeDetailsBean)servletInfo.getBean();

        //capture id
        String id = assertGetParam(request,"id");

        //load object
        ctdb.loadComponentType(id);

        //set the mode
        ctdb.setMode("details");

        //set the servlet info
        servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handleEdit( HttpServletRequest request,
                             ServletInfo servletInfo )
        throws EllebexException {
        ComponentTypeDetailsBean ctdb =
            (ComponentTypeDetailsBean)servletInfo.getBean();

        //capture id
        String id = assertGetParam(request,"id");

        //load object
        ctdb.loadComponentType(id);

        //set the mode
        ctdb.setMode("edit");

        //set the servlet info
        servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    private void handlePick( HttpServletRequest request,
                             ServletInfo servletInfo )
        throws EllebexException {
        ComponentTypeDetailsBean ctdb =
            (ComponentTypeDetailsBean)servletInfo.getBean();

        //save the request values
        saveRequestValues(ctdb, request);

        //first resolve everything
        ctdb.resolveComponent();

        //set the mode to edit
        ctdb.setMode("edit");

        //set the servlet info
        servletInfo.setDestPage("/compx/types/componentTypeDetails.jsp");
        servletInfo.setShouldRedirect(false);
    }

    /**
     * Cancel reads no parameters, touches no bean and saves nothing; it only redirects to the
     * list.
     */
    private void handleCancel( HttpServletRequest request,
                               ServletInfo servletInfo ) {

        //set the servlet info
        servletInfo.setDestPage("/ComponentTypes");
        servletInfo.setShouldRedirect(true);
    }


    private void saveRequestValues( ComponentTypeDetailsBean ctdb,
                                    HttpServletRequest request ) {


        // Twelve fields are read; indentLevel is stored as the raw string, and handleSave treats a
        // NumberFormatException from persist as a bad indent level.
        String id = assertGetParam(request,"id");
        String name = assertGetParam(request,"name");
        String group = assertGetParam(request,"group");
        String order = assertGetParam(request,"order");
        String indentLevel = assertGetParam(request,"indentLevel");
        String desc = assertGetParam(request,"description");
        String compID =
            assertGetParam(request,"componentID");
        String compName =
            assertGetParam(request,"componentName");
        String compFolderID =
            assertGetParam(request,"componentFolderID");
        String compVersion =
            assertGetParam(request,"componentVersion");
        String updateCount =
            assertGetParam(request,"updateCount");
        String isNewStr =
            assertGetParam(request,"isNew");
        // Only the exact string "true" yields true; "TRUE", "yes" or null give false.
        boolean isNew = isNewStr != null && isNewStr.equals("true");

        //place these into the object
        ctdb.setID(id);
        ctdb.setName(name);
        ctdb.setGroup(group);
        ctdb.setOrder(order);
        ctdb.setIndentLevel(indentLevel);
        ctdb.setDescription(desc);
        ctdb.setComponentID(compID);
        ctdb.setComponentName(compName);
        ctdb.setComponentFolderID(compFolderID);
        ctdb.setComponentVersion(compVersion);
        // updateCount is the only field parsed here: "3" becomes 3, while a blank or non-numeric
        // value throws NumberFormatException from this method rather than from persist.
        ctdb.setUpdateCount(Integer.parseInt(updateCount));
        ctdb.setIsNew(isNew);
    }

}

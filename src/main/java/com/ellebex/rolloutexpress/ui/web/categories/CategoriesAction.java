/*
 * Handles requests for the categories page by reading the "mode" request parameter and passing
 * control to the list, add, edit or save handler. Each handler takes the CategoriesBean that
 * createBean supplies through servletInfo, rebuilds its paginated list and forwards to
 * categories.jsp without a redirect and without keeping the bean in the session. Add and edit put
 * the bean into "edit" mode so the page shows a form for one category. Save copies the form fields
 * onto the bean and persists them, and if that fails it records error keys and shows the form
 * again. getMajorError maps the same modes to the error key used for each one.
 */
package com.ellebex.rolloutexpress.ui.web.categories;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.query.exception.ObjectNotSavedQueryException;
import com.ellebex.rolloutexpress.ui.web.ActionModeConstants;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.ServletInfo;
import com.ellebex.rolloutexpress.ui.web.UIActionListServlet;

import javax.servlet.http.HttpServletRequest;

public class CategoriesAction extends UIActionListServlet implements ActionModeConstants {
    // Assigning error messages
	private static final String CAT_ERRORMSG_LIST = "error.categories.list";
    private static final String CAT_ERRORMSG_ADD = "error.categories.add";
    private static final String CAT_ERRORMSG_EDIT = "error.categories.edit";
    private static final String CAT_ERRORMSG_SAVE = "error.categories.save";
    private static final String CAT_ERRORMSG_UPDATECOUNT = "error.categories.updateCount";

    /**
     * All Actions should override {@link UIActionServlet#doUIAction}, and
     * provide their specific logic there.
     * @param request The current request object.
     * @param servletInfo The context for the request being serviced.
     * @throws EllebexException
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo) throws EllebexException {
        // A missing or empty mode falls back to "list". Any value other than the four known modes
        // throws IllegalArgumentException instead of showing the list.
        String mode = request.getParameter("mode");
        if(mode == null || mode.equals("")) {
            mode = "list";
        }

        if(mode.equals("list")) {
            handleList(servletInfo, request);
        } else if(mode.equals("add")) {
            handleCreate(servletInfo, request);
        } else if(mode.equals("edit")) {
            handleEdit(servletInfo, request);
        } else if(mode.equals("save")) {
            handleSave(servletInfo, request);
        }else{
			throw new IllegalArgumentException("Invalid Mode: " + mode);
		}
    }

    public void handleList(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	// The cast relies on createBean, which always returns a CategoriesBean.
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        // Error keys can arrive as request parameters, and each one is applied only when it is
        // present. This lets a caller show errors on the plain list view.
        String majorErrorKey = request.getParameter("majorErrorKey");
        if(majorErrorKey != null) servletInfo.getErrors().setMajorErrorKey(majorErrorKey);
        String minorErrorKey = request.getParameter("minorErrorKey");
        if(minorErrorKey != null) servletInfo.getErrors().addMinorErrorKey(minorErrorKey);

        // loadListParameters runs before generateList so that any list settings it puts on the
        // bean are in place when the query is built.
        loadListParameters(request, cb);
        cb.generateList();
        // The request is forwarded rather than redirected. Because the bean is not saved in the
        // session, each request builds its state again from scratch.
        servletInfo.setDestPage("/categories/categories.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleCreate(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        String name = request.getParameter("name");
        String description = request.getParameter("description");

        loadListParameters(request, cb);
        cb.generateList();
        // This call must come after generateList, because createCategory prepends a blank-ID row
        // to the arrays that generateList has just built. In the other order, that row would be
        // overwritten.
        cb.createCategory(name, description);
        cb.setIsNew(true);
        // With mode "edit" and isNew set, the page shows a form whose save will create a new
        // Category instead of updating a stored one.
        cb.setMode("edit");

        servletInfo.setDestPage("/categories/categories.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleEdit(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        String id = assertGetParam(request, "id");

        loadListParameters(request, cb);
        cb.generateList();
        // Copies the stored name, description and update count into the bean's edit fields, so the
        // form starts from the current values and returns the update count on save.
        cb.loadCategory(id);
        cb.setIsNew(false);
        cb.setMode("edit");

        servletInfo.setDestPage("/categories/categories.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public void handleSave(ServletInfo servletInfo, HttpServletRequest request) throws EllebexException {
    	CategoriesBean cb = (CategoriesBean)servletInfo.getBean();

        // grab parameters
        String id = assertGetParam(request, "id");
        String name = request.getParameter("categoryName");
        String description = request.getParameter("categoryDescription");
        // Only the presence of the parameter counts, so "isNew=false" still marks the category as
        // new.
        boolean isNew = request.getParameter("isNew") != null;
        // updateCount is required and must parse as an int. A non-numeric value throws
        // NumberFormatException, not a EllebexException, so the catch below does not handle it.
        int updateCount = Integer.parseInt(assertGetParam(request, "updateCount"));

        cb.setCategoryID(id);
        cb.setCategoryName(name);
        cb.setCategoryDescription(description);
        cb.setIsNew(isNew);
        cb.setUpdateCount(updateCount);

        try {
            cb.saveCategory();

        } catch(EllebexException re) {

            servletInfo.getErrors().setMajorErrorKey(CAT_ERRORMSG_SAVE);
            // An ObjectNotSavedQueryException is reported with the update-count message key. Every
            // other EllebexException is attached as a minor error in its own right.
            if(re instanceof ObjectNotSavedQueryException) {
                servletInfo.getErrors().addMinorErrorKey(CAT_ERRORMSG_UPDATECOUNT);
            } else {
                servletInfo.getErrors().addMinorError(re);
            }

            // After a failed save the list is built again. For a new category, the name and
            // description the user typed are prepended again, so the form reopens in edit mode
            // with that input kept.
            loadListParameters(request, cb);
            cb.generateList();
            if(cb.getIsNew())
                cb.createCategory(name, description);

            cb.setMode("edit");
            servletInfo.setDestPage("/categories/categories.jsp");
            servletInfo.setShouldRedirect(false);
            servletInfo.setSaveInSession(false);

            return;
        }

        // After a successful save the list is regenerated so it shows the change. Edit mode is not
        // set here, so the form is not reopened.
        loadListParameters(request, cb);
        cb.generateList();

        servletInfo.setDestPage("/categories/categories.jsp");
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    public ServletBean createBean(HttpServletRequest request) {
        return new CategoriesBean();
    }

    public String getDefaultPage() {
        return "/categories/categories.jsp";
    }

    /**
     * Repeats the mode handling in doUIAction so the major error key matches the mode being
     * handled. An unknown mode throws here as well.
     */
    public String getMajorError(HttpServletRequest request){
		String mode = request.getParameter("mode");
		if(mode == null || mode.equals(""))
			mode = "list";
		if(mode.equals("list"))
			return CAT_ERRORMSG_LIST;
		if(mode.equals("add"))
			return CAT_ERRORMSG_ADD;
		if(mode.equals("edit"))
			return CAT_ERRORMSG_EDIT;
		if(mode.equals("save"))
			return CAT_ERRORMSG_SAVE;
		throw new IllegalArgumentException("Invalid Mode: " + mode);
	}

}

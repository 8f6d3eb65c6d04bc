package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.catdb.Category;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.util.logger.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * UIActionListServlet provides a basic class for managing the standard set of
 * tasks required for using a ListBean.
 * All UIList WebUIActions servlets should extend this class. In most cases,
 * this will remove the need for overriding the loadListParameters() method
 * in a subclass.
 */
public abstract class UIActionListServlet
    extends UIActionServlet
{
    //*********************
    // Public Methods
    //*********************

    /**
     * Loads the params and default filters and populates the listBean
     * before redirecting to the destination page
     */
    public void doUIAction(HttpServletRequest request, ServletInfo servletInfo)
        throws EllebexException {

        // first, get the list bean that already exists in the request
        ServletListBean slb = (ServletListBean)servletInfo.getBean();

        // update with set defaults and paging/sorting information
        loadListParameters(request, slb);

        // only generate the list if all our parameters didn't cause any
        // exceptions
        slb.generateList();

        // The list is forwarded within the request, not kept in the session.
        servletInfo.setDestPage(getDefaultPage());
        servletInfo.setShouldRedirect(false);
        servletInfo.setSaveInSession(false);
    }

    /**
     * Gets the Current Page, Sort Name, Category Filter and Show Hidden
     * information
     */
    protected void loadListParameters(HttpServletRequest request,
                                      ServletListBean slb) {

        // A missing, non-numeric or below-1 page becomes 1. For example, "0", "-3" and "abc" all
        // give page 1.
        int page = 1;
        if (request.getParameter("currentPage") != null ) {
            try {
                page = Integer.parseInt(request.getParameter("currentPage"));
            } catch (NumberFormatException nfe) {
                page = 1;
            }

            if (page < 1 )
                page = 1;
        }
        slb.setCurrentPage (page);

        String sortName = "";
        if (request.getParameter("sortName") != null ) {
            sortName = request.getParameter("sortName");
        } else {
            try {
                // A list with no default sort order gets an empty sort name.
                sortName = slb.getDefaultSortOrder().getName();
            } catch (NullPointerException e) {
                sortName = "";  // this is acceptable, but only for um lists
            }
        }

        slb.setSortName (sortName);

        setAllFilters(request, slb);
    }

    /**
     * Sets both the default and additional filters and find filters,
     * if necessary
     */
    protected void setAllFilters(HttpServletRequest request,
                                 ServletListBean bean) {
        String isFindFiltered =
                request.getParameter("isFindFiltered");

        if (isFindFiltered != null) {
            bean.setIsFindFiltered(isFindFiltered);

            // Find filters apply only when isFindFiltered is exactly "true", but any value present
            // is still stored on the bean.
            if (isFindFiltered.equals("true")) {
                setDefaultFindFilters(request, bean);
                setAdditionalFindFilters(request, bean);
            }
        }

        // Default and additional filters are applied on every request, whether or not find
        // filtering is on.
        setDefaultFilters (request, bean);
        setAdditionalFilters (request, bean);
    }

    /**
     * Gets the default categoryFilter and showHidden paramaters from the
     * request and sets them accordingly in the bean
     */
    protected void setDefaultFilters(HttpServletRequest request,
                                     ServletListBean bean) {
        ServletPreferenceBroker spb =
                ServletPreferenceBroker.getBroker(request.getSession());

        String catID = spb.trackString(Preference.CATEGORY, request);
        CategoryID filterID = new CategoryID (catID);
        // The no-category and any-category IDs are not looked up; every other ID must exist.
        if(!catID.equals(Category.NO_CATEGORY_ID.toString()) &&
           !catID.equals(Category.ANY_CATEGORY_ID.toString())) {
            try {
                filterID.getByIDQuery().select();
            } catch (EllebexException re) {
                filterID = ServletListBean.DEFAULT_CATEGORY_FILTER;
                // An unknown category is replaced by the default and stored back in the
                // preference, so later requests do not repeat the failing lookup.
                spb.setString(Preference.CATEGORY,filterID.toString());
            }
        }
        bean.setCategoryFilter(filterID);

        boolean showHidden =
            spb.trackBoolean(Preference.SHOW_HIDDEN_GLOBAL, request);
        bean.setShowHidden(showHidden);
    }

    /**
     * Gets the default name and descripton "find" filters from the request
     * and sets them accordingly in the bean
     */
    protected void setDefaultFindFilters(HttpServletRequest request,
            ServletListBean bean) {

        String findName = request.getParameter("name");
        String findDescription =
                request.getParameter("description");

        if (findName != null)
            bean.setFindName(findName);

        if (findDescription != null)
            bean.setFindDescription(findDescription);
    }


    protected void handleException(HttpServletRequest request,
                                   ServletInfo servletInfo,
                                   String localizedMessage) {
        ServletErrors errors = servletInfo.getErrors();
        ServletListBean slb = (ServletListBean)servletInfo.getBean();

        try {
            // re-load the list, so that the rest of the page can display.
            loadListParameters(request, slb);

            // The list is reloaded so the rest of the page can still display. A failure here is
            // only logged, and the original error is still reported below.
            slb.generateList();
        } catch (EllebexException re) {
            // if there is a problem with the list, should probably try to
            // fail gracefully, with just a big, nasty error message.
            // however, this is a bad and unrecoverable error, so we will
            // log it, but ignore it.
            Logger.error(ROXMessageManager.messageAsString
                    ("ui.web.ELLEBEX_EXCEPTION") + re.getMessage(),
                    re, this);
        }

        // set the major error and the minor error
        slb.setAcceptInput(false);
        errors.setMajorErrorKey(getMajorError(request));
        errors.addMinorError(localizedMessage);
    }

    /**
     * Stub method.  No additional find filters
     */
    protected void setAdditionalFindFilters(HttpServletRequest request,
                                        ServletListBean bean) {

    }

    /**
     * Stub method.  No additional filters
     */
    protected void setAdditionalFilters(HttpServletRequest request,
                                        ServletListBean bean) {

    }

}

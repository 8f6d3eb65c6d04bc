package com.ellebex.rolloutexpress.ui.web;

/**
 * Helper class for containing all of the relevant information
 * from the Bean's Controller.
 *
 *            
 */
public class ServletInfo {

    /**
     * The Bean that was used by the Controller.
     */
    protected ServletBean mBean;

    /**
     * The errors that may have occurred during execution.
     */
    protected ServletErrors mErrors;

    /**
     * The destination page after the execution.
     */
    protected String mDestPage;

    /**
     * A boolean that if true, indicates that a redirect should
     * be done instead of a forward for the destination page.
     */
    protected boolean mShouldRedirect;

    /**
     * Indicates whether or not the Bean should be saved in
     * the session.
     */
    protected boolean mSaveInSession;


    /**
     * Main constructor for setting the Bean and destination
     * page properties.  It also automatically creates instances
     * of ServletErrors and sets the shouldRedirect to false (this
     * is by default).
     *
     * @param   inBean      The Bean used by the Controller.
     * @param   inDestPage  The destination page Name.
     *
     * @see ServletErrors
     */
    public ServletInfo(ServletBean inBean, String inDestPage) {

        mBean = inBean;
        mDestPage = inDestPage;
        // Each info gets its own empty error holder; use setErrors to share one with another
        // caller.
        mErrors = new ServletErrors();

        // By default the page is forwarded rather than redirected, and the bean is kept in the
        // session.
        mShouldRedirect = false;
        mSaveInSession = true;
    }


    /**
     * Returns the Controllers Bean.
     *
     * @return  The Controllers Bean.
     */
    public ServletBean getBean() {
        return mBean;
    }


    /**
     * Returns the Errors encountered during the Controller
     * execution.
     *
     * @return  The Errors encountered during execution.
     */
    public ServletErrors getErrors() {
        return mErrors;
    }


    /**
     * Returns the destination Page Name.
     *
     * @return  The destination page.
     */
    public String getDestPage() {
        return mDestPage;
    }


    /**
     * Returns whether or not a redirect should be done instead
     * of a forward.
     *
     * @return  A boolean stating whether or not a redirect should
     *          be done.
     */
    public boolean getShouldRedirect() {
        return mShouldRedirect;
    }


    /**
     * Returns whether or not the Bean should be saved in
     * the session.
     *
     * @return  A boolean stating whether or not the Bean should
     *          be saved in the session.
     */
    public boolean getSaveInSession() {
        return mSaveInSession;
    }


    /**
     * Sets the Controllers Bean.
     *
     * @param   inValue   The Controllers Bean.
     */
    public void setBean(ServletBean inValue) {
        mBean = inValue;
    }


    /**
     * Sets the Errors encountered during the Controller
     * execution.
     *
     * @param   inValue   The Errors encountered during execution.
     */
    public void setErrors(ServletErrors inValue) {
        mErrors = inValue;
    }


    /**
     * Sets the destination page.
     *
     * @param   inValue   The destination page.
     */
    public void setDestPage(String inValue) {
        // Changes only the page name. Whether it is redirected or forwarded still depends on
        // mShouldRedirect.
        mDestPage = inValue;
    }


    /**
     * Sets the boolean redirect property.
     *
     * @param   inValue   The boolean stating whether or not a redirect
     *          should be done instead of a forward.
     */
    public void setShouldRedirect(boolean inValue) {
        mShouldRedirect = inValue;
    }


    /**
     * Sets the boolean save in session property.
     *
     * @param   inValue   The boolean stating whether or not the Bean
     *          should be saved in the session.
     */
    public void setSaveInSession(boolean inValue) {
        mSaveInSession = inValue;
    }


    /**
     * This method determines the destination page and any possible
     * destination page links.  If a link is provided, a redirect
     * is performed, if not, then a standard forward is done.
     *
     * @param   redirectURL     The URL of the possible redirect.
     * @param   destPage        The name of the possible forward.
     */
    public void setDestPage(String redirectURL, String destPage) {
        // ----- Check for redirects   --------------------------
        //
        if (redirectURL != null) {
            // Any non-null URL wins, even an empty one, and destPage is then ignored.
            setDestPage(redirectURL);
            setShouldRedirect(true);
        }

        // ----- Normal processing --------------------------
        //
        else {
            // This branch clears the redirect flag, so the new page name is forwarded even if
            // a redirect was set earlier.
            setDestPage(destPage);
            setShouldRedirect(false);
        }
    }
}

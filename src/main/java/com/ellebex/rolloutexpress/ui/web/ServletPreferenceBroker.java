package com.ellebex.rolloutexpress.ui.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for keeping track of Preferences that are
 * established from one page and then consumed from another.
 * For example, when the agent list page causes an agent to be hidden,
 * it will naturally want to filter out hidden agents from further
 * agent selection pages.  This class acts as a central repository
 * for these types of preferences.
 *
 *
 */
public class ServletPreferenceBroker {

    /* ------------------- Member Variables ------------------- */

    /**
     * Our Http Session from which we get/set all of our 
     * preferences.
     */
    private HttpSession mHttpSession;

    /**
     * Session attribute under which getBroker stores the single broker for a session.
     */
    public static String SERVLET_PREFERENCE_BROKER_KEY = "servlet_preference_broker_key";

    // The strings that we key off of within the session.
    private static String STRING_PREFIX = "servlet_preference_string_";
    /**
     * String and Boolean preferences use separate prefixes, so one Preference name can hold a
     * value of each kind without clashing.
     */
    private static String BOOLEAN_PREFIX = "servlet_preference_boolean_";


    /* -------------------- Constructors ---------------------- */

    /**
     * Creates an instance with a handle to a session.
     *
     * @param   inHttpSession     Our Http Session from which we get/set
     *                            all of our preferences.
     */
    public ServletPreferenceBroker(HttpSession inHttpSession) {

        // These writes overwrite any values already in the session. getBroker constructs a broker
        // only when none is stored, so the defaults are written once per session unless the broker
        // attribute is removed.
        mHttpSession = inHttpSession;

        // Default values so every preference has an initial value.
        mHttpSession.setAttribute(STRING_PREFIX + Preference.CATEGORY, 
                                  ServletListBean.DEFAULT_CATEGORY_FILTER.toString());
        mHttpSession.setAttribute(BOOLEAN_PREFIX + Preference.SHOW_HIDDEN_GLOBAL, 
                                  new Boolean(false));
        mHttpSession.setAttribute(STRING_PREFIX + Preference.FILE_PATH, 
                                  ServletListBean.DEFAULT_FOLDER_FILTER.toString());
        mHttpSession.setAttribute(BOOLEAN_PREFIX + Preference.FLAT_VIEW,
                                  new Boolean(false));

        mHttpSession.setAttribute(STRING_PREFIX + Preference.BROWSE_HOST,
                                  "");
        mHttpSession.setAttribute(STRING_PREFIX + Preference.BROWSE_DIRECTORY,
                                  "");
        mHttpSession.setAttribute(STRING_PREFIX + Preference.BROWSE_COMPONENT_TYPE,
                                  "");
    }
   

    /* -------------------- Instance Creation ---------------------- */

    public static ServletPreferenceBroker getBroker(HttpSession session) {
        ServletPreferenceBroker spb = 
            (ServletPreferenceBroker)session.getAttribute(SERVLET_PREFERENCE_BROKER_KEY);

        // The first call in a session creates the broker and seeds the defaults.
        if (spb == null) {
            spb = new ServletPreferenceBroker(session);
            session.setAttribute(SERVLET_PREFERENCE_BROKER_KEY, spb);
        }

        return spb;
    }


    /* -------------------- Utilities ---------------------- */

    /**
     * Some of our preferences are String-based, so we provide methods
     * for "tracking" them.  Tracking is like setting a new value, but
     * first you only update it if there is real new data.
     */
    public String trackString(Preference p, HttpServletRequest request) {

        // See if there is new data, if so, set it in the session.
        if (request != null) {
            // The request parameter has the same name as the Preference. An absent parameter keeps
            // the stored value; a present but empty one replaces it.
            String latest = request.getParameter(p.toString());

            if (latest != null) {
                setString(p, latest);
            }
        }
        
        // Now, just return what is in the session after all the updating.
        // NOTE: this could return null!
        return getString(p);
    }
    
    /**
     * Method for setting a String preference
     */
    public void setString(Preference p, String latest) {
        mHttpSession.setAttribute(STRING_PREFIX + p.toString(), latest);
    }
    
    /**
     * Method for getting a possibly null String preference
     */
    public String getString(Preference p) {
        return (String)mHttpSession.getAttribute(STRING_PREFIX + p.toString());
    }
    
    /**
     * Method for setting a Boolean preference
     */
    public void setBoolean(Preference p, Boolean latest) {
        mHttpSession.setAttribute(BOOLEAN_PREFIX + p.toString(), latest);
    }

    /**
     * Some of our preferences are Boolean-based, so we provide 
     * methods for "tracking" them.  Tracking is like setting 
     * a new value, but first you only update it if there is 
     * real new data.
     */
    public boolean trackBoolean(Preference p, HttpServletRequest request) {
        Object o;

        // Only a POST updates the value; a missing parameter
        // then means the checkbox is unchecked.
        if (request != null) {
            if (request.getMethod().equals("POST")) {
                // Any value at all, even "false", counts as checked; only an absent parameter
                // means false.
                String latest = request.getParameter(p.toString());
                mHttpSession.setAttribute(BOOLEAN_PREFIX + p.toString(),
                                          new Boolean(latest != null));
            }
        }

        // Now, just return what is in the session after all the updating.
        o = mHttpSession.getAttribute(BOOLEAN_PREFIX + p.toString());
        // The attribute must hold a Boolean. That holds for the seeded Boolean preferences and for
        // any preference set through setBoolean or an earlier POST.
        return ((Boolean)o).booleanValue();
    }

}

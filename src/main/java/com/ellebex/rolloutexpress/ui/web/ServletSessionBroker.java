package com.ellebex.rolloutexpress.ui.web;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.servlet.http.HttpSession;

/**
 * This class implements a caching mechanism for state beans.  We don't
 * want our sessions to hold a million beans, so we keep track
 * of a maximum number that we are prepared to hold.  If 
 * this number is exceeded, the one that was least recently put
 * will be removed.
 *
 * To accomplish this, we give every bean a name.  This is used
 * as the key for the HTTP session, and we also maintain a list.
 *
 *            
 */
public class ServletSessionBroker {

    /* ------------------- Member Variables ------------------- */

    /**
     * We keep an ordered list of what is currently in the session.
     * This is how we keep track of ALL of our beans.
     */
    private LinkedList mLinkedList;

    /**
     * Our Http Session where our list of active beans is kept.
     */
    private HttpSession mHttpSession;

    /**
     * The maximum number of beans that we allow to be
     * held in the session.
     */
    private int MAX_LIST_SIZE = 25;

    /**
     * Session attribute holding the single broker for a session.
     */
    public static String SERVLET_SESSION_BROKER_KEY = "servlet_session_broker_key";


    /* -------------------- Constructors ---------------------- */

    /**
     * Creates an instance with a handle to a session.
     *
     * @param   inHttpSession     Our Http Session where our list of
     *                            active beans is kept
     */
    public ServletSessionBroker(HttpSession inHttpSession) {
        mHttpSession = inHttpSession;
        // Holds keys only, newest at the head and least recently put at the tail.
        mLinkedList = new LinkedList();
    }
   

    /* -------------------- Instance Creation ---------------------- */

    public static ServletSessionBroker getBroker(HttpSession session) {
        ServletSessionBroker ssb = 
            (ServletSessionBroker)session.getAttribute(SERVLET_SESSION_BROKER_KEY);

        if (ssb == null) {
            ssb = new ServletSessionBroker(session);
            session.setAttribute(SERVLET_SESSION_BROKER_KEY, ssb);
        }

        return ssb;
    }


    /* -------------------- Put Utilities ---------------------- */

    /**
     * Puts something into the session atomically, making sure that we're
     * not overloading anything.  If the session already has this value, 
     * then the current one is removed.  In all cases the new one is made
     * the newest one.
     */
    public synchronized void put(String key, Object o) {
        // Whether a key is already held is decided by the session, not by the list.
        if (mHttpSession.getAttribute(key) != null) {
            // Already exists, just get it out of the list
            // so we can put it back in later.
            mLinkedList.remove(key);
        } else {
            // Does not exist, so we should see if we need
            // to make room for it.
            if (mLinkedList.size() >= MAX_LIST_SIZE) {
                // The tail is the least recently put key. With 25 keys held, a new 26th key first
                // evicts that one, so at most 25 remain.
                String oldestKey = 
                    (String)(mLinkedList.removeLast());
                mHttpSession.removeAttribute(oldestKey);
            }
        }

        // Make this the newest.
        mLinkedList.addFirst(key);
    
        // Ahh.. finally, put it in the session.
        mHttpSession.setAttribute(key, o);
    }


    /**
     * String format our list.
     */
    public String toString() {
    
        StringBuffer sb = new StringBuffer();

        // List's length      
        sb.append("List size is: ");
        sb.append(mLinkedList.size());
        // Output is HTML, with one line per key from newest to oldest.
        sb.append("<br>\n\n");

        // Now the keys.
        ListIterator iter = mLinkedList.listIterator(0);
        while (iter.hasNext()) {
            sb.append(iter.next());

            sb.append("<br>\n");
        }    
        sb.append("\n\n");
        return sb.toString();
    }

}

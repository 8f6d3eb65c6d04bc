/*
 * Defines callbacks for login, failed-login and logout events, and includes two implementations.
 * Notifier forwards each event unchanged to a NotificationManager given at construction. LogWriter
 * writes each event at info level, and builds the message only when info logging is enabled for
 * it.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.ROXUserLoginEvent;
import com.ellebex.rolloutexpress.event.ROXUserLoginFailedEvent;
import com.ellebex.rolloutexpress.event.ROXUserLogoutEvent;
import com.ellebex.util.logger.Logger;

import java.util.EventListener;

public interface SessionListener
        extends EventListener {
    public void userLoggedIn(ROXUserLoginEvent event);


    public void userLoginFailed(ROXUserLoginFailedEvent event);


    public void userLoggedOut(ROXUserLogoutEvent event);

    // === IMPLEMENTATIONS === //

    class Notifier
            implements SessionListener {
        /**
         * Set once by the constructor and never checked; a null manager makes each callback fail
         * when it notifies.
         */
        private NotificationManager mNotificationManager;


        public Notifier(NotificationManager nm) {
            setNotificationManager(nm);
        }


        public void userLoggedIn(ROXUserLoginEvent event) {
            getNotificationManager().notify(event);
        }


        public void userLoginFailed(ROXUserLoginFailedEvent event) {
            // Failed logins go to the same manager as successful ones; only the event type tells
            // them apart.
            getNotificationManager().notify(event);
        }


        public void userLoggedOut(ROXUserLogoutEvent event) {
            getNotificationManager().notify(event);
        }


        /**
         * Returns the NotificationManager.
         */
        private NotificationManager getNotificationManager() {
            return mNotificationManager;
        }


        /**
         * Sets the NotificationManager.
         */
        private void setNotificationManager(NotificationManager notificationManager) {
            mNotificationManager = notificationManager;
        }
    }


    /**
     * Keeps no state, so one instance can serve any number of sources.
     */
    class LogWriter implements SessionListener {
        public void userLoggedIn(ROXUserLoginEvent event) {
            // The check avoids building the message from the event's string form when info logging
            // is off.
            if (Logger.isInfoEnabled(this)) {
                Logger.info(
                        "user logged in: " + event,
                        this);
            }
        }


        public void userLoginFailed(ROXUserLoginFailedEvent event) {
            if (Logger.isInfoEnabled(this)) {
                Logger.info(
                        "user login failed: " + event,
                        this);
            }
        }


        public void userLoggedOut(ROXUserLogoutEvent event) {
            if (Logger.isInfoEnabled(this)) {
                Logger.info(
                        "user logged out: " + event,
                        this);
            }
        }
    }
}

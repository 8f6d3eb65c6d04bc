/*
 * Holds configuration keys for notification settings, each CONFIG_VARNAME_ key paired by suffix
 * with a DOC_CONFIG_ string that describes it.
 */
package com.ellebex.rolloutexpress.event;

public interface StringConstants {

         /************************ config property strings************************/
    public static final	String	CONFIG_VARNAME_ROX_NOTIFICATION_MAILSERVER =  "note.notificationMailServer";
    /**
     * Keys are read under the "note." prefix; changing a value changes which configuration entry
     * is read.
     */
    public static final	String	CONFIG_VARNAME_ROX_NOTIFICATION_SUBJECT = "note.notificationSubject";
    public static final	String	CONFIG_VARNAME_ROX_NOTIFICATION_SENDER = "note.notificationSender";
    /**
     * Holds the path suffix that is appended to the system URL named by CONFIG_VARNAME_ROX_URL.
     */
    public static final	String	CONFIG_VARNAME_ROX_NOTIFICATION_URL = "note.notificationsurl";
    public static final	String	CONFIG_VARNAME_ROX_URL = "note.url";
    /**
     * Holds a boolean setting that tells whether https is in use.
     */
    public static final	String	CONFIG_VARNAME_ROX_HTTPS = "note.https";


    /**
     * Each DOC_ string describes the CONFIG_VARNAME_ constant with the same suffix, so the two
     * must be kept in step when one is added or renamed.
     */
    public static final	String	DOC_CONFIG_ROX_NOTIFICATION_MAILSERVER =
										    "address or hostname of the SMTP server for sending notifications";
    public static final	String	DOC_CONFIG_ROX_NOTIFICATION_SUBJECT =
								            "email subject line for notifications sent by the system";
    /**
     * The sender need not be a working mailbox, since it only fills the return address.
     */
    public static final	String	DOC_CONFIG_ROX_NOTIFICATION_SENDER = 
									    "return email address for notifications sent by the system - " +
                                        "does not have to be a valid address";
    public static final	String	DOC_CONFIG_ROX_NOTIFICATION_URL =
									    "return url postfix to be appended to system url to reach the notifications system";
    public static final	String	DOC_CONFIG_ROX_URL =
									    "return url to reach the rolloutexpress system";
    public static final	String	DOC_CONFIG_ROX_HTTPS =
									    "return boolean indicating whether https is in use";

}

package com.ellebex.rolloutexpress.event;

public interface Messages
{
    //
    //
    // Message Constants.
    //
    //

    /**
     * The name of this subsystem for logging purposes
     */
    public static final String MSG_SUBSYSTEM_NAME = "event.SUBSYSTEM_NAME";

    /**
     * Error message if someone invokes an operation on the notification
     * manager before one has been created.
     */
    public static final String MSG_PM_REQUIRED = "event.PM_REQUIRED";

    /**
     * Error message for when a requested folder to put events in can't be
     * found.
     */
    public static final String MSG_FOLDER_NOT_FOUND = "event.FOLDER_NOT_FOUND";

    /**
     * Error message for when someone calls getNOtificationManager without
     * registering the network subsystem first
     */
    public static final String MSG_NET_REQUIRED = "event.NET_REQUIRED";

    /**
     * Error message for when there is a problem with a notification rule which
     * prevents it from being instantiated
     */
    public static final String MSG_RULE_INIT_ERROR = "event.RULE_INIT_ERROR";

    /**
     * Error message: Notification Thread can't start
     */
    public static final String MSG_THREAD_CANT_START = "event.THREAD_CANT_START";

    /**
     * Error message: Got an interrupt from shutdown
     */
    public static final String MSG_SHUTDOWN_INTERRUPT = "event.SHUTDOWN_INTERRUPT";

    /**
     * Error Message: Can't shutdown subsystem clearnly
     */
    public static final String MSG_CANT_SHUTDOWN_CLEANLY = "event.CANT_SHUTDOWN_CLEANLY";

    /**
     * Error message: User can't pass a null {@link ROXEventListener} to addListener
     */
    public static final String MSG_EVENTLISTENER_NULL = "event.EVENTLISTERNER_NULL";

    /**
     * Error message: User can't pass a null {@link ROXNotificationRule} to addListener
     */
    public static final String MSG_NOTIFICATIONRULE_NULL = "event.NOTIFICATIONRULE_NULL";

    /**
     * Error message: Attempt to register a listener twice.
     */
    public static final String MSG_LISTENER_ALREADY_REGISTERED = "event.LISTENER_ALREADY_REGISTERED";

    /**
     * Error message: Attempt to remove a nonexistend listener.
     */
    public static final String MSG_LISTENER_DOESNT_EXIST = "event.LISTENER_DOESNT_EXIST";

    /**
     * Error Message: Can't store an event.
     */
    public static final String MSG_STORE_ERROR = "event.STORE_ERROR";

    /**
     * Error Message: Tried to query with an empty list.
     */
    public static final String MSG_NULL_EXAMPLE_LIST = "event.NULL_EXAMPLE_LIST";

    /**
     * Error Message: User tried to cast a PersistantEventFactory to a
     * ROXEventFactory.
     */
    public static final String MSG_CAST_ERROR = "event.CAST_ERROR";

    /**
     * Error Message: Tried to perform a query which is null;
     */
    public static final String MSG_NULL_QUERY = "event.NULL_QUERY";

    /**
     * Error Message: Error while performing an event query.
     */
    public static final String MSG_QUERY_ERROR = "event.QUERY_ERROR";

    /**
     * Error Message: Null return when a non-zero amount of rows were expected.
     */
    public static final String MSG_ZERO_ROWS = "event.ZERO_ROWS";

    /**
     * Error Message: Tried to perform a query which does not contain the same
     * number of lowerBound and upperBound objects in an inclusion example.
     */
    public static final String MSG_BAD_QUERY_DEFINITION = "event.BAD_QUERY_DEFINITION";

    /**
     * Error message: An install event and its associated uninstall event have
     * the same date and time in their database record. This shouldn't happen as
     * they are done in sequence by a single thread of execution.
     */
    public static final String MSG_INSTALL_UNINSTALL_DATES_EQUAL = "event.EQUAL_DATES";

    /**
     * Error message: The start and complete events associated with a job have
     * conflicting dates. If the start event came before the complete event, we
     * are okay, otherwise something is messed up.
     */
    public static final String MSG_START_COMPLETE_DATES_INCORRECT = "event.START_COMPLETE_DATES_INCORRECT";

    /**
     * Error Message: Tried to save a presave event and failed;
     */
    public static final String MSG_PRESAVE_FAILED = "event.PRESAVE_FAILED";

    /**
     * Warning Message: Storing multiple events failed, attempting to save each
     * individually.
     */
    public static final String MSG_SAVE_FAILED = "event.SAVE_FAILED";

    /**
     * Error Message: Tried to notify listeners about an event failed;
     */
    public static final String MSG_NOTIFY_FAILED = "event.NOTIFY_FAILED";

    /**
     * Long date format in ROX.properties
     */
    public static final String MSG_LONG_DATE = "general.LONGDATE";

    /**
     * Short date format from ROX.properties
     */
    public static final String MSG_SHORT_DATE = "general.SHORTDATE";

    /**
     * Footer string which is included in the email
     */
    public static final String MSG_EMAIL_FOOTER = "event.EMAIL_FOOTER";

    /**
     * Not found message for the web console URL
     */
    public static final String MSG_CANT_FIND_URL = "event.CANT_FIND_URL";

    /**
     * Unable to retrieve the web console URL for unknown reasons
     */
    public static final String MSG_UNABLE_TO_RETRIEVE_URL = "event.CANT_RETRIEVE_URL";

    /**
     * Unable to retrieve the host for unknown reasons
     */
    public static final String MSG_UNABLE_TO_RETRIEVE_HOST = "event.CANT_RETRIEVE_HOST";

    /**
     * Unknown user was specified
     */
    public static final String MSG_UNKNOWN_USER = "event.UNKNOWN_USER";

    /**
     * Log message for when an event is rejected as the event processing thread
     * can't accept them
     */
    public static final String MSG_EVENT_REJECTED = "event.EVENT_REJECTED";

    /**
     * Message for idle loop error
     */
    public static final String MSG_IDLE_LOOP_ERROR = "event.IDLE_LOOP_ERROR";

    /**
     * Difference settings are invalid.
     */
    public static final String MSG_NO_DIFFERENCE_SETTINGS = "event.NO_DIFFERENCE_SETTINGS";

    /**
     * Notification Manager is unavailable for notifying/sending/soring events.
     */
    public static final String MSG_SERVICE_UNAVAILABLE = "event.SERVICE_UNAVAILABLE";

    /**
     * File Event is not good and can't be used.
     */
    public static final String MSG_MALFORMED_FILE_EVENT = "event.MALFORMED_FILE_EVENT";

    /**
     * Duration query messages
     */
    public static final String MSG_QUERY_DURATION = "event.QUERY_DURATION";

    /**
     * Category for query logging.
     */
    public static final String LOGGER_QUERY = "event.query";

    //
    //
    // Event Descriptions
    //
    //

    /**
     * Error message descriptive name.
     */
    public static final String MSG_ERROR_DESCRIPTION = "event.ERROR_DESCRIPTION";

    /**
     * Warning message descriptive name.
     */
    public static final String MSG_WARNING_DESCRIPTION = "event.WARNING_DESCRIPTION";

    /**
     * Information message descriptive name.
     */
    public static final String MSG_INFO_DESCRIPTION = "event.INFO_DESCRIPTION";

    /**
     * Component Install descriptive name
     */
    public static final String MSG_COMPONENTINSTALL_DESCRIPTION = "event.COMPONENTINSTALL_DESCRIPTION";
    /**
     * Component Install Message name
     */
    public static final String MSG_COMPONENTINSTALL_MESSAGE = "event.COMPONENTINSTALL_MESSAGE";

    /**
     * Component UnInstall descriptive name
     */
    public static final String MSG_COMPONENTUNINSTALL_DESCRIPTION = "event.COMPONENTUNINSTALL_DESCRIPTION";
    /**
     * Component UnInstall Message name
     */
    public static final String MSG_COMPONENTUNINSTALL_MESSAGE = "event.COMPONENTUNINSTALL_MESSAGE";

    /**
     * Component Control Service descriptive name
     */
    public static final String MSG_COMPONENTCONTROLSERVICE_DESCRIPTION = "event.COMPONENTCONTROLSERVICE_DESCRIPTION";
    /**
     * Component Control Service Message name
     */
    public static final String MSG_COMPONENTCONTROLSERVICE_MESSAGE = "event.COMPONENTCONTROLSERVICE_MESSAGE";

    /**
     * Resource Install descriptive name
     */
    public static final String MSG_RESOURCEINSTALL_DESCRIPTION = "event.RESOURCEINSTALL_DESCRIPTION";
    /**
     * Resource Install Message name
     */
    public static final String MSG_RESOURCEINSTALL_MESSAGE = "event.RESOURCEINSTALL_MESSAGE";

    /**
     * Resource UnInstall descriptive name
     */
    public static final String MSG_RESOURCEUNINSTALL_DESCRIPTION = "event.RESOURCEUNINSTALL_DESCRIPTION";
    /**
     * Resource UnInstall Message name
     */
    public static final String MSG_RESOURCEUNINSTALL_MESSAGE = "event.RESOURCEUNINSTALL_MESSAGE";

    /**
     * Difference Abort descriptive name
     */
    public static final String MSG_DIFFERENCEABORT_DESCRIPTION = "event.DIFFERENCEABORT_DESCRIPTION";
    /**
     * Difference Abort Message name
     */
    public static final String MSG_DIFFERENCEABORT_MESSAGE = "event.DIFFERENCEABORT_MESSAGE";

    /**
     * Difference Abort Reqested descriptive name
     */
    public static final String MSG_DIFFERENCEABORTREQUESTED_DESCRIPTION = "event.DIFFERENCEABORTREQUESTED_DESCRIPTION";
    /**
     * Difference Abort Reqested Message name
     */
    public static final String MSG_DIFFERENCEABORTREQUESTED_MESSAGE = "event.DIFFERENCEABORTREQUESTED_MESSAGE";

    /**
     * Difference Complete descriptive name
     */
    public static final String MSG_DIFFERENCECOMPLETE_DESCRIPTION = "event.DIFFERENCECOMPLETE_DESCRIPTION";
    /**
     * Difference Complete Message name
     */
    public static final String MSG_DIFFERENCECOMPLETE_MESSAGE = "event.DIFFERENCECOMPLETE_MESSAGE";

    /**
     * Difference Job Failed descriptive name
     */
    public static final String MSG_DIFFERENCEJOBFAILED_DESCRIPTION = "event.DIFFERENCEJOBFAILED_DESCRIPTION";
    /**
     * Difference Job Failed Message name
     */
    public static final String MSG_DIFFERENCEJOBFAILED_MESSAGE = "event.DIFFERENCEJOBFAILED_MESSAGE";

    /**
     * Difference Failed descriptive name
     */
    public static final String MSG_DIFFERENCEFAILED_DESCRIPTION = "event.DIFFERENCEFAILED_DESCRIPTION";
    /**
     * Difference Failed Message name
     */
    public static final String MSG_DIFFERENCEFAILED_MESSAGE = "event.DIFFERENCEFAILED_MESSAGE";

    /**
     * Difference Found descriptive name
     */
    public static final String MSG_DIFFERENCEFOUND_DESCRIPTION = "event.DIFFERENCEFOUND_DESCRIPTION";
    /**
     * Difference Found Message name
     */
    public static final String MSG_DIFFERENCEFOUND_MESSAGE = "event.DIFFERENCEFOUND_MESSAGE";

    /**
     * Difference Progress descriptive name
     */
    public static final String MSG_DIFFERENCEPROGRESS_DESCRIPTION = "event.DIFFERENCEPROGRESS_DESCRIPTION";
    /**
     * Difference Progress Message name
     */
    public static final String MSG_DIFFERENCEPROGRESS_MESSAGE = "event.DIFFERENCEPROGRESS_MESSAGE";

    /**
     * Difference Start descriptive name
     */
    public static final String MSG_DIFFERENCESTART_DESCRIPTION = "event.DIFFERENCESTART_DESCRIPTION";
    /**
     * Difference Start Message name
     */
    public static final String MSG_DIFFERENCESTART_MESSAGE = "event.DIFFERENCESTART_MESSAGE";

    /**
     * Node Start descriptive name
     */
    public static final String MSG_NODESTART_DESCRIPTION = "event.NODESTART_DESCRIPTION";
    /**
     * Node Start Message name
     */
    public static final String MSG_NODESTART_MESSAGE = "event.NODESTART_MESSAGE";

    /**
     * Node Stop descriptive name
     */
    public static final String MSG_NODESTOP_DESCRIPTION = "event.NODESTOP_DESCRIPTION";
    /**
     * Node Stop Message name
     */
    public static final String MSG_NODESTOP_MESSAGE = "event.NODESTOP_MESSAGE";

    /**
     * Preflight Complete descriptive name
     */
    public static final String MSG_PREFLIGHTCOMPLETE_DESCRIPTION = "event.PREFLIGHTCOMPLETE_DESCRIPTION";
    /**
     * Preflight Complete Message name
     */
    public static final String MSG_PREFLIGHTCOMPLETE_MESSAGE = "event.PREFLIGHTCOMPLETE_MESSAGE";

    /**
     * Task Timeout descriptive name
     */
    public static final String MSG_TASKTIMEOUT_DESCRIPTION = "event.TASKTIMEOUT_DESCRIPTION";
    /**
     * Task Timeout Message name
     */
    public static final String MSG_TASKTIMEOUT_MESSAGE = "event.TASKTIMEOUT_MESSAGE";


    /**
     * Task Abort descriptive name
     */
    public static final String MSG_TASKABORT_DESCRIPTION = "event.TASKABORT_DESCRIPTION";
    /**
     * Task Abort Message name
     */
    public static final String MSG_TASKABORT_MESSAGE = "event.TASKABORT_MESSAGE";

    /**
     * Task Abort Reqested descriptive name
     */
    public static final String MSG_TASKABORTREQUESTED_DESCRIPTION = "event.TASKABORTREQUESTED_DESCRIPTION";
    /**
     * Task Abort Reqested Message name
     */
    public static final String MSG_TASKABORTREQUESTED_MESSAGE = "event.TASKABORTREQUESTED_MESSAGE";

    /**
     * Task Complete descriptive name
     */
    public static final String MSG_TASKCOMPLETE_DESCRIPTION = "event.TASKCOMPLETE_DESCRIPTION";
    /**
     * Task Complete Message name
     */
    public static final String MSG_TASKCOMPLETE_MESSAGE = "event.TASKCOMPLETE_MESSAGE";

    /**
     * Task Failed descriptive name
     */
    public static final String MSG_TASKFAILED_DESCRIPTION = "event.TASKFAILED_DESCRIPTION";
    /**
     * Task Failed Message name
     */
    public static final String MSG_TASKFAILED_MESSAGE = "event.TASKFAILED_MESSAGE";

    /**
     * Task Progress descriptive name
     */
    public static final String MSG_TASKPROGRESS_DESCRIPTION = "event.TASKPROGRESS_DESCRIPTION";
    /**
     * Task Progress Message name
     */
    public static final String MSG_TASKPROGRESS_MESSAGE = "event.TASKPROGRESS_MESSAGE";

    /**
     * Task Start descriptive name
     */
    public static final String MSG_TASKSTART_DESCRIPTION = "event.TASKSTART_DESCRIPTION";
    /**
     * Task Start Message name
     */
    public static final String MSG_TASKSTART_MESSAGE = "event.TASKSTART_MESSAGE";

    /**
     * StepComplete descriptive name
     */
    public static final String MSG_STEPCOMPLETE_DESCRIPTION = "event.STEPCOMPLETE_DESCRIPTION";
    /**
     * StepComplete Message name
     */
    public static final String MSG_STEPCOMPLETE_MESSAGE = "event.STEPCOMPLETE_MESSAGE";

    /**
     * StepAbort descriptive name
     */
    public static final String MSG_STEPABORT_DESCRIPTION = "event.STEPABORT_DESCRIPTION";
    /**
     * StepAbort Message name
     */
    public static final String MSG_STEPABORT_MESSAGE = "event.STEPABORT_MESSAGE";

    /**
     * StepFailed descriptive name
     */
    public static final String MSG_STEPFAILED_DESCRIPTION = "event.STEPFAILED_DESCRIPTION";
    /**
     * StepFailed Message name
     */
    public static final String MSG_STEPFAILED_MESSAGE = "event.STEPFAILED_MESSAGE";

    /**
     * StepProgress descriptive name
     */
    public static final String MSG_STEPPROGRESS_DESCRIPTION = "event.STEPPROGRESS_DESCRIPTION";
    /**
     * StepProgress Message name
     */
    public static final String MSG_STEPPROGRESS_MESSAGE = "event.STEPPROGRESS_MESSAGE";

    /**
     * StepStart descriptive name
     */
    public static final String MSG_STEPSTART_DESCRIPTION = "event.STEPSTART_DESCRIPTION";
    /**
     * StepStart Message name
     */
    public static final String MSG_STEPSTART_MESSAGE = "event.STEPSTART_MESSAGE";

    /**
     * StepCustomStep descriptive name
     */
    public static final String MSG_STEPCUSTOMSTEP_DESCRIPTION = "event.STEPCUSTOMSTEP_DESCRIPTION";

    /**
     * UserLogin descriptive name
     */
    public static final String MSG_USERLOGIN_DESCRIPTION = "event.USERLOGIN_DESCRIPTION";

    /**
     * UserLogin Message name.
     */
    public static final String MSG_USERLOGIN_MESSAGE = "event.USERLOGIN_MESSAGE";


    /**
     * UserLoginFailed descriptive name
     */
    public static final String MSG_USERLOGINFAILED_DESCRIPTION = "event.USERLOGINFAILED_DESCRIPTION";

    /**
     * UserLoginFailed Message name
     */
    public static final String MSG_USERLOGINFAILED_MESSAGE = "event.USERLOGINFAILED_MESSAGE";

    /**
     * UserLogout descriptive name
     */
    public static final String MSG_USERLOGOUT_DESCRIPTION = "event.USERLOGOUT_DESCRIPTION";

    /**
     * UserLogout Message name
     */
    public static final String MSG_USERLOGOUT_MESSAGE = "event.USERLOGOUT_MESSAGE";

    /**
     * Message for when a query fails
     */
    public static final String MSG_EVENTQUERY_FAILED = "event.EVENTQUERY_FAILED";

    /**
     * Found event messages
     */
    public static final String MSG_FOUND_EVENTS = "event.FOUND_EVENTS";

    /**
     * Progress message creation error. Something bad occured with the
     * plan/task/step keys
     */
    public static final String MSG_PROGRESS_KEY_CREATION_ERROR = "event.PROGRESS_KEY_CREATION_ERROR";

    /**
     * Error message for the case in which an error occured retrieving the
     * progress events for a step
     */
    public static final String MSG_PROGRESS_EVENT_RETRIEVAL_ERROR = "event.PROGRESS_EVENT_RETRIEVAL_ERROR";

    /**
     * Error message for the case in which no handler has been set for the
     * specified action type.
     */
    public static final String MSG_NO_ACTION_FOR_ACTIONTYPE = "event.NO_ACTION_FOR_ACTIONTYPE";

    /**
     * Error message for the case in which no handler has been defined for the
     * specified event class name.
     */
    public static final String MSG_NO_HANDLER_FOR_EVENT = "event.NO_HANDLER_FOR_EVENT";

    //
    //
    // End of message constants.
    //
    //
}

/*
 * Holds the fixed catalogue of criteria shorthands and looks them up by name or by matching
 * criteria. Each public constant is created in static initialization by calling INST.add. That
 * call builds an EventTypeShorthand from a name, a display-name message key, event classes, a task
 * type and a host status, and appends it to the singleton's list. Static initializers run in text
 * order, so INST must stay declared above every shorthand constant, and the list order is the
 * order the constants appear. Lookups scan that list linearly; nothing is ever removed from it.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.HostStatus;
import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.enum_.NoSuchEnumException;

import java.util.Vector;

public class CriteriaShorthandManager extends EnumFactory {
    private static final CriteriaShorthand[] EMPTY_SHORTHANDS =
        new CriteriaShorthand[0];

    /**
     * List of every shorthand added, in registration order; filled only through add during class
     * initialization and read by the lookups below.
     */
    private Vector mShorthands = new Vector();

    /**
     * Constructor for the CriteriaShorthandManager object
     */
    private CriteriaShorthandManager() {
    }

    /**
     * Gets the allShorthands attribute of the CriteriaShorthandManager object
     *
     * @return    The allShorthands value
     */
    public CriteriaShorthand[] getAllShorthands() {
        // Because EMPTY_SHORTHANDS has length zero, Vector.toArray allocates a new array of the
        // right size, so callers get a copy and cannot change the registry.
        return (CriteriaShorthand[])mShorthands.toArray(EMPTY_SHORTHANDS);
    }

    /**
     * Gets the specified shorthand from the given name.
     *
     * @param  inName  The name of the shorthand to get.
     * @return         The shorthand with the given name, or null if not found.
     */
    public CriteriaShorthand getShorthand(String inName) {

        int size = mShorthands.size();

        for (int i = 0; i < size; i++) {
            CriteriaShorthand shorthand =
                (CriteriaShorthand)mShorthands.elementAt(i);

            // Exact, case-sensitive match on getName; a null or unknown name yields null rather
            // than an exception.
            if (shorthand.getName().equals(inName)) {
                return shorthand;
            }
        }
        return null;
    }

    /**
     * Gets the first shorthand that applies to the given criteria.
     *
     * @param  inCriteria  The criteria to match.
     * @return             The matching shorthand, or null if none applies.
     */
    public CriteriaShorthand getShorthand(CriteriaMetaData inCriteria) {

        int size = mShorthands.size();

        for (int i = 0; i < size; i++) {
            CriteriaShorthand shorthand =
                (CriteriaShorthand)mShorthands.elementAt(i);

            // The first shorthand in registration order whose appliesTo accepts the criteria wins.
            // If the shorthands declared third and fourth in this class both apply, the third is
            // returned.
            if (shorthand.appliesTo(inCriteria)) {
                return shorthand;
            }
        }
        return null;
    }

    /**
     * Gets the criteria shorthand for a given name.
     *
     * @return    the criteria shorthand with the given name.
     */
    public CriteriaShorthand get(String inName)
        throws NoSuchEnumException {
        // Unlike getShorthand(String), this goes through the EnumFactory lookup and declares
        // NoSuchEnumException instead of returning null.
        return (CriteriaShorthand)getEnum(inName);
    }

    /**
     * Gets the criteria shorthand for a given code.
     *
     * @return    the criteria shorthand with the given code.
     */
    public CriteriaShorthand get(int inCode)
        throws NoSuchEnumException {
        // Code-based counterpart of get(String), also resolved by the EnumFactory base.
        return (CriteriaShorthand)getEnum(inCode);
    }

    private CriteriaShorthand add(String inName,
                             String inDisplayNameCode,
                             Class[] inEventTypes,
                             int inTaskEventType,
                             int inHostStatus) {
        // Passes this manager as the shorthand's factory, then appends it, so its list position
        // matches its declaration order.
        CriteriaShorthand shorthand = new EventTypeShorthand(inName,
                                                             inDisplayNameCode,
                                                             inEventTypes,
                                                             inTaskEventType,
                                                             inHostStatus,
                                                             this);
        mShorthands.addElement(shorthand);
        return shorthand;
    }

    private CriteriaShorthand add(String inName,
                             String inDisplayNameCode,
                             Class[] inEventTypes,
                             int inHostStatus) {
        // Sets the task type to IGNORE_TASK_TYPE, so shorthands made through this overload, such
        // as cmpEndNormal, never constrain the task type.
        return add(inName,
                   inDisplayNameCode,
                   inEventTypes,
                   CriteriaMetaData.IGNORE_TASK_TYPE,
                   inHostStatus);
    }

    private CriteriaShorthand add(String inName,
                             String inDisplayNameCode,
                             Class[] inEventTypes) {
        // Sets the host status to IGNORE_HOST_STATUS and, through the overload above, the task
        // type to IGNORE_TASK_TYPE; for example "system" filters on its four event classes only.
        return add(inName,
                   inDisplayNameCode,
                   inEventTypes,
                   CriteriaMetaData.IGNORE_HOST_STATUS);
    }

    /**
     * Must stay above all shorthand constants. A constant placed before INST would call add on a
     * null reference during static initialization, and the class would fail to initialize.
     */
    public static final CriteriaShorthandManager INST =
        new CriteriaShorthandManager();

    private static final String MSG_ANY_DISPLAY =
        "event.rule.ANY_DISPLAY";

    /**
     * any criteria - will cause an alert for any event.
     */
    public static final CriteriaShorthand ANY_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "any",
                MSG_ANY_DISPLAY,
                new Class[] {
                });

    private static final String MSG_PLAN_START_DISPLAY =
        "event.rule.PLAN_START_DISPLAY";

    // criteria for monitoring plan starts
    public static final CriteriaShorthand PLAN_START_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "planStart",
                MSG_PLAN_START_DISPLAY,
                new Class[] {com.ellebex.rolloutexpress.event.ROXTaskStartEvent.class,
                },
                CriteriaMetaData.RUN_TASK_TYPE,
                CriteriaMetaData.IGNORE_HOST_STATUS);

    /**
     * The abnormal plan end counts both completion and abort events, limited to run tasks and
     * HostStatus.FAILURE. HostStatus here is the event package's class, not the one
     * CriteriaMetaData uses for its codes.
     */
    private static final String MSG_PLAN_END_ABNORMAL_DISPLAY =
        "event.rule.PLAN_END_ABNORMAL_DISPLAY";

    // criteria for monitoring plan END (abnormal)
    public static final CriteriaShorthand PLAN_END_ABNORMAL_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "planEndAbnormal",
                MSG_PLAN_END_ABNORMAL_DISPLAY  ,
                new Class[] {com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent.class,
                             com.ellebex.rolloutexpress.event.ROXTaskAbortEvent.class,
                },
                CriteriaMetaData.RUN_TASK_TYPE,
                HostStatus.FAILURE);

    /**
     * The normal plan end takes only completion events with HostStatus.SUCCESS, so an abort never
     * counts as a normal end.
     */
    private static final String MSG_PLAN_END_NORMAL_DISPLAY =
        "event.rule.PLAN_END_NORMAL_DISPLAY";

    // criteria for monitoring plan END (normal)
    public static final CriteriaShorthand PLAN_END_NORMAL_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "planEndNormal",
                MSG_PLAN_END_NORMAL_DISPLAY,
                new Class[] {com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent.class,
                },
                CriteriaMetaData.RUN_TASK_TYPE,
                HostStatus.SUCCESS);

    private static final String MSG_DIFF_START_DISPLAY =
        "event.rule.DIFF_START_DISPLAY";

    // criteria for monitoring difference starts
    public static final CriteriaShorthand DIFF_START_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "cmpStart",
                MSG_DIFF_START_DISPLAY,
                new Class[] {com.ellebex.rolloutexpress.event.ROXDifferenceStartEvent.class,
                });

    /**
     * The difference shorthands use the four-argument add, so unlike the plan ones they leave the
     * task type at IGNORE_TASK_TYPE.
     */
    private static final String MSG_DIFF_END_ABNORMAL_DISPLAY =
        "event.rule.DIFF_END_ABNORMAL_DISPLAY";

    // criteria for monitoring difference END (abnormal)
    public static final CriteriaShorthand DIFF_END_ABNORMAL_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "cmpEndAbnormal",
                MSG_DIFF_END_ABNORMAL_DISPLAY  ,
                new Class[] {com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent.class,
                             com.ellebex.rolloutexpress.event.ROXDifferenceAbortEvent.class,
                },
                HostStatus.FAILURE);

    private static final String MSG_DIFF_END_NORMAL_DISPLAY =
        "event.rule.DIFF_END_NORMAL_DISPLAY";

    // criteria for monitoring difference END (normal)
    public static final CriteriaShorthand DIFF_END_NORMAL_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "cmpEndNormal",
                MSG_DIFF_END_NORMAL_DISPLAY,
                new Class[] {com.ellebex.rolloutexpress.event.ROXDifferenceCompleteEvent.class,
                },
                HostStatus.SUCCESS);

    private static final String MSG_SYSTEM_DISPLAY =
        "event.rule.SYSTEM_DISPLAY";

    // criteria for monitoring system
    public static final CriteriaShorthand SYSTEM_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "system",
                MSG_SYSTEM_DISPLAY,
                new Class[] {
                                com.ellebex.rolloutexpress.event.ROXNodeStartEvent.class,
                                com.ellebex.rolloutexpress.event.ROXNodeStopEvent.class,
                                com.ellebex.rolloutexpress.event.ROXErrorEvent.class,
                                com.ellebex.rolloutexpress.event.ROXWarningEvent.class,
                });

    private static final String MSG_ADMIN_DISPLAY =
        "event.rule.ADMIN_DISPLAY";

    // criteria for monitoring admin events
    public static final CriteriaShorthand ADMIN_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "admin",
                MSG_ADMIN_DISPLAY,
                new Class[] {
                                com.ellebex.rolloutexpress.event.ROXUserLoginEvent.class,
                                com.ellebex.rolloutexpress.event.ROXUserLoginFailedEvent.class,
                                com.ellebex.rolloutexpress.event.ROXUserLogoutEvent.class,
                });

    /**
     * Registered last, so getShorthand(CriteriaMetaData) tries it after every other shorthand.
     */
    private static final String MSG_CUSTOM_DISPLAY =
        "event.rule.CUSTOM_DISPLAY";

    // criteria for monitoring custom events
    public static final CriteriaShorthand CUSTOM_SHORTHAND =
        CriteriaShorthandManager.INST.add(
                "custom",
                MSG_CUSTOM_DISPLAY,
                new Class[] {com.ellebex.rolloutexpress.event.ROXStepCustomStepEvent.class,
                });
}

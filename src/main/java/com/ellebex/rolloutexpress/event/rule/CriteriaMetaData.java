/*
 * Holds the settings of one event-rule criteria: an ID, event type names, a task event type, a
 * message pattern, hosts, a host set, a host status and severities. The array getters turn an
 * unset (null) array into a static empty one, so equality, hashing and dumps treat null and empty
 * alike. The int task type and host status are stored as given and mapped to TaskType and
 * HostStatus codes through their factories on demand. validate checks that event types and
 * severities are not both set, then builds a Criteria from this object to test the message
 * pattern.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.sun.n1.sps.model.rule.HostStatus;
import com.sun.n1.sps.model.rule.TaskType;

import java.util.Arrays;

public class CriteriaMetaData extends MetaDataBase {
    /**
     * Message keys handed to RuleException by validate; the pattern key is sent with the offending
     * pattern as its argument.
     */
    private static final String MSG_INVALID_SEVS_AND_EVENTS =
        "event.rule.criteria.INVALID_SEVS_AND_EVENTS";
    private static final String MSG_INVALID_PATTERN =
        "event.rule.criteria.INVALID_PATTERN";

    // criteria id
    private CriteriaID mCriteriaID;

    public CriteriaID getCriteriaID() {
        return mCriteriaID;
    }

    public void setCriteriaID(CriteriaID inID) {
        mCriteriaID = inID;
    }

    // event types

    private static final String[] EMPTY_TYPES = new String[0];

    /**
     * Null until set; the getter hides that by returning EMPTY_TYPES, one array shared by every
     * instance.
     */
    private String[] mEventTypes;

    public String[] getEventTypes() {
        if (mEventTypes == null) {
            return EMPTY_TYPES;
        }
        return mEventTypes;
    }

    public void setEventTypes(String[] inTypes) {
        mEventTypes = inTypes;
    }

    // task event type

    public static final int IGNORE_TASK_TYPE = 0;
    public static final int PREFLIGHT_TASK_TYPE = 1;
    public static final int RUN_TASK_TYPE = 2;

    /**
     * Has no initializer, so it starts at 0, which is IGNORE_TASK_TYPE: a fresh object ignores
     * task type until set.
     */
    private int mTaskEventType;

    public int getTaskEventType() {
        return mTaskEventType;
    }

    public TaskType getTaskEventTypeCode() {
        // Maps the stored int to a TaskType through its factory on each call; nothing is cached.
        return TaskType.FACTORY.get(mTaskEventType);
    }

    public void setTaskEventType(int inType) {
        mTaskEventType = inType;
        // The result is discarded; the lookup runs so that any exception the factory raises for
        // this value comes out of the setter, after the field has already been changed.
        getTaskEventTypeCode();

    }

    private String mMessagePattern;

    public String getMessagePattern() {
        return mMessagePattern;
    }

    public void setMessagePattern(String inPattern) {
        mMessagePattern = inPattern;
    }

    // hosts
    private static final HostID[] EMPTY_HOSTS = new HostID[0];

    private HostID[] mHosts;

    public HostID[] getHosts() {
        if (mHosts == null) {
            return EMPTY_HOSTS;
        }
        return mHosts;
    }

    public void setHosts(HostID[] inHostIDs) {
        mHosts = inHostIDs;
    }

    // host set
    private HostSetID mHostSet;

    public HostSetID getHostSet() {
        return mHostSet;
    }

    public void setHostSet(HostSetID inHostSetID) {
        mHostSet = inHostSetID;
    }

    // host status
    public static final int IGNORE_HOST_STATUS = 0;

    private int mHostStatus = IGNORE_HOST_STATUS;

    public int getHostStatus() {
        return mHostStatus;
    }

    public HostStatus getHostStatusCode() {
        return HostStatus.FACTORY.get(mHostStatus);
    }

    public void setHostStatus(int inStatus) {
        mHostStatus = inStatus;
        // As in setTaskEventType, the code lookup's result is dropped and only an exception from
        // it has any effect.
        getHostStatusCode();
    }

    // severities
    private static final int[] EMPTY_SEVERITIES = new int[0];

    private int[] mSeverities;

    public int[] getSeverities() {
        if (mSeverities == null) {
            return EMPTY_SEVERITIES;
        }
        return mSeverities;
    }

    public void setSeverities(int[] inSeverities) {
        mSeverities = inSeverities;
    }

    /**
     * Event types and severities exclude each other. Both non-empty fails, while one or neither
     * passes. Null arrays count as empty. The message pattern must be one the runtime Criteria
     * accepts, or the stored rule could not be set up (not even at the next server start).
     */
    public void validate() throws RuleException {
        if (getEventTypes().length > 0 && getSeverities().length > 0) {
            throw new RuleException(MSG_INVALID_SEVS_AND_EVENTS);
        }
        try {
            // The Criteria built here is thrown away; only an IllegalArgumentException from its
            // constructor is turned into a RuleException, and other exceptions pass through
            // unchanged.
            new Criteria(this);
        } catch (IllegalArgumentException e) {
            throw new RuleException(MSG_INVALID_PATTERN, getMessagePattern());
        }
    }

    /**
     * Overloads rather than overrides equals(Object). With inIgnoreID true, two criteria that
     * differ only in ID compare equal. Arrays compare element by element in order, so the same
     * hosts in another order are unequal, and a null array equals an empty one through the
     * getters.
     */
    public boolean equals(Object inOther, boolean inIgnoreID) {
        if (inOther == null || !(inOther instanceof CriteriaMetaData)) {
            return false;
        }
        CriteriaMetaData otherCriteria = (CriteriaMetaData)inOther;

        return (inIgnoreID  || equals(getCriteriaID(),
                                      otherCriteria.getCriteriaID()))
                    && (getTaskEventType()
                            == otherCriteria.getTaskEventType())
                    && (Arrays.equals(getEventTypes(),
                                      otherCriteria.getEventTypes()))
                    && equals(getMessagePattern(),
                              otherCriteria.getMessagePattern())
                    && Arrays.equals(getHosts(), otherCriteria.getHosts())
                    && equals(getHostSet(), otherCriteria.getHostSet())
                    && getHostStatus()
                            == otherCriteria.getHostStatus()
                    && (Arrays.equals(getSeverities(),
                                      otherCriteria.getSeverities()));
    }

    /**
     * Sums per-field hashes from the base helpers and always includes the criteria ID, so it
     * matches equals(other, false); criteria that are equal only when IDs are ignored may hash
     * differently.
     */
    public int hashCode() {
        return hashCode(getCriteriaID())
           +   hashCode(getEventTypes())
           +   hashCode(getTaskEventType())
           +   hashCode(getMessagePattern())
           +   hashCode(getHosts())
           +   hashCode(getHostSet())
           +   hashCode(getHostStatus())
           +   hashCode(getSeverities());
    }

    /**
     * Adds an indented string dump of this object's fields
     * to the given string buffer.
     *
     */
    public void toStringBuffer(StringBuffer inBuf,
                               String inIndent) {
        inBuf.append(inIndent).append("CriteriaMetaData{\n");

        // Members go two spaces deeper. With inIndent "" the output is "CriteriaMetaData{", then
        // lines like "  criteriaID=...", then "}", each line ending in a newline.
        String memberIndent = inIndent + "  ";

        inBuf.append(memberIndent).append("criteriaID=")
             .append(getCriteriaID()).append("\n");
        toStringBuffer(getEventTypes(),   "eventTypes=",   inBuf, memberIndent);
        inBuf.append(memberIndent).append("taskEventType=")
             .append(getTaskEventType()).append("\n");
        inBuf.append(memberIndent).append("messagePattern=")
             .append(getMessagePattern()).append("\n");
        toStringBuffer(getHosts(),        "hosts=",        inBuf, memberIndent);
        inBuf.append(memberIndent).append("hostSet=")
             .append(getHostSet()).append("\n");
        inBuf.append(memberIndent).append("hostStatus=")
             .append(getHostStatus()).append("\n");
        toStringBuffer(getSeverities(),   "severities=",   inBuf, memberIndent);

        inBuf.append(inIndent).append("}\n");
    }
}

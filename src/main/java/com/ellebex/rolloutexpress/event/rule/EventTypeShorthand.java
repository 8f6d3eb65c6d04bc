/*
 * Holds a named, localized preset of event types, task event type and host status; apply writes
 * these into a CriteriaMetaData, and appliesTo recognizes a criteria that holds exactly those
 * values.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.util.enum_.EnumFactory;
import com.ellebex.util.message.MessageManager;

import java.util.Arrays;

class EventTypeShorthand extends CriteriaShorthand {

    private String      mName;
    private String      mDisplayNameCode;
    private String []   mEventTypes;
    private int         mTaskEventType;
    private int         mHostStatus;

    public EventTypeShorthand(String name, String displayNameCode, Class [] eventTypes, int taskEventType, int hostStatus, EnumFactory inFactory) {
        super(name, inFactory);
        setName(name);
        setDisplayNameCode(displayNameCode);
        setEventTypes(eventTypes);
        setTaskEventType(taskEventType);
        setHostStatus(hostStatus);
    }

    public String getName() {
        return mName;
    }

    private void setName(String name) {
        mName = name;
    }

    private String getDisplayNameCode() {
        return mDisplayNameCode;
    }

    private void setDisplayNameCode(String displayNameCode) {
        mDisplayNameCode = displayNameCode;
    }

    public String getDisplayName() {
        return MessageManager.messageAsString(getDisplayNameCode());
    }

    private String [] getEventTypes() {
        return mEventTypes;
    }

    private void setEventTypes(String [] eventTypes) {
        mEventTypes = eventTypes;
    }

    /**
     * Stores each class by its Class.getName() string in the same position, so two classes give
     * two names in the same order, which matters because appliesTo compares arrays position by
     * position.
     */
    private void setEventTypes(Class [] eventClasses) {
        String [] eventTypes = new String[eventClasses.length];
        for (int i = 0; i < eventClasses.length; i++) {
            eventTypes[i] = eventClasses[i].getName();
        }
        setEventTypes(eventTypes);
    }

    private int getTaskEventType() {
        return mTaskEventType;
    }

    private void setTaskEventType(int taskEventType) {
        mTaskEventType = taskEventType;
    }

    private int getHostStatus() {
        return mHostStatus;
    }

    private void setHostStatus(int hostStatus) {
        mHostStatus = hostStatus;
    }

    /**
     * Sets only the event types, task event type and host status on the criteria.
     */
    public void apply(CriteriaMetaData criteria) {
        criteria.setEventTypes(getEventTypes());
        criteria.setTaskEventType(getTaskEventType());
        criteria.setHostStatus(getHostStatus());
    }

    /**
     * Matches only when all three are equal: Arrays.equals needs the same names in the same order
     * and treats two null arrays as equal, so the same types in another order do not match.
     */
    public boolean appliesTo(CriteriaMetaData criteria) {
        return Arrays.equals(getEventTypes(), criteria.getEventTypes()) &&
               getTaskEventType() == criteria.getTaskEventType() &&
               getHostStatus() == criteria.getHostStatus();
    }
}

package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.util.Date;
import java.util.Vector;

/**
 * A ROX event signifying that a new Difference Job has started.
 */
public class ROXDifferenceStartEvent extends ROXDifferenceEvent
                 implements ROXEventFactoryInterface, Messages, AffectedHost{
    /**
     * Persistent constructor
     */
    public ROXDifferenceStartEvent() {
        // Matches the INFO severity the other constructor passes to super.
        setSeverity(ROXEvent.INFO);
    }

    /**
     * Takes in a date, message, Difference job id and
     * Difference settings id.
     *
     * @param inDate                 Date to associate with the ROXDifferenceStartEvent being created.
     * @param inMessage              Message to associate with ROXDifferenceStartEvent being created.
     * @param inDifferenceJobID      ID of the Difference job associated with this ROXDifferenceStartEvent.
     * @param inDifferenceSettingsID ID of the Difference settings object associated with this ROXDifferenceStartEvent.
     */
    public ROXDifferenceStartEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID,
                             DifferenceSettingsID inDifferenceSettingsID) {

        super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID );

        // The settings ID is set after super, because the super call used here takes no settings
        // ID.
        setDifferenceSettingsID( inDifferenceSettingsID );
    }

    /**
     * Creates an ROXDifferenceStartEvent for the purposes of performing an update operation,
     * specifying the fields that will be used in the where clause.
     *
     * @param inUseEventID indicates whether the inputted EventID field should be copied.
     * @return              ROXEvent with fields set that will be used to perform
     *                      the where clause.
     */
    protected ROXEvent getKeyObject(boolean inUseEventID) throws InstantiationException, IllegalAccessException {
        // The cast holds because the base getKeyObject instantiates this event's own runtime
        // class.
        ROXDifferenceStartEvent output = (ROXDifferenceStartEvent) super.getKeyObject(inUseEventID);
        // Adding the settings ID to the key makes lookups match only start events for the same
        // settings.
        output.setDifferenceSettingsID( getDifferenceSettingsID() );
        return output;
    }

    public String describe() {
        return ROXMessageManager.messageAsString("event.DIFFERENCESTART_DESCRIPTION");
    }

    public String formatMessage() {
        // Requires a non-null settings ID. Unlike the progress event, there is no null check
        // before toString.
        String differenceName = getDifferenceSettingsID().toString() + USING_ID;

        if( null != getDifferenceSettings() ) {
            differenceName = getDifferenceSettings().getName();
        }

        return ROXMessageManager.messageAsString("event.DIFFERENCESTART_MESSAGE",
                            new Object[]{getDate(), differenceName});
    }

    /**
     * @return an array of HostStatus's for all of the differenced hosts.  Since the
     * state of a STARTING event is implied, we don't use the activity code here.
     */
    public HostStatus[] getAllAffectedHosts() {
        // Requires loaded difference settings; the vector's elements are cast to HostID.
        Vector theHosts = getDifferenceSettings().getAffectedHosts();
        HostStatus[] theStatus = new HostStatus[ theHosts.size() ];

        for( int i = 0; i < theHosts.size(); i++ ) {
            HostID currHostID = (HostID) theHosts.get( i );

            // Every host gets the same fixed code 3, and the activity code is never consulted.
            theStatus[i] = new HostStatus( currHostID, HostStatus.INPROGRESS );
        }

        return theStatus;
    }

    public HostStatus getHostStatus(HostID inID) {
        Vector theHosts = getDifferenceSettings().getAffectedHosts();
        HostStatus theStatus = null;

        // Returns null for a host that is not among the affected hosts. Membership uses HostID
        // equality.
        if( theHosts.contains( inID ) ) {
            theStatus = new HostStatus( inID, HostStatus.INPROGRESS );
        }

        return theStatus;
    }
}

/*
 * Models a warning-severity event reporting that one difference was found during a difference job.
 * It adds the difference's ID, path and type, held in a DifferenceBean, to the job and settings
 * IDs of ROXDifferenceEvent. prepareForPersist and reconstitute move these fields through a
 * ROXEventFactory, doLookup resolves the base attributes and then the difference, and
 * formatMessage names the difference and its settings from whatever has been resolved.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.DifferenceBean;
import com.ellebex.rolloutexpress.event.query.bean.DifferenceInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

public class ROXDifferenceFoundEvent
    extends ROXDifferenceEvent
    implements ROXEventFactoryInterface, DifferenceInterface, Messages
{
    /**
     * Rebuilt in reconstitute, so fields not restored from the factory come back at the new bean's
     * defaults.
     */
    private DifferenceBean mDifference = new DifferenceBean();

    public ROXDifferenceFoundEvent()
    {
        setSeverity(ROXEvent.WARNING);
    }

    /* (non-Javadoc)
     * @see ROXDifferenceEvent#ROXDifferenceEvent(Date, String, int, DifferenceJobID)
     */
    public ROXDifferenceFoundEvent(
            Date aDate,
            String aMessage,
            DifferenceJobID aDifferenceJobID,
            DifferenceID aDifferenceID,
            DifferenceSettingsID aDifferenceSettingsID,
            String aDifferencePath,
            int aDifferenceType)
    {
        super(aDate, aMessage, ROXEvent.WARNING, aDifferenceJobID, aDifferenceSettingsID);
        mDifference.setDifferenceID(aDifferenceID);
        mDifference.setDifferencePath(aDifferencePath);
        mDifference.setDifferenceType(aDifferenceType);
    }

    /**
     * With no settings ID given, the base constructor looks one up from the job's start event
     * through the notification manager.
     */
    public ROXDifferenceFoundEvent(
            Date aDate,
            String aMessage,
            DifferenceJobID aDifferenceJobID,
            DifferenceID aDifferenceID,
            String aDifferencePath,
            int aDifferenceType)
    {
        super(aDate, aMessage, ROXEvent.WARNING, aDifferenceJobID);
        mDifference.setDifferenceID(aDifferenceID);
        mDifference.setDifferencePath(aDifferencePath);
        mDifference.setDifferenceType(aDifferenceType);
    }

    public DifferenceID getDifferenceID()
    {
        return mDifference.getDifferenceID();
    }

    public void setDifferenceID(DifferenceID aDifferenceID)
    {
        mDifference.setDifferenceID(aDifferenceID);
    }

    /* (non-Javadoc)
     * @see DifferenceInterface#getDifference()
     */
    public Difference getDifference()
    {
        return mDifference.getDifference();
    }

    public String getDifferencePath()
    {
        return mDifference.getDifferencePath();
    }

    public void setDifferencePath(String aPath)
    {
        mDifference.setDifferencePath(aPath);
    }

    public int getDifferenceType()
    {
        return mDifference.getDifferenceType();
    }

    public void setDifferenceType(int aDifferenceType)
    {
        mDifference.setDifferenceType(aDifferenceType);
    }


    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();

        ref.setDifferenceID(getDifferenceID());
        // Path and type go through the factory's setPath and setType, which reconstitute reads
        // back with getPath and getType.
        ref.setPath(getDifferencePath());
        ref.setType(getDifferenceType());
        return ref;
    }

    /**
     * Make this object's attributes EXACTLY reflect those stored in aFactory.
     * This is call following a construction from either the proxy server
     * or from persistence to make sure this object is just like the original.
     *
     * @param aFactory
     */
    public void reconstitute(ROXEventFactory aFactory)
    {
        super.reconstitute(aFactory);
        mDifference = new DifferenceBean();
        setDifferencePath(aFactory.getPath());
        setDifferenceType(aFactory.getType());
        // Path and type are copied without checks, but the ID is rebuilt only when the factory's
        // value is neither null nor empty. An empty stored ID therefore leaves the ID the new bean
        // starts with.
        String id = aFactory.getDifferenceID();

        if ( null != id && !"".equals(id) )
        {
            setDifferenceID(new DifferenceID(aFactory.getDifferenceID()));
        }
    }

    public String describe() {
        return ROXMessageManager.messageAsString("event.DIFFERENCEFOUND_DESCRIPTION");
    }

    protected void doLookup()
    {
        super.doLookup();
        mDifference.doLookup();
    }

    public String formatMessage()
    {
        // Each name is built from the best data present. The difference name starts as "*",
        // becomes the ID text plus "*", and is replaced by the resolved difference's identifier
        // when there is one. The settings name goes from the no-settings message to the ID plus
        // "*" to the settings' name. For example, an ID printing as 12 with no resolved difference
        // shows as "12*".
        String differenceName = "*";
        String differenceSettingsName = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

        if ( null != getDifferenceID() )
        {
            differenceName = getDifferenceID().toString() + "*";
        }

        if ( null != getDifferenceSettingsID() )
        {
            differenceSettingsName = getDifferenceSettingsID().toString() + "*";
        }

        // Both the difference and its identifier must be non-null; otherwise the ID-based name is
        // kept.
        if ( null != getDifference() && null != getDifference().getIdentifier() )
        {
            differenceName = getDifference().getIdentifier();
        }

        if ( null != getDifferenceSettings() )
        {
            differenceSettingsName = getDifferenceSettings().getName();
        }

        return ROXMessageManager.messageAsString("event.DIFFERENCEFOUND_MESSAGE",
                                            new Object[] {differenceName,
                                                          getDifferencePath(),
                                                          getDate(),
                                                          differenceSettingsName});
    }
}

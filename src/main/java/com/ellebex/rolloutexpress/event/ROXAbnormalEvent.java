package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

import java.util.Date;

/**
 * ROXAbnormalEvent is the superclass of all events that pertain to abnormal
 * circumstances.  
 *
 */
public abstract class ROXAbnormalEvent extends ROXEvent
{
    /**
     * The name of the subsystem from which this thing was created.
     */
    private String mSubsystemName;

    /**
     * The caller supplies the severity; the factory methods below pick the concrete subclass
     * instead.
     */
    public ROXAbnormalEvent(Date inDate,
                            String inMessage,
                            int inSeverity,
                            String inSubsystemName)
    {
        super(inDate, inMessage, inSeverity);
        mSubsystemName = inSubsystemName;
    }

    /**
     * Used for reconstitution. The subsystem name stays null until reconstitute() sets it.
     */
    protected ROXAbnormalEvent()
    {
    }

    //
    //
    // Factory methods
    //
    //
    /**
     * Creates a {@link ROXErrorEvent}.  This method ensures the
     * creation of any {@link ROXAbnormalEvent} includes all the necessary information.
     *
     * @param inMessage the message describing the event.
     * @param inSubsystem the subsystem from where the message originated.
     */
    public static ROXErrorEvent error(String inMessage,
                                      String inSubsystem)
    {
        // The timestamp is taken when this method is called, not when the event is processed.
        return new ROXErrorEvent(new Date(),  // current time
                                 inMessage,   // message
                                 inSubsystem); // the subsystem name.
    }

    
    /**
     * Creates a {@link ROXErrorEvent}.  This method ensures the
     * creation of any {@link ROXAbnormalEvent} includes all the necessary information.
     *
     * @param inMessage the message describing the event.
     * @param inSubsystem the subsystem from where the message originated.
     * @param inException the exception associated with the event.
     */
    public static ROXErrorEvent error(String inMessage,
                                      String inSubsystem,
                                      CommandException inException)
    {
        // Same as the two-argument form, but also attaches the exception that caused the event.
        return new ROXErrorEvent(new Date(),  // current time
                                 inMessage,   // message
                                 inSubsystem, // the subsystem name.
                                 inException);
    }

    /**
     * Creates a {@link ROXWarningEvent}.  This method ensures the
     * creation of any {@link ROXAbnormalEvent} includes all the necessary information.
     *
     * @param inMessage the message describing the event.
     * @param inSubsystem the subsystem from where the message originated.
     */
    public static ROXWarningEvent warning(String inMessage,
                                          String inSubsystem)
    {
        return new ROXWarningEvent(new Date(),  // current time
                                   inMessage,   // message
                                   inSubsystem); // the subsystem name.
    }
    
    /**
     * Creates a {@link ROXInfoEvent}.  This method ensures the
     * creation of any {@link ROXAbnormalEvent} includes all the necessary information.
     *
     * @param inMessage the message describing the event.
     * @param inSubsystem the subsystem from where the message originated.
     */
    public static ROXInfoEvent info(String inMessage,
                                    String inSubsystem)
    {
        return new ROXInfoEvent(new Date(),  // current time
                                inMessage,   // message
                                inSubsystem); // the subsystem name.
    }

    /**
     * Returns the name of the subsystem with which this event is associated.
     *
     */
    public String getSubsystemName()
    {
        return mSubsystemName;
    }

    /**
     * Sets the name of the subsystem with which this event is associated.
     *
     * @param inSubsystemName the subsystem name
     */
    public void setSubsystemName(String inSubsystemName)
    {
        mSubsystemName = inSubsystemName;
    }

    /**
     * reconstitute takes a ROXEventFactory and instantiates this object with the data
     * that is persistant about themselves.
     *
     * @param inFactory the ROXEventFactory from which the class
     *     reconstitutes.
     */
    public void reconstitute(ROXEventFactory inFactory)
    {
        // The superclass fields are restored first, then the subsystem name. This must mirror the
        // order used in prepareForPersist().
        super.reconstitute(inFactory);
        setSubsystemName(inFactory.getSubsystemName());
    }

    /**
     * Returns a ROXEventFactory that represents the class.
     *
     */
    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();
        // Without this line the subsystem name would not be persisted, and reconstitute() would
        // read it back as whatever the factory holds.
        ref.setSubsystemName(getSubsystemName());
        return ref;
    }

    /**
     * This method returns the class subsystem name
     *
     * @return the subsystem name
     */
    protected String getClassSubsystemName()
    {
        // This returns the class-level subsystem name from Subsystem, not mSubsystemName.
        return Subsystem.getClassSubsystemName();
    }

    /**
     * The default implementation of formatMessage just returns the message.
     *
     */
    protected String formatMessage()
    {
        // Abnormal events carry ready-made text, so no message key or arguments are applied.
        return getMessage();
    }

    /**
     * do nothing.
     */
    protected void doLookup()
    {
        // empty
    }
}

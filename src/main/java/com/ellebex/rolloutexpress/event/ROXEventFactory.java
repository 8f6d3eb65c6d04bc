/*
 * Holds one event as a flat, persistable record. Each event copies its data in through
 * prepareForPersist and reads it back through reconstitute, while instantiate rebuilds the
 * concrete event from the class name stored as the event type. The same fields also act as a query
 * template: getWhereSubclause turns each field that is set into an SQL condition, and null or
 * empty values, -1 integers, zero severity, an unset preflight flag and a null handled flag add no
 * condition. saveMultipleEvents turns a list of events into records, saves them in one
 * transaction, then reconstitutes each event and marks it saved.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResourceID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.logger.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A class that will be used to persist ROXEvents.  All events extending
 * ROXEvent are capable of prepareForPersist'ing themselves into this class
 * which is what gets persisted to the database.  This "factory" is also used
 * to recreate the ROXEvent that can be handled by a client.
 *
 */
public class ROXEventFactory extends PersistentObject
{

    /////////////////////////////////////////////////////////////////////////
    //  Data Members
    /////////////////////////////////////////////////////////////////////////

    // all the persistent data that makes up an event
    private String mEventType;
    /**
     * The date is carried only through its getter and setter; getWhereSubclause and toString do
     * not use it.
     */
    private Date mDate;
    private String mMessage;
    /**
     * Typed ids are stored as objects. Their String setter overloads build the id from text, and
     * their getters return toString, so a value survives a round trip through text.
     */
    private HostID mHostID;
    private TargetID mTargetID;
    /**
     * Zero is the field default and getWhereSubclause reads it as "any severity", so a query
     * cannot filter on a severity of 0.
     */
    private int mSeverityCode;

    private String mSubsystemName;
    private String mControlServiceName;
    private TaskID mTaskID;
    private ExecutionPlanID mPlanID;
    private UserID mUserID;
    private String mUsername;
    private String mExceptionDescription;
    /**
     * Unlike mExceptionDescription, the exception object itself never becomes a query condition.
     */
    private CommandException mException;
    private DifferenceID mDifferenceID;
    private DifferenceJobID mDifferenceJobID;
    private DifferenceSettingsID mDifferenceSettingsID;
    private String mPath;
    private StepID mStepID;
    private int mType; // this is the plan step type
    /**
     * mIsPreflight holds the value, while mUsePreflight records whether setIsPreflight was ever
     * called, so a query can tell an explicit false apart from "not set".
     */
    private boolean mIsPreflight;
    private boolean mUsePreflight;

    /**
     * mSkipped, mMappable and mPercentDone are carried for reconstitute but never become query
     * conditions.
     */
    private boolean mSkipped;
    private boolean mMappable;

    private double mPercentDone;
    /**
     * -1 marks mMap, mHostMap and mSubPlanIndex as unset, and getWhereSubclause skips any of them
     * that still holds -1.
     */
    private int mMap = -1;
    private int mHostMap = -1;
    private int mSubPlanIndex = -1;
    private InstalledComponentID mInstalledComponentID;
    private InstalledResourceID mInstalledResourceID;

    private String mHostname;
    private String mHostIP;
    private String mNodeType;
    /**
     * Boxed so that null can mean "not set". Only setHandled makes it non-null, and from then on
     * the handled column is always part of the query.
     */
    private Boolean mHandled = null;

    // Doubles single quotes so a value can be embedded in a quoted SQL literal.
    private static String escapeSql( Object inValue )
    {
        // String.valueOf accepts any object, so typed ids can be passed in directly and escaped
        // through their toString text.
        String value = String.valueOf(inValue);
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each single quote is written twice, so O'Brien becomes O''Brien. The value then
            // stays inside the quotes the caller adds around it.
            if (c == '\'')
            {
                escaped.append('\'');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * Contruct a complete WHERE clause based on the values of the data members.
     * May be a part of a larger query thus does not start with "WHERE ".
     */
    public String getWhereSubclause()
    {
        // Conditions are appended in a fixed field order. When no field is set, the result is an
        // empty string.
        StringBuffer output = new StringBuffer();
        String AND = " AND ";
        // Tracks whether a condition has already been written, so " AND " goes only between
        // conditions. For example, event type com.x.Foo with severity 3 gives
        // c_eventtype='com.x.Foo' AND c_severity=3.
        boolean andNeeded = false;

        if ( (null != mEventType) && (mEventType.length() != 0) )
        {
            // An exact match, so the value must equal the fully qualified class name that
            // setEventType(Class) stores.
            output.append("c_eventtype='").append(escapeSql(mEventType)).append("'");
            andNeeded = true;
        }
        if ( null != getObjectID() )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            // The inherited object id is compared as text, using the toString form that escapeSql
            // produces.
            output.append("objectid='").append(escapeSql(getObjectID())).append("'");
            andNeeded = true;
        }
        if ( (null != mMessage) && (mMessage.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            // A prefix match rather than equality. A message of Disk gives c_message like 'Disk%',
            // which matches any message that starts with Disk.
            output.append("c_message like '").append(escapeSql(mMessage)).append("%'");
            andNeeded = true;
        }
        if ( null != mHostID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_hostid='").append(escapeSql(mHostID.toString())).append("'");
        }
        if ( null != mTargetID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_targetid='").append(escapeSql(mTargetID.toString())).append(
                    "'");
        }
        if ( null != mInstalledComponentID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_installedcomponentid='").append(
                    escapeSql(mInstalledComponentID.toString())).append("'");
        }
        if ( null != mInstalledResourceID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_installedresourceid='").append(
                    escapeSql(mInstalledResourceID.toString())).append("'");
        }
        // Severity is the only integer filter that uses 0 rather than -1 as its "unset" value.
        if ( 0 != mSeverityCode )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            // Numeric values are written unquoted, and since they come from an int they need no
            // escaping.
            output.append("c_severity=").append(mSeverityCode);
        }
        if ( (null != mSubsystemName) && (mSubsystemName.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_subsystem='").append(escapeSql(mSubsystemName)).append("'");
        }
        if ( (null != mControlServiceName)
                && (mControlServiceName.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_controlservice='").append(escapeSql(mControlServiceName))
                    .append("'");
        }
        if ( null != mTaskID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            // escapeSql turns the TaskID into text with String.valueOf, the same form that
            // getTaskID returns.
            output.append("c_taskid='").append(escapeSql(mTaskID)).append("'");
        }
        if ( null != mStepID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_stepid='").append(escapeSql(mStepID)).append("'");
        }
        if ( null != mPlanID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_planid='").append(escapeSql(mPlanID)).append("'");
        }
        if ( null != mUserID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_userid='").append(escapeSql(mUserID)).append("'");
        }
        if ( (null != mUsername) && (mUsername.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_username='").append(escapeSql(mUsername)).append("'");
        }
        if ( (null != mExceptionDescription)
                && (mExceptionDescription.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            // Like the message, the exception description is matched as a prefix.
            output.append("c_exceptiondescription like '").append(
                    escapeSql(mExceptionDescription)).append("%'");
        }
        if ( null != mDifferenceID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_differenceid='").append(escapeSql(mDifferenceID)).append("'");
        }
        if ( null != mDifferenceJobID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_differencejobid='").append(escapeSql(mDifferenceJobID))
                    .append("'");
        }
        if ( null != mDifferenceSettingsID )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_differencesettingsid='").append(
                    escapeSql(mDifferenceSettingsID)).append("'");
        }
        if ( (null != mPath) && (mPath.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_path='").append(escapeSql(mPath)).append("'");
        }
        // This works only because the constructor sets mType to -1. Without that, a fresh object
        // would add c_type=0 to every query.
        if ( -1 != mType )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_type=").append(mType);
        }
        if ( -1 != mMap )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_map=").append(mMap);
        }
        if ( -1 != mHostMap )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_hostmap=").append(mHostMap);
        }
        // Only an explicit setIsPreflight call adds this condition. Otherwise preflight and
        // non-preflight events both match.
        if ( mUsePreflight )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            // Written as a bare true or false literal, so setIsPreflight(false) yields
            // c_preflight=false.
            output.append("c_preflight=").append(
                    (mIsPreflight ? "true" : "false"));
        }
        if ( -1 != mSubPlanIndex )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_subplanindex=").append(mSubPlanIndex);
        }
        if ( (null != mHostname) && (mHostname.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_hostname='").append(escapeSql(mHostname)).append("'");
        }
        if ( (null != mHostIP) && (mHostIP.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_hostip='").append(escapeSql(mHostIP)).append("'");
        }
        if ( (null != mNodeType) && (mNodeType.length() != 0) )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            output.append("c_nodetype='").append(escapeSql(mNodeType)).append("'");
        }
        // A null flag leaves the handled column out of the query, while getHandled reports that
        // same state as false.
        if ( null != mHandled )
        {
            if (andNeeded)
            {
                output.append(AND);
            }
            andNeeded = true;
            // Appends true or false as an unquoted boolean literal.
            output.append("c_handled=").append(mHandled.booleanValue());
        }
        return output.toString();
    }

    /**
     * Create the ROXEvent that corresponds to this ROXEventFactory.
     * Instantiates a ROXEvent of the appropriate type, reconstitutes it, and
     * returns it.
     *
     * @return an ROXEvent reconstituted from the data in this object, or null
     *         if it could not be created.
     */
    public ROXEvent instantiate()
    {
        // Declared outside the try so the cast in the final return can use it once every step has
        // succeeded.
        ROXEventFactoryInterface re;
        try
        {
            // First we need to create the appropriate type of ROXEvent.
            re = (ROXEventFactoryInterface) Class.forName(mEventType)
                    .newInstance();

            // Now we need to reconstitute our ROXEvent with the data stored in
            // this class.
            re.reconstitute(this);

        }
        catch (ClassNotFoundException cnfe)
        {
            // Any of the four caught reflection or cast failures is logged only when debug logging
            // is on, and then turned into a null result.
            if (Logger.isDebugEnabled(getClass()))
            {
                Logger.debug(cnfe.toString(), getClass());
            }
            // Returning null here lets callers skip records whose stored class cannot be loaded or
            // created.
            return null;
        }
        catch (InstantiationException ie)
        {
            // Raised when the named class cannot be instantiated through a no-argument
            // constructor, for example an abstract class or an interface.
            if (Logger.isDebugEnabled(getClass()))
            {
                Logger.debug(ie.toString(), getClass());
            }
            return null;
        }
        catch (IllegalAccessException iae)
        {
            if (Logger.isDebugEnabled(getClass()))
            {
                Logger.debug(iae.toString(), getClass());
            }
            return null;
        }
        catch (ClassCastException cce)
        {
            // Raised when the loaded class does not implement ROXEventFactoryInterface, so it
            // could not reconstitute itself from this record.
            if (Logger.isDebugEnabled(getClass()))
            {
                Logger.debug(cce.toString(), getClass());
            }
            return null;
        }

        // The record has already been copied into the event by reconstitute, so the caller gets a
        // fully populated event.
        return (ROXEvent) re;
    }

    /**
     * Simple default constructor.
     */
    public ROXEventFactory()
    {
        // set isPreflight to be false
        mUsePreflight = false;

        // set the PlanStepInfo stuff to indicate non-initialized values
        mType = -1;
        // mSubPlanIndex already starts at -1 from its initializer. mType has no initializer, so
        // the assignment above is what marks the plan step type as unset.
        mSubPlanIndex = -1;
    }

    //
    // Getters/Setters for the persistent properties of the Event.
    //
    public void setEventType( Class inEventType )
    {
        // A null class is stored as an empty string. getWhereSubclause then skips the type filter,
        // and instantiate cannot load a class from it.
        if (inEventType == null)
        {
            mEventType = "";
        }
        else
        {
            // getName gives the fully qualified binary name, which is the form Class.forName needs
            // in instantiate.
            mEventType = inEventType.getName();
        }
    }

    public void setEventType( String inEventType )
    {
        // Stored as given. instantiate works only if this is a loadable class name.
        mEventType = inEventType;
    }

    public String getEventType()
    {
        return mEventType;
    }

    public void setDate( Date inDate )
    {
        mDate = inDate;
    }

    public Date getDate()
    {
        return mDate;
    }

    public void setMessage( String inMessage )
    {
        mMessage = inMessage;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setHostID( HostID inHostID )
    {
        mHostID = inHostID;
    }

    /**
     * The text form is the inverse of getHostID: the HostID is rebuilt from its string, and a null
     * argument clears the field.
     */
    public void setHostID( String inHostID )
    {
        if (null == inHostID)
        {
            mHostID = null;
        }
        else
        {
            mHostID = new HostID(inHostID);
        }
    }

    public String getHostID()
    {
        // Returns null rather than an empty string when unset, which keeps null meaning "absent"
        // across the text round trip.
        if (null == mHostID)
        {
            return null;
        }
        else
        {
            return mHostID.toString();
        }
    }

    public void setTargetID( TargetID inTargetID )
    {
        mTargetID = inTargetID;
    }

    public void setTargetID( String inTargetID )
    {
        if (null == inTargetID)
        {
            mTargetID = null;
        }
        else
        {
            mTargetID = new TargetID(inTargetID);
        }
    }

    public String getTargetID()
    {
        if (null == mTargetID)
        {
            return null;
        }
        else
        {
            return mTargetID.toString();
        }
    }

    public void setInstalledComponentID(
            InstalledComponentID inInstalledComponentID )
    {
        mInstalledComponentID = inInstalledComponentID;
    }

    public void setInstalledComponentID( String inInstalledComponentID )
    {
        if (inInstalledComponentID == null)
        {
            mInstalledComponentID = null;
        }
        else
        {
            mInstalledComponentID = new InstalledComponentID(
                    inInstalledComponentID);
        }
    }

    public String getInstalledComponentID()
    {
        if (null == mInstalledComponentID)
        {
            return null;
        }
        else
        {
            return mInstalledComponentID.toString();
        }
    }

    public void setInstalledResourceID(
            InstalledResourceID inInstalledResourceID )
    {
        mInstalledResourceID = inInstalledResourceID;
    }

    public void setInstalledResourceID( String inInstalledResourceID )
    {
        if (inInstalledResourceID == null)
        {
            mInstalledResourceID = null;
        }
        else
        {
            mInstalledResourceID = new InstalledResourceID(
                    inInstalledResourceID);
        }
    }

    public String getInstalledResourceID()
    {
        if (null == mInstalledResourceID)
        {
            return null;
        }
        else
        {
            return mInstalledResourceID.toString();
        }
    }

    /**
     * Setting 0 clears the severity filter in getWhereSubclause, since 0 counts as unset there.
     */
    public void setSeverityCode( int inSeverityCode )
    {
        mSeverityCode = inSeverityCode;
    }

    public int getSeverityCode()
    {
        return mSeverityCode;
    }

    public void setSubsystemName( String inSubsystemName )
    {
        mSubsystemName = inSubsystemName;
    }

    public String getSubsystemName()
    {
        return mSubsystemName;
    }

    public void setControlServiceName( String inControlServiceName )
    {
        mControlServiceName = inControlServiceName;
    }

    public String getControlServiceName()
    {
        return mControlServiceName;
    }

    public void setTaskID( TaskID inTaskID )
    {
        mTaskID = inTaskID;
    }

    public void setTaskID( String inTaskID )
    {
        if (inTaskID == null)
        {
            mTaskID = null;
        }
        else
        {
            mTaskID = new TaskID(inTaskID);
        }
    }

    public String getTaskID()
    {
        if (null == mTaskID)
        {
            return null;
        }
        else
        {
            return mTaskID.toString();
        }
    }

    public void setPlanID( ExecutionPlanID inPlanID )
    {
        mPlanID = inPlanID;
    }

    public void setPlanID( String inPlanID )
    {
        if (inPlanID == null)
        {
            mPlanID = null;
        }
        else
        {
            mPlanID = new ExecutionPlanID(inPlanID);
        }
    }

    public String getPlanID()
    {
        if (null == mPlanID)
        {
            return null;
        }
        else
        {
            return mPlanID.toString();
        }
    }

    public void setUserID( UserID inUserID )
    {
        mUserID = inUserID;
    }

    public void setUserID( String inUserID )
    {
        if (inUserID == null)
        {
            mUserID = null;
        }
        else
        {
            mUserID = new UserID(inUserID);
        }
    }

    public String getUserID()
    {
        if (null == mUserID)
        {
            return null;
        }
        else
        {
            return mUserID.toString();
        }
    }

    public void setUsername( String inUsername )
    {
        mUsername = inUsername;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public void setDifferenceJobID( DifferenceJobID inDifferenceJobID )
    {
        mDifferenceJobID = inDifferenceJobID;
    }

    public void setDifferenceJobID( String inDifferenceJobID )
    {
        if (null != inDifferenceJobID)
        {
            mDifferenceJobID = new DifferenceJobID(inDifferenceJobID);
        }
    }

    public String getDifferenceJobID()
    {
        if (null == mDifferenceJobID)
        {
            return "";
        }
        else
        {
            return mDifferenceJobID.toString();
        }
    }

    public void setDifferenceID( DifferenceID inDifferenceID )
    {
        mDifferenceID = inDifferenceID;
    }

    public void setDifferenceID( String inDifferenceID )
    {
        if (inDifferenceID == null)
        {
            mDifferenceID = null;
        }
        else
        {
            mDifferenceID = new DifferenceID(inDifferenceID);
        }
    }

    public String getDifferenceID()
    {
        if (null == mDifferenceID)
        {
            return null;
        }
        else
        {
            return mDifferenceID.toString();
        }
    }

    public void setDifferenceSettingsID(
            DifferenceSettingsID inDifferenceSettingsID )
    {
        mDifferenceSettingsID = inDifferenceSettingsID;
    }

    public void setDifferenceSettingsID( String inDifferenceSettingsID )
    {
        if (inDifferenceSettingsID == null)
        {
            mDifferenceSettingsID = null;
        }
        else
        {
            mDifferenceSettingsID = new DifferenceSettingsID(
                    inDifferenceSettingsID);
        }
    }

    public String getDifferenceSettingsID()
    {
        if (null == mDifferenceSettingsID)
        {
            return null;
        }
        else
        {
            return mDifferenceSettingsID.toString();
        }
    }

    public void setExceptionDescription( String inExceptionDescription )
    {
        mExceptionDescription = inExceptionDescription;
    }

    public String getExceptionDescription()
    {
        return mExceptionDescription;
    }

    public void setException( CommandException inException )
    {
        mException = inException;
    }

    public CommandException getException()
    {
        return mException;
    }

    public void setPath( String inPath )
    {
        mPath = inPath;
    }

    public String getPath()
    {
        return mPath;
    }

    public void setStepID( StepID inStepID )
    {
        mStepID = inStepID;
    }

    public void setStepID( String inStepID )
    {
        if (inStepID == null)
        {
            mStepID = null;
        }
        else
        {
            mStepID = new StepID(inStepID);
        }
    }

    public String getStepID()
    {
        if (null == mStepID)
        {
            return null;
        }
        else
        {
            return mStepID.toString();
        }
    }

    public void setType( int inType )
    {
        // Passing -1 returns the plan step type to the unset state, which removes c_type from
        // queries.
        mType = inType;
    }

    public int getType()
    {
        return mType;
    }

    public void setIsPreflight( boolean inIsPreflight )
    {
        // Once this is called, the preflight condition stays in every query. No method here sets
        // mUsePreflight back to false.
        mUsePreflight = true;
        mIsPreflight = inIsPreflight;
    }

    public boolean getIsPreflight()
    {
        // Returns false both when preflight was set to false and when it was never set. Only
        // mUsePreflight tells the two apart.
        return mIsPreflight;
    }

    public double getPercentDone()
    {
        return mPercentDone;
    }

    public void setPercentDone( double inPercentDone )
    {
        mPercentDone = inPercentDone;
    }

    public int getMap()
    {
        return mMap;
    }

    public void setMap( int inMap )
    {
        mMap = inMap;
    }

    public int getHostMap()
    {
        return mHostMap;
    }

    public boolean getSkipped()
    {
        return mSkipped;
    }

    public void setSkipped( boolean inSkipped )
    {
        mSkipped = inSkipped;
    }

    public boolean getMappable()
    {
        return mMappable;
    }

    public void setMappable( boolean inMappable )
    {
        mMappable = inMappable;
    }

    public void setHostMap( int inHostMap )
    {
        mHostMap = inHostMap;
    }

    public int getSubPlanIndex()
    {
        return mSubPlanIndex;
    }

    public void setSubPlanIndex( int inSubPlanIndex )
    {
        mSubPlanIndex = inSubPlanIndex;
    }

    public void setHostname( String inHostname )
    {
        mHostname = inHostname;
    }

    public String getHostname()
    {
        return mHostname;
    }

    public void setHostIP( String inHostIP )
    {
        mHostIP = inHostIP;
    }

    public String getHostIP()
    {
        return mHostIP;
    }

    public void setNodeType( String inNodeType )
    {
        mNodeType = inNodeType;
    }

    public String getNodeType()
    {
        return mNodeType;
    }

    public boolean getHandled()
    {
        // Reads null as false, so callers of this getter cannot tell "not set" apart from an
        // explicit false.
        return mHandled == null ? false : mHandled.booleanValue();
    }

    public void setHandled( boolean inHandled )
    {
        // Always produces a non-null flag, so the handled condition from then on appears in
        // getWhereSubclause.
        mHandled = new Boolean(inHandled);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // The inherited description comes first, followed by one tab-indented line for each
        // selected field.
        buf.append(super.toString()).append('\n');

        // StringBuffer.append writes the text null for null values, so an unset id shows up as
        // null instead of failing.
        buf.append('\t').append("EventID: ").append(getObjectID()).append('\n');
        buf.append('\t').append("Type: ").append(getEventType()).append('\n');
        buf.append('\t').append("InstalledResourceID: ").append(
                getInstalledResourceID()).append('\n');
        buf.append('\t').append("InstalledComponentID: ").append(
                getInstalledComponentID()).append('\n');
        buf.append('\t').append("HostID: ").append(getHostID()).append('\n');
        buf.append('\t').append("TargetID: ").append(getTargetID()).append('\n');
        buf.append('\t').append("InstallPath: ").append(getPath()).append('\n');
        // Uses getHandled, so a never-set flag prints as false.
        buf.append('\t').append("Handled: ").append(getHandled()).append('\n');

        return buf.toString();
    }

    /**
     * A single shared factory that turns the text form of an event id back into an ROXEventID.
     */
    private static IDFactory idFactory = new IDFactory();

    public static class IDFactory extends ObjectIDFactory
    {

        /**
         * Called with the text form of an id and wraps it in the event-specific id type.
         */
        protected ObjectID newInstance( String inID )
        {
            return new ROXEventID(inID);
        }

    }

    /**
     * Persists a collection of ROXEvents together and reconstitutes each
     * event from its saved data.
     *
     * This should only be used with collections of events that are not yet
     * persisted.
     *
     * @param inEvents <code>LinkedList</code> of type <code>ROXEvent</code>
     * @throws PersistenceManagerException
     */
    static void saveMultipleEvents( LinkedList inEvents )
            throws PersistenceManagerException
    {
        // Convert inEvents to an array
        ROXEventFactory events[] = new ROXEventFactory[inEvents.size()];
        // Each list element must be a ROXEvent. Any other element makes the cast below throw
        // ClassCastException before anything is saved.
        ListIterator it = inEvents.listIterator(0);
        int i = 0;
        while (it.hasNext())
        {
            // events[i] is the record for the i-th list element. The loop after the save relies on
            // this same order.
            events[i++] = ( (ROXEvent) it.next()).prepareForPersist();
        }

        // The batch save is wrapped in a ReEntrantTransaction object whose execute method performs
        // the work when retryOnDeadlock runs it.
        retryOnDeadlock(new ROXEventFactory.ReEntrantSave(events));

        // The iterator restarts at index 0 so that each event lines up again with events[i] in the
        // same order.
        it = inEvents.listIterator(0);
        for (i = 0; it.hasNext(); )
        {
            // turn EventFactory into Real events
            ROXEvent event = (ROXEvent) it.next();
            // Each event is refilled from its own record after the save completes.
            event.reconstitute(events[i++]);
            // The state is set only after the save returns normally. If the save throws, no event
            // is marked SAVED.
            event.setState(ROXEvent.SAVED);
        }
    }

    private static class ReEntrantSave implements ReEntrantTransaction
    {
        /**
         * Holds the records created by saveMultipleEvents, in list order. Each execute call saves
         * this same array.
         */
        private ROXEventFactory[] mEvents;

        ReEntrantSave( ROXEventFactory[] inEvents )
        {
            mEvents = inEvents;
        }

        public Object execute() throws PersistenceManagerException
        {
            // Saves all the records together through the inherited saveMultipleMS.
            saveMultipleMS(mEvents);
            // Returns null because the save produces no result. The caller reads each saved record
            // directly from the shared array.
            return null;
        }
    }

}

package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * Persistent record of one difference run for a settings object. It also supplies the name,
 * description and owner shown for admin tasks. The start and completion dates are plain fields;
 * nothing here checks how they relate.
 */
public class DifferenceJob 
  extends PersistentObject 
  implements RPCSerializable, UsingObject, JobInfo
{
  /* Generated method follows */
  /**
   * This constructor should never be called explicitly unless the object's
   * data is already in set in the database, or this is being called to instantiate
   * a derived object.
   */
  private DifferenceJob()
  {
  }
   
  /* Generated method follows */
  /**
   * @return DifferenceJobID The ID of this object.
   */
  public DifferenceJobID getDifferenceJobID()
  {
    return (DifferenceJobID)getObjectID();
  }
   
  private DifferenceSettingsID mDifferenceSettingsID;
  public void setDifferenceSettingsID(DifferenceSettingsID inDifferenceSettingsID)
  {
    mDifferenceSettingsID = inDifferenceSettingsID;
  }
  public DifferenceSettingsID getDifferenceSettingsID()
  {
    return mDifferenceSettingsID;
  }
    
  private Date mDifferenceStart;
  public void setDifferenceStart(Date inDifferenceStart)
  {
    mDifferenceStart = inDifferenceStart;
  }
  public Date getDifferenceStart()
  {
    return mDifferenceStart;
  }
    
  /**
   * A null completion date marks a job still running; the active orderings in
   * DifferenceSettingsOrder test for exactly that.
   */
  private Date mDifferenceComplete;
  public void setDifferenceComplete(Date inDifferenceComplete)
  {
    mDifferenceComplete = inDifferenceComplete;
  }
  public Date getDifferenceComplete()
  {
    return mDifferenceComplete;
  }
   
  /**
   * Get the id for looking up this job.
   *
   * @return the id 
   */
  public DifferenceJobID getID()
  {
    return getDifferenceJobID();
  }
   
  /**
   * Messages for admin task display
   */
  private static final String JOB_NAME = 
    "diff.JOB_NAME";
  private static final String JOB_DESCRIPTION = 
    "diff.JOB_DESCRIPTION";
   
  /**
   * Get the name of the job.
   *
   * @return the name 
   */
  public String getName()
  {
    // The name needs a database select and a non-null settings ID. Any exception on the way yields
    // an empty name, so the task display never breaks on it.
    try {
      return new ROXMessage(
         JOB_NAME,
         new Object[]{
           getDifferenceSettingsID().getByIDQuery().select().getName()
         }).toString();
    } catch (Exception e) {
      return "";
    }
  }
   
  /**
   * Get the description of the job.
   *
   * @return the description
   */
  public String getDescription()
  {
    return new ROXMessage(
        JOB_DESCRIPTION).toString();
  }
   
  /** Get the UserID of the owner of the task of this job.
   * @return The UserID of the task owner.
   */
  public UserID getTaskOwner()
  {
    return mTaskOwner;
  }
   
  /** The UserID of the task owner.
   * Visible to the package only.
   */
  void setTaskOwner(UserID inTaskOwner)
  {
    // Only package code may set the owner; other callers can only read it.
    mTaskOwner = inTaskOwner;
  }
   
  private UserID mTaskOwner;
}

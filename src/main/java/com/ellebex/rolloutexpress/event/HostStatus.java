package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.ObjectUtil;

/**
 * A simple class to hold information related to a particular hosts execution
 * status.
 *
 */
public class HostStatus implements RPCSerializable
{
   // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
   // still read and send HostStatuses.
   static final long serialVersionUID = 3912400913827223852L;


   /**
    * The Public types
    */
   public static final int NONE                = 0;
   /**
    * Status codes are plain ints; the constructor and setStatus store any value without checking
    * it.
    */
   public static final int SUCCESS             = 1;
   public static final int FAILURE             = 2;
   public static final int INPROGRESS          = 3;
   public static final int ABORTED             = 4;
   public static final int TIMED_OUT           = 5;

   /**
    * The status for a given host.
    */
   private int mStatus;

   /**
    * The HostID for a particular host
    */
   private HostID mHostID;

   /**
    * Default Constructor.
    */
   public HostStatus()
   {

   }

   public HostStatus(HostID inHostID, int inStatus)
   {
      mHostID = inHostID;
      mStatus = inStatus;
   }

   public int getStatus()
   {
      return mStatus;
   }

   public HostID getHostID()
   {
      return mHostID;
   }

   public void setStatus(int inStatus)
   {
      mStatus = inStatus;
   }

   public void setHostID(HostID inHostID)
   {
      mHostID = inHostID;
   }

   public boolean equals(Object inObject)
   {

      //handle the shortcut case
      if (inObject == this)
      {
         return true;
      }

      //apples to oranges comparison
      if (inObject == null || !(inObject instanceof HostStatus))
      {
         return false;
      }

      //cast to proper type for comparison
      HostStatus inStatus = (HostStatus)inObject;


      //if id is not there this is an invalid status
      if (mHostID == null)
      {
         // A status without a host ID never equals another object; only the identity check above
         // can match it.
         return false;
      }

      //compare host and status
      return mHostID.equals(inStatus.getHostID()) &&
             mStatus == inStatus.getStatus();
   }

   public int hashCode()
   {
      return ObjectUtil.hashCode(mHostID) * 31 + mStatus;
   }


   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      // Needs a host ID; with none set this throws NullPointerException.
      buf.append(", Host[").append(mHostID.toString()).append("], ");
      buf.append("Status["+ getStringStatus(mStatus)+" ]");

      return buf.toString();
   }


   private String getStringStatus(int inStatus)
   {
      String result = null;

      switch (inStatus)
      {
         case SUCCESS:
            result = "SUCCESS";
            break;
         case FAILURE:
            result = "FAILURE";
            break;
         case INPROGRESS:
            result = "INPROGRESS";
            break;
         case NONE:
            result = "NONE";
            break;
         case ABORTED:
            result = "ABORTED";
            break;
         case TIMED_OUT:
            result = "TIMED_OUT";
            break;
         default:
            break;
      }

      return result;
   }

}

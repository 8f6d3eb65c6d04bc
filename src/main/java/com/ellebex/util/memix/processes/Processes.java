package com.ellebex.util.memix.processes;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A virtual system processes class, very similar to a UNIX-style process
 * table. This allows for there to be multiple virtual computers running
 * inside the same address space.
 *
 */
public class Processes {
  // Mapping from PID to ProcessTableEntry
  private Hashtable mTable = new Hashtable();

  /**
   * Create a new, blank entry.
   * 
   * @param realUserID
   *          The process's current real user ID
   * @param effectiveUserID
   *          The process's current effective user ID.
   * @param realGroupID
   *          The process's current real group ID.
   * @param effectiveGroupID
   *          The process's current effective group ID.
   * @param arguments
   *          The argument array for the process.
   * @param stdout
   *          A PrintWriter to send stdout to.
   * @param stderr
   *          A PrintWriter to send stderr to.
   * @param mask
   *          The process's file mode creation Mask.
   * @param workingDirectory
   *          The process's working directory.
   * @param environment
   *          The process's current environment variables.
   * @return The PID of the newly created entry.
   */
  public PID create(UID realUserID, UID effectiveUserID,
                    GID realGroupID, GID effectiveGroupID,
                    String[] arguments,
                    PrintWriter stdout, PrintWriter stderr, Mask mask,
                    FID workingDirectory, Hashtable environment) {
    // PIDs come from a JVM-wide counter, so they stay unique across every Processes table.
    PID ID = PID.generateNewID();
    mTable.put(ID,
               new ProcessTableEntry(realUserID, effectiveUserID,
                              realGroupID, effectiveGroupID,
                              arguments,
                              stdout, stderr,
                              mask, workingDirectory, environment));
    return ID;
  }

  /**
   * "Forks" or clones a process. This is a UNIX vernacular and only
   * remotely reflects the actual operation that is described here. The
   * existing process is just copied, with nothing particularly special
   * happening. None of the properties are treated in a special manner.
   * 
   * @param parentID
   *          The process to clone.
   * @return A PID referring to the newly created clone.
   */
  public PID fork(PID parentID) {
    // getEntry throws for an unknown parent before a PID is used up.
    ProcessTableEntry e = getEntry(parentID);
    PID ID = PID.generateNewID();
    mTable.put(ID, new ProcessTableEntry(parentID, e));
    return ID;
  }

  /**
   * Removes this entry from the process list. If a context is given, any
   * processes that had this process as a parent will get their parent PID
   * reassigned to init.
   * 
   * @param context
   *          Context from which the removal is done. If null is
   *          passed, no permissions checks are made.
   * @param ID
   *          PID of the process to delete.
   * @throws MemixAccessControlException
   *           If a non-privileged context is passed that neither is the
   *           process's real user nor runs with the same real user.
   */
  public void remove(ProcessContext context, PID ID) {
    // An unknown PID throws before any permission check. A non-privileged caller needs to be the
    // target's real user, or run with the same real UID.
    ProcessTableEntry pe = getEntry(ID);
    if ((context != null) && !context.isPrivileged() &&
        !context.isUser(pe.getRealUserID()) &&
        !context.getProcessEntry().getRealUserID().equals(pe.getRealUserID()))
      PackageInfo.throwNoPermission();
    // Hashtable methods lock the table itself. Holding that lock keeps the removal and the
    // reparenting scan atomic and stops concurrent changes during the enumeration.
    synchronized (mTable) {
      mTable.remove(ID);
      // With a null context, children are not reparented and keep the removed PID as their parent.
      if (context != null) {
        PID initID = context.getHost().getInitContext().getProcessID();
        Enumeration e = mTable.elements();
        while (e.hasMoreElements()) {
          pe = (ProcessTableEntry)e.nextElement();
          if (ID.equals(pe.getParentID())) {
            // A null context skips setParentID's privilege check.
            pe.setParentID(null, initID);
          }
        }
      }
    }
  }

  /**
   * Returns a boolean indicating if the given PID exists in the process
   * table. If you are going to check for validity to access, it is more
   * efficient to just call getEntry and catch the exception.
   * 
   * @param ID
   *          The PID to check the validity of.
   * @return boolean saying if the PID is valid.
   * @see #getEntry
   */
  public boolean exists(PID ID) {
    return (mTable.get(ID) != null);
  }

  /**
   * Gets the ProcessTableEntry for the associated PID.
   * 
   * @param ID
   *          PID of the process.
   * @return A ProcessTableEntry for this process table entry.
   * @throws MemixIllegalArgumentException
   *           if the PID does not refer to a valid process
   */
  public ProcessTableEntry getEntry(PID ID) {
    ProcessTableEntry e = (ProcessTableEntry)mTable.get(ID);
    if (e != null)
      return e;
    PackageInfo.throwUnknownProcess(ID);
    // Never reached, because throwUnknownProcess always throws.
    return null;
  }

  /**
   * Gets a list of all the currently alive PIDs.
   *
   * @return An array of PIDs which are currently alive.
   */
  public PID[] getAll() {
    // The array is a snapshot of the PIDs at call time.
    return (PID[]) CollectionUtil.mapClass(
        mTable.keySet(),
        PID[].class);
  }
}

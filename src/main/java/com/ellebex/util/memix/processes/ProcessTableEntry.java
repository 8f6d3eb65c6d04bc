package com.ellebex.util.memix.processes;

import com.ellebex.util.memix.ProcessContext;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.users.UID;

import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * ProcessTable is the class that contains all the information about a
 * Process.
 *
 */
public class ProcessTableEntry {
  // PID of the parent process.
  private PID    mParentID;

  // Real UID of the user as it logged in.
  private UID    mRealUserID;

  // UID of the users as currently running the process.
  private UID    mEffectiveUserID;

  // Real GID of the user as it logged in.
  private GID    mRealGroupID;

  // GID of the users as currently running the process.
  private GID    mEffectiveGroupID;

  // All the arguments to the process. arg[0] is the process name.
  private String[] mArguments;

  // Stdout of the process.
  private PrintWriter mStdout;

  // Stderr of the process.
  private PrintWriter mStderr;

  // File mode creation mask.
  private Mask    mMask;

  // Current working directory of the process.
  private FID    mWorkingDirectory;

  // Environment variable hash.
  private Hashtable mEnvironment = new Hashtable();

  /**
   * Create a new entry from the parent's entry.
   * 
   * @param parentID
   *          The PID of the new parent.
   * @param parent
   *          The old process's entry in the process table.
   */
  public ProcessTableEntry(PID parentID, ProcessTableEntry parent) {
    // The parent's ids, arguments array, writers, mask and working directory are shared by
    // reference. Only the environment is copied into a new table, so later setEnv calls on either
    // entry do not affect the other.
    mParentID          = parentID;
    mRealUserID        = parent.getRealUserID();
    mEffectiveUserID   = parent.getEffectiveUserID();
    mRealGroupID       = parent.getRealGroupID();
    mEffectiveGroupID  = parent.getEffectiveGroupID();
    mArguments         = parent.getArguments();
    mStdout            = parent.getStdout();
    mStderr            = parent.getStderr();
    mMask              = parent.getMask();
    mWorkingDirectory  = parent.getWorkingDirectory();
    mEnvironment.putAll(parent.mEnvironment);
  }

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
   */
  public ProcessTableEntry(UID realUserID, UID effectiveUserID,
                           GID realGroupID, GID effectiveGroupID,
                           String[] arguments,
                           PrintWriter stdout, PrintWriter stderr,
                           Mask mask,
                           FID workingDirectory,
                           Hashtable environment) {
    // The environment is copied, so later changes to the caller's table do not show here.
    // Hashtable.putAll throws NullPointerException on a null table.
    mRealUserID        = realUserID;
    mEffectiveUserID   = effectiveUserID;
    mRealGroupID       = realGroupID;
    mEffectiveGroupID  = effectiveGroupID;
    mArguments         = arguments;
    mStdout            = stdout;
    mStderr            = stderr;
    mMask              = mask;
    mWorkingDirectory  = workingDirectory;
    mEnvironment.putAll(environment);
  }

  /**
   * Returns a boolean flag indicating if the specified ProcessContext has 
   * access to this ProcessTableEntry.  A null ProcessContext is assumed to not
   * represent the caller of the method, but rather be the underlying 
   * implementation of the operation which for all intents and purposes is 
   * privileged.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   */
  public boolean isPrivilegedOrOwner(ProcessContext context) {
    // A null context counts as privileged. Ownership is judged against the real UID, not the
    // effective one.
    return ((context == null) || context.isPrivileged() || 
            context.isUser(getRealUserID()));
  }

  /**
   * Throws a MemixAccessControlException if the specified ProcessContext 
   * doesn't have access to this ProcessTableEntry.  A null ProcessContext is 
   * assumed to not represent the caller of the method, but rather be the 
   * underlying implementation of the operation which for all intents and 
   * purposes is privileged.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   */
  public void assertPrivilegedOrOwner(ProcessContext context) {
    // Callers check access through this before changing an entry they do not own.
    if(!isPrivilegedOrOwner(context)) PackageInfo.throwNoPermission();
  }

  /**
   * Sets the parent process id for this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent privileged invokation.
   */
  public void setParentID(ProcessContext context, PID ID) {
    // Only a privileged or null context may reparent; the owner cannot.
    if(!((context == null) || context.isPrivileged()))
      PackageInfo.throwNoPermission();
    mParentID = ID;
  }

  /**
   * Gets the parent process id of this process.
   */
  public PID getParentID() {
    return mParentID;
  }

  /**
   * Sets the real uid of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent privileged invokation.
   */
  public void setRealUserID(ProcessContext context, UID ID) {
    // Only a privileged or null context may change the real UID, so the owner cannot switch
    // identity.
    if(!((context == null) || context.isPrivileged()))
      PackageInfo.throwNoPermission();
    mRealUserID = ID;
  }

  /**
   * Gets the real uid of this process.
   */
  public UID getRealUserID() {
    return mRealUserID;
  }

  /**
   * Sets the effective uid of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the given
   *         uid is not the real uid of this process.
   */
  public void setEffectiveUserID(ProcessContext context, UID ID) {
    // A non-privileged caller may only set the effective UID back to this entry's real UID.
    if(!((context == null) || context.isPrivileged() || 
         getRealUserID().equals(ID))) PackageInfo.throwNoPermission();
    mEffectiveUserID = ID;
  }

  /**
   * Gets the effective uid of this process.
   */
  public UID getEffectiveUserID() {
    return mEffectiveUserID;
  }

  /**
   * Sets the real gid of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         isn't in the given group.
   */
  public void setRealGroupID(ProcessContext context, GID ID) {
    // This checks the caller's group membership, not the membership of this entry's user.
    if(!((context == null) || context.isPrivileged() || 
         context.isInGroup(ID))) PackageInfo.throwNoPermission();
    mRealGroupID = ID;
  }

  /**
   * Gets the real gid of this process.
   */
  public GID getRealGroupID() {
    return mRealGroupID;
  }

  /**
   * Sets the effective gid of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the given
   *         gid is not the real gid of this process.
   */
  public void setEffectiveGroupID(ProcessContext context, GID ID) {
    // A non-privileged caller may only set the effective GID back to this entry's real GID.
    if(!((context == null) || context.isPrivileged() || 
         getRealGroupID().equals(ID))) PackageInfo.throwNoPermission();
    mEffectiveGroupID = ID;
  }

  /**
   * Gets the effective gid of this process.
   */
  public GID getEffectiveGroupID() {
    return mEffectiveGroupID;
  }

  /**
   * Sets the arguments of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setArguments(ProcessContext context, String[] arguments) {
    assertPrivilegedOrOwner(context);
    // The array is stored by reference, so later changes by the caller are visible here.
    mArguments = arguments;
  }

  /**
   * Gets the arguments of this process.
   */
  public String[] getArguments() {
    return mArguments;
  }
  
  /**
   * Sets the stdout of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setStdout(ProcessContext context, PrintWriter stdout) {
    assertPrivilegedOrOwner(context);
    mStdout = stdout;
  }

  /**
   * Gets the stdout of this process.
   */
  public PrintWriter getStdout() {
    return mStdout;
  }

  /**
   * Sets the stderr of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setStderr(ProcessContext context, PrintWriter stderr) {
    assertPrivilegedOrOwner(context);
    mStderr = stderr;
  }

  /**
   * Gets the stderr of this process.
   */
  public PrintWriter getStderr() {
    return mStderr;
  }

  /**
   * Sets the mask of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setMask(ProcessContext context, Mask mask) {
    assertPrivilegedOrOwner(context);
    mMask = mask;
  }

  /**
   * Gets the mask of this process.
   */
  public Mask getMask() {
    return mMask;
  }

  /**
   * Sets the working directory of this process.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setWorkingDirectory(ProcessContext context, FID workingDirectory) {
    assertPrivilegedOrOwner(context);
    mWorkingDirectory = workingDirectory;
  }

  /**
   * Gets the working directory of this process.
   */
  public FID getWorkingDirectory() {
    return mWorkingDirectory;
  }

  /**
   * Sets the value of a specified environment variable.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setEnv(ProcessContext context, String name, Object value) {
    assertPrivilegedOrOwner(context);
    // Hashtable rejects a null name or value with NullPointerException.
    mEnvironment.put(name, value);
  }

  /**
   * Sets the values of all the specified environment variables.
   *
   * @param context The ProcessContext instance representing the invoker of the 
   *        method.
   * @throws MemixAccessControlException if context is not null and the 
   *         instance doesn't represent the privileged process and the caller
   *         can't access this entry.
   */
  public void setEnv(ProcessContext context, Hashtable variables) {
    assertPrivilegedOrOwner(context);
    // Merges the variables: existing ones not in the given table are kept, and matching names are
    // overwritten.
    mEnvironment.putAll(variables);
  }

  /**
   * Gets the value of a specified environment variable.
   */
  public Object getEnv(String name) {
    return mEnvironment.get(name);
  }

  /**
   * Gets the value of all the environment variables.
   */
  public Hashtable getEnv() {
    // Returns a shallow copy, so callers cannot add or remove variables through it.
    return (Hashtable) mEnvironment.clone();
  }
}

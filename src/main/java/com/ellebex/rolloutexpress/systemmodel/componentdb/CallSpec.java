/*
 * Holds the caller component, caller path, declared callee type and two flags that AccessResolver
 * reads to decide access. Fields are set only through private setters called from the
 * constructors, so a spec does not change after construction.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;

/**
 * Short-lived class which contains the details of the caller and callee
 * for a particular access rights check.  These can be built from a
 * <code>Caller</code> or generated for internal calls.
 */
public class CallSpec
{
    public CallSpec(Caller caller, ComponentID calleeType) {
        // A null caller leaves the caller component and path null; the spec is then external, with
        // overrides allowed.
        if (caller != null) {
            setCallerComponent(caller.getDeclaredComponent());
            setCallerPath(caller.getDeclaredPath());
        }
        setCalleeType(calleeType);
        setIsInternalCall(false);
        setAllowOverrides(true);
    }

    CallSpec(Component caller, boolean isSuper) {
        setCallerComponent(caller);
        setCallerPath(caller.getPath());
        // For a super call the callee type is the base component's ID, so the caller needs a base
        // component; otherwise it is the caller itself.
        ComponentID calleeType =
            (isSuper ? (caller.getBaseComponent()).getID() : caller.getID());
        setCalleeType(calleeType);
        setIsInternalCall(true);
        // Super calls resolve to the declared base, so overrides are turned off.
        setAllowOverrides(! isSuper);
    }

    /**
     * Built by the no-argument constructor, so every field is null or false.
     */
    public static CallSpec PUBLIC = new CallSpec();


    // Specifies that the callee may be any PUBLIC component. Private
    // constructor.
    private CallSpec()
    {
    }

    private Component mCallerComponent;
    public Component getCallerComponent() {
      return mCallerComponent;
    }
    private void setCallerComponent(Component comp) {
      mCallerComponent = comp;
    }

    private FolderID mCallerPath;
    public FolderID getCallerPath() {
      return mCallerPath;
    }
    private void setCallerPath(FolderID path) {
      mCallerPath = path;
    }

    private ComponentID mCalleeType;
    public ComponentID getCalleeType() {
      return mCalleeType;
    }
    private void setCalleeType(ComponentID compID) {
      mCalleeType = compID;
    }

    private boolean mIsInternalCall;
    public boolean isInternalCall() {
      return mIsInternalCall;
    }
    private void setIsInternalCall(boolean isInternal) {
      mIsInternalCall = isInternal;
    }

    private boolean mAllowOverrides;
    boolean allowOverrides() {
      return mAllowOverrides;
    }
    private void setAllowOverrides(boolean allowOverrides) {
      mAllowOverrides = allowOverrides;
    }
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;

/**
 * Logic to determine access rights. You create an AccessResolver
 * object for a CallSpec relative to a certain callee CALL. While working on
 * checking access rights, the current working callee, CURCALL may differ
 * from the originally requested callee. They will most definitely differ
 * when looking at the caller's rights -- we will usually want to check the
 * caller's access rights using the callee's parent.
 */
class AccessResolver implements Cloneable {
    /**
     * Sizes the per-mode table; every mode's toInt must fall in 0..NUM_MODES-1 to index it.
     */
    private static final int NUM_MODES = AccessMode.FACTORY.getAll().length;

    /**
     * Indexed by AccessMode.toInt(); a null entry means that mode is not accessible for the
     * current component.
     */
    private Component mDeclarerForAccess[];

    // CURCALL
    private Component mCurrentComponent;

    // Caller info, when protected access of ancestors should be allowed.
    private Component mCallerComponent;
    private FolderID mCallerPath;
    private boolean mProtectedPermitted;

    public AccessResolver(Component actualCallee, CallSpec cs)
    {
        mDeclarerForAccess = new Component[NUM_MODES];

        if (cs == null) {
            // A null spec falls back to the callee's own call spec.
            cs = actualCallee.getThisCallSpec();
        }

        // Throws IllegalArgumentException if the actual callee has no ancestor with the declared
        // type.
        Component declaredCallee = getDeclaredCallee(cs, actualCallee);

        // For internal calls this also checks the inheritance chain and throws if it is broken.
        Component caller = getCaller(cs, declaredCallee, actualCallee);

        mCallerPath = cs.getCallerPath();

        // Public access resolves to the actual callee when overrides are
        // allowed, otherwise to the declared callee.
        mDeclarerForAccess[AccessMode.PUBLIC.toInt()] =
            (cs.allowOverrides() ? actualCallee : declaredCallee);

        // Private access is allowed when the caller is the declared callee.
        if (isSame(declaredCallee, caller)) {
            mDeclarerForAccess[AccessMode.PRIVATE.toInt()] = declaredCallee;
        }

        // Path CALL are allowed when the callee being evaluated and the caller
        // are in the same path. The declared path of the callee component is
        // the one which is allowed.
        boolean samePath = ((declaredCallee.getPath()).equals(mCallerPath));

        // PATH access only when the declared callee's folder equals the caller's path.
        if (samePath) {
            // With overrides, the most derived same-path component may stand in for the declared
            // callee.
            Component pathCallee = (cs.allowOverrides() ?
                      getPathCallee(declaredCallee, actualCallee) :
                      declaredCallee);
            mDeclarerForAccess[AccessMode.PATH.toInt()] = pathCallee;
        }

        // Protected access is permitted for internal calls or when the
        // declared callee is an instance of the caller.
        mProtectedPermitted = (
              cs.isInternalCall()
              || isInstanceOf(declaredCallee, caller));

        // Checking starts at the declared callee, not the actual one; base resolvers then walk
        // upward.
        mCurrentComponent = declaredCallee;
        mCallerComponent = caller;
        // Must run after the PUBLIC entry and the current and caller components are set, because
        // updateProtected reads them.
        updateProtected(samePath);
    }

    private boolean isInstanceOf(Component c1, Component c2)
    {
        // Identity first, so two nulls count as an instance of each other.
        if (c1 == c2) {
            return true;
        }
        if ((c1 == null) || (c2 == null)) {
            return false;
        }

        return c1.isInstanceOf(c2.getID());
    }

    private boolean isSame(Component c1, Component c2)
    {
        if (c1 == c2) {
            return true;
        }
        if ((c1 == null) || (c2 == null)) {
            return false;
        }
        ComponentID c1ID = c1.getID();
        // A component without an ID matches only itself by identity.
        if (c1ID != null) {
            return c1ID.equals(c2.getID());
        }
        return false;
    }


    private Component getCaller(CallSpec cs, Component declaredCallee, Component actualCallee)
    {
        Component caller = cs.getCallerComponent();

        if (cs.isInternalCall()) {
            // An internal call requires both caller instanceof declared callee and actual callee
            // instanceof caller; external callers are not checked and may be null.
            if (! (isInstanceOf(caller, declaredCallee))) {
                String msg = "internal caller not instanceof declared callee";
                throw new IllegalArgumentException(msg);
            }
            if (! (isInstanceOf(actualCallee, caller))) {
                String msg = "actual callee not instanceof internal caller";
                throw new IllegalArgumentException(msg);
            }
        }
        
        return caller;
    }
        
    private Component getDeclaredCallee(CallSpec cs, Component actualCallee)
    {
        ComponentID declaredID = cs.getCalleeType();
        Component declaredCallee = actualCallee.getAncestorByID(declaredID);

        if (declaredCallee == null) {
            String msg = "actual callee not instanceof declared callee";
            throw new IllegalArgumentException(msg);
        }

        return declaredCallee;
    }

    private Component getPathCallee(Component declaredCallee, Component actualCallee)
    {
        FolderID declaredPath = declaredCallee.getPath();
        Component pathCallee = null;
        Component curComponent = actualCallee;

        // Walks base components from the actual callee up to, but excluding, the declared callee,
        // which getDeclaredCallee guarantees is on the chain.
        while (curComponent != declaredCallee) {
            if ((curComponent.getPath()).equals(declaredPath)) {
                if (pathCallee == null) {
                    pathCallee = curComponent;
                }
            }
            else {
                // A component outside the path breaks the run, so only a run ending just below the
                // declared callee counts. For chain A(P), B(Q), C(P), declared D(P) the result is
                // C.
                pathCallee = null;
            }
            curComponent = curComponent.getBaseComponent();
        }

        // We reverted back to the declaredCallee if no intermediate
        // level component was in the path.
        if (pathCallee == null) {
            pathCallee = declaredCallee;
        }
        return pathCallee;
    }

    private void updateProtected(boolean samePath)
    {
        Component protectedDeclarer = null;
        // Same path grants PROTECTED regardless of mProtectedPermitted; otherwise the caller must
        // also be an instance of the current component.
        if (samePath
            || (mProtectedPermitted && isInstanceOf(mCallerComponent, mCurrentComponent)))
        {
            // PROTECTED resolves to the same declarer as PUBLIC.
            protectedDeclarer = mDeclarerForAccess[AccessMode.PUBLIC.toInt()];
        }

        mDeclarerForAccess[AccessMode.PROTECTED.toInt()] = protectedDeclarer;
    }

    public Component getCurrentComponent()
    {
        return mCurrentComponent;
    }

    // Returns true if and only if CURCALL is accessible from CALL.
    public boolean currentComponentIsAccessible()
    {
        AccessMode currentAccessMode = getCurrentComponent().getAccessMode();
        
        // The current component's own mode selects the entry to test.
        return (getAccessibleDeclarer(currentAccessMode) != null);
    }

    public Component getAccessibleDeclarer(AccessMode accessMode)
    {
        return mDeclarerForAccess[accessMode.toInt()];
    }


    // Create a new AR for the base component of the current component.
    public AccessResolver getBaseComponentAccessResolver()
    {
        // Null at the top of the chain, ending the walk.
        Component base = mCurrentComponent.getBaseComponent();
        if (base == null) {
            return null;
        }

        AccessResolver result = (AccessResolver) clone();
        // Private access never carries over to a base component.
        result.mDeclarerForAccess[AccessMode.PRIVATE.toInt()] = null;

        boolean samePath = ((base.getPath()).equals(mCallerPath));
        if (!samePath) {
            // Once cleared, PATH stays null for every further base, even if a later base is back
            // in the caller's path.
            result.mDeclarerForAccess[AccessMode.PATH.toInt()] = null;
        }

        result.mCurrentComponent = base;
        // Must follow setting mCurrentComponent, since the protected check uses it.
        result.updateProtected(samePath);

        return result;
    }

    protected Object clone()
    {
        try {
            AccessResolver result = (AccessResolver) super.clone();
            // The table is copied so changes to the base resolver leave this one intact; the
            // components themselves are shared.
            result.mDeclarerForAccess = result.mDeclarerForAccess.clone();
            return result;
        }
        catch (CloneNotSupportedException ex) {
            // Unreachable while this class implements Cloneable.
            throw new InternalError();
        }
    }

}

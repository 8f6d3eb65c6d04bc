package com.ellebex.rolloutexpress.ui.hostdbx.converters;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;

/**
 * Result of an AppInstance command: the AppInstance, if any, and an optional
 * warning.
 *
 */
public class UIAppInstanceUpdate implements RPCSerializable
{
    /**
     * This constructor cannot be called from outside the class. Values are set only by the public
     * constructor, and there are no setters.
     */
    private UIAppInstanceUpdate() { }

    /** Constructor
     *
     * @param inAppInstance the AppInstance to return.  May be null.
     *
     * @param inWarning an optional warning generated during the AppInstance
     * Command execution.  May be null.
     */
    public UIAppInstanceUpdate(AppInstance inAppInstance, String inWarning) {
        mAppInstance = inAppInstance;
        mWarning = inWarning;
    }


    /** Returns the warning that was generated during execution.  If no warning
     * was returned, then this is null.
     *
     * @return The warning string, or null if no warning was generated.
     */
    public String getWarning() {
        return mWarning;
    }


    /** Returns the AppInstance Object.
     *
     * @return The application object, or null if none exists.
     */
    public AppInstance getAppInstance() {
        return mAppInstance;
    }


    /**
     * Returns a human readable string describing this object.
     *
     * @return A string suitable for human consumption.
     */
    public String toString() {
        // Either field may be null, and each prints "none" in that case, e.g. "Warning: none\nID:
        // none".
        return "Warning: " + (mWarning == null ? "none" : mWarning) +
               "\nID: " + (
                   mAppInstance == null ? "none" : mAppInstance.getID().toString());
    }

    private String mWarning;
    private AppInstance mAppInstance;
}

package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostReservationID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

import java.util.Date;

/**
 * This object is a container for information about an installed
 * component. The component's information is immutable.
 *
 * Note, this class is frequently referenced by the short
 * name <strong>ic</strong> in comments and method names.
 *
 * @see PersistentInstalledComponent
 * @see InstalledComponentID
 */

public class InstalledComponent implements RPCSerializable
{
    //----------------------------------------------------------------------
    // Private instance variables
    //----------------------------------------------------------------------


    /**
     * Detail data about this installed component
     */

    private PersistentInstalledComponent mData;


	/**
	 * The HostReservationID of the targetable host on which the installed
	 * component is installed.
	 * <BR><B>Note</B>: This is purely a convenience. This ID is transient and
	 * is not persisted with the installed component.
	 */
	private transient HostReservationID mHostReservationID;



    //------------------------------------------------------------
    // Construction
    //------------------------------------------------------------

    /**
     * Explicit private constructor prevents
     * arbitrary object creation.
     */
    private InstalledComponent()
    {
    }


    /**
     * Public constructor initializes new InstalledComponent with persistent
     * backing store.
     *
     * @param data persistent storage for the InstalledComponent
     */

    public InstalledComponent(PersistentInstalledComponent data)
    {
        // init the data points
        setData(data);
    }


    //------------------------------------------------------------
    // Public operations
    //------------------------------------------------------------

    /** return the id of the installed component */
    public InstalledComponentID getID()
    {
        // Every getter reads through the backing data, so a null data object makes all of them
        // throw.
        return getData().getID();
    }

    /** return the id of the original component that this was installed from */
    public ComponentID getComponentID()
    {
        return getData().getComponentID();
    }

    /** return the absolute install path of the component */
    public String getInstallPath()
    {
        return getData().getInstallPath();
    }

	/** return the id of the installed component's parent container */
	public InstalledComponentID getParentContainerID()
	{
		return getData().getParentContainerID();
	}

    /**
	 * <p>return the reference name of this object within it's parent container (this is
	 * used for autoreferencing)
	 */
	public String getParentContainerRefName()
	{
		return getData().getParentContainerRefName();
	}

	/**
	 * Return the id of the installed component's root container. For
	 * a given tree of installed components, there is at most one
	 * root.  This id may be the same as its id.
	 */
	public InstalledComponentID getRootContainerID()
	{
		return getData().getRootContainerID();
	}

    /** return the id of the target on which this component is installed */
    public TargetID getTargetID()
    {
        return getData().getTargetID();
    }

    /** return the id of the variable settings used to resolve this component */
    public GeneratedVariableSettingsID getVariableSettingsID()
    {
        return getData().getVariableSettingsID();
    }

    /** return the task which installed this installed component */
    public TaskID getTaskID()
    {
        return getData().getTaskID();
    }

    /** return the plan which installed this installed component */
    public ExecutionPlanID getPlanID()
    {
        return getData().getPlanID();
    }

    /** return the installation date of the component (null for not installed yet) */
    public Date getInstallDate()
    {
        return getData().getInstallDate();
    }

    /** return the uninstallation date of the component (null if currently installed) */
    public Date getUninstallDate()
    {
        return getData().getUninstallDate();
    }

    /** return the name of the install block that installed this installed component */
    public String getInstallBlockName()
    {
        return getData().getInstallBlockName();
    }

	/**
	 * Return whether this installed component is currently installed
	 * @return true if installed, false if not
	 */
	public boolean isInstalled()
	{
		// All four must hold. For example, a component with an install date and no uninstall date
		// still counts as not installed when its reachable container is null or differs from its
		// root container.
		return (getInstallDate() != null && getUninstallDate() == null && getData().getReachableContainerID() != null && getData().getReachableContainerID().equals(getRootContainerID()));
	}

    /**
     * Returns true if other is of the same type and its data matches exactly
     * this object's
     *
     * @param   other the object to compare to
     * @return  true if other is deep equal to this
     */

    public boolean equalsData(InstalledComponent other)
    {
        // other must not be null. Only the persistent data is compared; the host reservation ID is
        // ignored.
        return getData().equalsData(other.getData());
    }


    //------------------------------------------------------------
    // Internal implementation
    //------------------------------------------------------------

    /**
     * Retrieve this object's data
     *
     * @return this object's data
     */

    PersistentInstalledComponent getData()
    {
        // Returns the live backing object, so changes through it are seen by this wrapper.
        return mData;
    }


    /**
     * Set this object's data
     *
     * @param data the data to initialize with
     */

    private void setData(PersistentInstalledComponent data)
    {
        // Accepts null. Any getter would then throw.
        mData = data;
    }


    /**
     * Return a string representation of this installed component
     *
     */

    public String toString()
    {
        return getData().toString();
    }


	/**
	 * set the ID of the Host Reservation for targetable host
	 * @param inHostReservationID
	 */
	void setTargetableHostReservationID(HostReservationID inHostReservationID)
	{
		// Package-private and transient, so it is set only within this package and is excluded
		// from Java serialization.
		mHostReservationID = inHostReservationID;
	}


	/**
	 * return the ID of the Host Reservation for targetable host
	 * @return the host reservation ID, or null if not set
	 */
	HostReservationID getTargetableHostReservationID()
	{
		// Null until setTargetableHostReservationID has been called on this instance.
		return mHostReservationID;
	}



}

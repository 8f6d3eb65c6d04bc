package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This is the base class for modifying a host instance in the database.
 * This class provides methods for storing and retrieving the
 * user-supplied (command line) values that should be saved to the
 * database.
 *
 */
public abstract class HostEditBase
    extends SessionBase
{
    /**
     * This is the display name of the host instance to be
     * modified.
     */
    private String mName;

    /**
     * This is the host type of the host instance to be
     * modified.
     */
    private HostTypeID mTypeID;

    /**
     * This is the description of the host instance to be
     * modified.
     */
    private String mDescription;

    /**
     * This is the set of key-values pairs which constitute the
     * host overrides of the host instance to be
     * modified.
     */
    private Hashtable mAttributes;

    /**
     * This is the boolean value that indicates whether or not the
     * host instance to be modified should be hidden.
     */
    private Boolean mIsHidden;

    /**
     * This is the id for the parent host instance of the host instance to be
     * modified.
     */
    private HostID mParentHostID;

    /**
     * True if the parent host id has been set.  It is legal for null to be
     * set as the parent id value -- and so there needs to be a separate
     * flag saying whether it has been set or not.
     */
    private boolean mParentHostIDSet = false;

    /**
     * Sets the display name of the host instance to be
     * modified.
     *
     * @param name the display name of the host instance to be
     * modified.
     * @nowarn
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the display name of the host instance to be
     * modified.
     *
     * @return the display name of the host instance to be
     * modified.
     * @nowarn
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the description of the host instance to be
     * modified.
     *
     * @param description the description of the host instance to be
     * modified.
     * @nowarn
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Returns the description of the host instance to be
     * modified.
     *
     * @return the description of the host instance to be
     * modified.
     * @nowarn
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the host type of the host instance to be
     * modified.
     *
     * @param typeID the host type of the host instance to be
     * modified.
     * @nowarn
     */
    public void setTypeID(HostTypeID typeID) {
        mTypeID = typeID;
    }

    /**
     * Returns the host type of the host instance to be
     * modified.
     *
     * @return the host type of the host instance to be
     * modified.
     * @nowarn
     */
    public HostTypeID getTypeID() {
        return mTypeID;
    }

    /**
     * Sets the set of key-values pairs which constitute the
     * host overrides of the host instance to be
     * modified.
     *
     * @param attributes the set of key-values pairs which constitute the
     * host overrides of the host instance to be
     * modified.
     * @nowarn
     */
    public void setAttributes(Hashtable attributes) {
        mAttributes = attributes;
    }

    /**
     * Returns the hashtable of host overrides for the host instance to
     * be modified.
     *
     * @return the hashtable of host overrides for the host instance to
     * be modified.
     * @nowarn
     */
    public Hashtable getAttributes() {
        return mAttributes;
    }

    /**
     * Sets the boolean value that indicates whether or not the
     * host instance to be modified should be hidden.
     *
     * @param isHidden the boolean value that indicates whether or not the
     * host instance to be modified should be hidden.
     * @nowarn
     */
    public void setIsHidden(Boolean isHidden) {
        mIsHidden = isHidden;
    }

    /**
     * Returns the boolean value that indicates whether or not the
     * host instance to be modified should be hidden.
     *
     * @return the boolean value that indicates whether or not the
     * host instance to be modified should be hidden.
     * @nowarn
     */
    public Boolean getIsHidden() {
        return mIsHidden;
    }

    /**
     * Sets the parent host instance of the host instance to be
     * modified.
     *
     * @param parentID the parent host instance of the host instance to be
     * modified.
     * @nowarn
     */
    public void setParentHostID(HostID parentID) {
        mParentHostID = parentID;
        // Set even when parentID is null, so an explicit null parent is told apart from no parent
        // given.
        mParentHostIDSet = true;
    }

    /**
     * Returns the parent host instance of the host instance to be
     * modified.
     *
     * @return the parent host instance of the host instance to be
     * modified.
     * @nowarn
     */
    public HostID getParentHostID() {
        return mParentHostID;
    }

    /**
     * Applies the user-supplied values that have been set to the given host.
     *
     * @param h the host to update.
     * @throws EllebexException if the values can't be applied.
     */
    protected void setHost(Host h)
        throws EllebexException
    {
        // Each field is applied only when it is non-null, so an unset field keeps the host's
        // current value. As a result, null can never clear the name, description, type or hidden
        // state.
        if (getName() != null)
        {
            h.setName(getName());
        }

        if (getDescription() != null)
        {
            h.setDescription(getDescription());
        }

        if (getTypeID() != null)
        {
            // Resolves the type ID to a full host type with a query. If that throws, the name and
            // description already set on h stay changed, but nothing is saved here.
            h.setHostType(getTypeID().getByIDQuery().select());
        }

        if (getIsHidden() != null)
        {
            // true maps to HIDDEN and false maps to VISIBLE.
            h.setVisibility(getIsHidden().booleanValue() ?
                            Visibility.HIDDEN : Visibility.VISIBLE);
        }

        // Checks the flag rather than testing for null, so an explicitly given null parent still
        // reaches the host.
        if (mParentHostIDSet )
        {
            // The UnsupportedOperationException from the host is turned into the package's own
            // error through PackageInfo, so the caller does not see the raw runtime exception.
            try
            {
                h.setParentHostID(getParentHostID());
            }
            catch (UnsupportedOperationException e)
            {
                // virtual host parent can't be changed.
                PackageInfo.throwCantModVirtualHostParent();
            }
        }

        if (getAttributes() != null)
        {
            // Replaces the overrides rather than merging them: all existing ones are removed
            // first. An empty table therefore clears every override, and any key not in the table
            // is dropped.
            h.removeAllOverrideVarValues();

            Hashtable attrs = getAttributes();
            for(Iterator i = attrs.keySet().iterator();i.hasNext();)
            {
                // Keys and values must be Strings. Any other type throws ClassCastException
                // partway through, after the old overrides have already been removed from h.
                String key = (String)i.next();
                String value = (String)attrs.get(key);
                h.setOverrideVarValue(key, value);
            }
        }
    }

}

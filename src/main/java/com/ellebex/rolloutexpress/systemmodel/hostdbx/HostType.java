/*
 * Wraps a HostTypeImpl with copy-on-write. Reads go straight to the wrapped impl, while each
 * setter and save first calls getMutableHostType, which clones the impl once if this wrapper does
 * not own it. The public constructors create and own a new impl, and the package constructor
 * shares an existing one. clone and getDataClone make new wrappers. The static validators throw
 * HostDBException when a name or description fails the Validate check.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.Validate;

/**
 * This is the public interface for a hostType.
 *
 */
public class HostType extends SummaryHostType
    implements VariableSettingsSource, Cloneable
{
    /**
     * True when the wrapped impl belongs to this wrapper alone, because it was freshly created or
     * already cloned. False while it is still shared with whoever passed it in.
     */
    private boolean mHostTypeIsCopy;

    /**
     * Creates a new hostType record.
     */
    public HostType()
    {
        super(HostTypeImpl.create());
        mHostTypeIsCopy = true;
    }

    /**
     * Creates a new hostType record contained within the specified plugin.
     */
    public HostType(PluginID inPluginID)
        throws PersistenceManagerException, RPCException
    {
        super(HostTypeImpl.create(inPluginID));
        mHostTypeIsCopy = true;
    }

    /**
     * Wraps an existing HostTypeImpl without copying it.
     */
    HostType(HostTypeImpl inHostType)
    {
        super(inHostType);
        mHostTypeIsCopy = false;
    }

    /**
     * Example: HostType(impl) starts with the flag false. Its first setDescription clones impl,
     * stores the clone and sets the flag. Later setters reuse that clone, so impl itself is never
     * changed through this wrapper.
     */
    private HostTypeImpl getMutableHostType()
    {
        if (!mHostTypeIsCopy)
        {
            setHostType((HostTypeImpl)getHostType().clone());
            mHostTypeIsCopy = true;
        }

        return getHostType();
    }

    public void setSimpleName(String inName)
    {
        getMutableHostType().setSimpleName(inName);
    }

    public void setDescription(String inDescription)
    {
        getMutableHostType().setDescription(inDescription);
    }

    public void setVisibility(Visibility inVisibility)
    {
        getMutableHostType().setVisibility(inVisibility);
    }

    public void setUpdateCount(int inCount)
    {
        getMutableHostType().setUpdateCount(inCount);
    }

    public String[] getVarNames()
    {
        return getHostType().getVarNames();
    }

    public String getVarValue(String inVarName)
    {
        return getHostType().getVarValue(inVarName);
    }

    public boolean containsVarValue(String inVarName)
    {
        return getHostType().containsVarValue(inVarName);
    }

    public HostTypeVarList getVarList()
    {
        return getHostType().getVarList();
    }

    public void setVarList(HostTypeVarList inVarList)
    {
        getMutableHostType().setVarList(inVarList);
    }

    /**
     * Wraps the data clone with the package constructor, so the result starts unowned and clones
     * again on its first write.
     */
    public HostType getDataClone()
    {
        return new HostType((HostTypeImpl)getHostType().getObjectDataClone());
    }

    /**
     * An owned impl is cloned, so the two wrappers stay independent. A shared impl is shared
     * again, and each of the two wrappers clones it before its own first write.
     */
    public Object clone()
    {
        if (mHostTypeIsCopy)
        {
            return new HostType((HostTypeImpl)getHostType().clone());
        }
        else
        {
            return new HostType(getHostType());
        }
    }

    /**
     * Saves this host type.
     */
    public void save(boolean inRemoveHostOverrides)
        throws HostDBException, PersistenceManagerException, RPCException
    {
        // Goes through getMutableHostType, so a wrapper around a shared impl clones it before
        // saving.
        getMutableHostType().save(inRemoveHostOverrides);
    }

    /**
     * Validates the fields of the host type object.
     */
    public void validate() throws HostDBException
    {
        // Only reads the impl, so no clone is made.
        getHostType().validate();
    }

    /**
     * Validate the simple name of the specified hostType.
     */
    public static void validateSimpleName(String inSimpleName)
        throws HostDBException
    {
        // Passes 32 to Validate.isValidObjectName; on a false result the name is rejected with
        // invalidHostTypeName.
        if (!Validate.isValidObjectName(inSimpleName, 32))
        {
            throw HostDBException.invalidHostTypeName(inSimpleName);
        }
    }

    /**
     * Validate the description of the specified hostType.
     */
    public static void validateDescription(String inDescription)
        throws HostDBException
    {
        if (!Validate.isValidObjectDescription(inDescription))
        {
            throw HostDBException.invalidHostTypeDescription(inDescription);
        }
    }
}

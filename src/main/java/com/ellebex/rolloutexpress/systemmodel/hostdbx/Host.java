package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.Validate;

/**
 * Wrapper objects for immutable <code>HostImpl</code>s.  The
 * <code>HostImpl</code>s wrapped by this object are never modified.
 * Any modifications to a host stored in this object will result in a
 * clone of the <code>HostImpl</code> being made and modified,
 * leaving the original implementation untouched.
 */
public class Host extends SummaryHost
    implements VariableSettingsSource, Cloneable, Messages
{
    /**
     * The ID for the Master Server's host object.
     */
    public static final HostID MASTER_SERVER_ID;
   
    /**
     * The ID of the host that acts as the "sentinel" for shared host info.
     */
    public static final HostID HOST_SENTINEL_ID;
   
    /**
     * Used to track whether or not we've made a copy of the <code>Host</code>.
     */
    private boolean mHostIsCopy;
   
    /**
     * Maximum number of characters allowed in a host name.
     */
    private static final int MAX_NAME_LEN = 512;

    
    /**
     * Fixed IDs, created once at class load and shared by every caller.
     */
    static
    {
        MASTER_SERVER_ID = new HostID("010010001024-0000000000000-00001-0000000005");
      
        HOST_SENTINEL_ID = new HostID("010010001024-0000000000000-00005-0000000005");
    }

   
   
    /**
     * Standard constructor.
     *
     * <p>
     *
     * @param type the type of the host.
     */
    public Host(HostType type)
    {
        // A freshly created HostImpl is owned only by this wrapper, so it counts as a copy and
        // needs no clone before changes.
        super(HostImpl.create(type));
        mHostIsCopy = true;
    }

    /**
     * Constructor.  Creates a new `Host' instance of the default
     * host type, which is selected from the database.
     *
     * @exception PersistenceManagerException thrown if unable to select a
     *            host type.
     * @exception RPCException if unable to lookup the default host type.
     */
    public Host()
        throws RPCException, PersistenceManagerException
    {
        // Looks up the default host type, so this constructor needs persistence and RPC access.
        this(SystemPluginConstants.getInstance().DEFAULT_HOST_TYPE_ID.getByIDQuery().select());
    }

    /**
     * Constructor creating a host for a targetable component from the
     * specified target ref.  A virtual host is parented to the host of the
     * installed component's target; otherwise an RA app instance is created
     * from the target ref's address information.
     *
     * <p>
     *
     * To reinstall a component on an existing host, use
     * {@link Host#reinstallTargetableComponentHost}.
     *
     * <p>
     *
     * @param targetRef        The address information for the new host.
     * @param iciDToApplyYo    The id of the installed component the host
     *                         belongs to.
     * @param reservationID    The host reservation ID.
     * @exception  RPCException if an RPC error occurs.
     * @exception PersistenceManagerException if a persistence error occurs.
     * @exception NullPointerException if the installed component ID or the
     *            reservation ID is null.
     */
    public Host ( TargetRef                 targetRef,
                  InstalledComponentID      iciDToApplyYo,
                  HostReservationID         reservationID )
        throws RPCException, PersistenceManagerException, TransportException
    {
        // The host type is looked up by the target ref's type name before any argument checks run.
        this(SingleHostTypeQuery.byName(targetRef.getTypeName()).select());
        setName(targetRef.getHostName());
        
        // Both IDs are required; a null throws a NullPointerException with no message.
        if ( null == iciDToApplyYo || null == reservationID )
            throw new NullPointerException();
        
        getMutableHost().setHostReservationID(reservationID);
        
        // Hook me to the host of the target of the installed component.
        Host agentHost = this.getICTarget(iciDToApplyYo);
        
        // A virtual host only gets a parent link. A non-virtual host instead gets an RA app
        // instance built from the target ref.
        if ( targetRef.isVirtual() )
        {
            setParentHostID(agentHost.getID());
        }
        else
        {
            AppInstance raApp = new AppInstance(AppType.RA);

            // Get the Agent's app instance, and then copy the parent ID 
            // from it   to our Raw app instance.
            AppInstance agentRaApp = agentHost.getAppRA();
            // The new RA app takes the parent of the agent host's RA app, not the agent host
            // itself.
            raApp.setParentID(agentRaApp.getParentID());
            // from the target ref, set the connection type, parameters, and 
            // roxaddress etc
            raApp.setConnectionType(targetRef.getConnection());
            raApp.setParameters(targetRef.getParams());
            raApp.setRoxAddress(
                new RoxAddress(targetRef.getIPAddr(),
                               Integer.parseInt(targetRef.getPort())));

            addAppInstance(raApp);
        }
        
        // link the host to the installed component
        setInstalledComponentID(iciDToApplyYo);
    }



    /**
     * Constructor, wraps the specified <code>HostImpl</code>.  The wrapped
     * <code>HostImpl</code> is not copied until the host is modified.
     *
     * <p>
     *
     * @param host the <code>HostImpl</code> to wrap.
     */
    Host(HostImpl host)
    {
        super(host);
        mHostIsCopy = false;
    }

    /**
     * Used when another targetable component is reinstalled on to the host.
     * The existing host information is updated in place rather than
     * replaced.
     *
     * <p>
     *
     * @param targetRef     The new target ref.
     * @param iciD          The InstalledComponentID the host will belong to.
     * @param reservationID The host reservation ID; required when the host
     *                      name changes, forbidden otherwise.
     *
     * @exception PersistenceManagerException if there is a persistence 
     *                                        problem.
     * @exception RPCException if there was some sort of RPC problem.
     */
    public void reinstallTargetableComponentHost ( TargetRef            targetRef,
                                                   InstalledComponentID iciD,
                                                   HostReservationID    reservationID )
        throws PersistenceManagerException, RPCException, TransportException
    {
        // 1. The host cannot change between virtual and non-virtual.
        // 2. A non-virtual host must keep its address.
        // 3. A non-virtual host must keep the parent of its RA app.
        // 4. The name, type, reservation and app instance can be changed.

        if (!targetRef.isVirtual() == isVirtual())
        {
            // Thrown when exactly one of target ref and host is virtual. Past this check both are
            // virtual or both are not.
            throw HostDBException.invalidTRTypeChange();
        }

        // Get a reference to the app instance
        AppInstance raApp = getAppInstance(AppType.RA);
        
        RoxAddress oldAddr = null;
        RoxAddress newAddr = null;

        if (!targetRef.isVirtual())
        {
            // For a virtual target ref newAddr stays null. It is never read then, because the host
            // is also virtual.
            newAddr = new RoxAddress(targetRef.getIPAddr(), Integer.parseInt(targetRef.getPort()));
        }

        if (!isVirtual())
        {
            oldAddr = raApp.getRoxAddress();
            if (!newAddr.ipString().equals(oldAddr.ipString()))
            {
                throw HostDBException.invalidTRAddressChange();
            }

            // Compares the RA app parents of the hosts targeted by the old and the new installed
            // component.
            AppInstance oldRAApp = getICTarget(getInstalledComponentID()).getAppRA();
            AppInstance newRAApp =  getICTarget(iciD).getAppRA();

            if (!oldRAApp.getParentID().equals(newRAApp.getParentID()))
            {
                throw HostDBException.invalidAppParentChange();
            }
        }
        // Rule: a reservation is given only when the name changes. Renaming "a" to "b" needs one;
        // keeping "a" must pass null.
        if (reservationID == null)
        {
            if (!targetRef.getHostName().equals(getName()))
            {
                throw HostDBException.reservationRequired();
            }
        }
        else if (targetRef.getHostName().equals(getName()))
        {
            throw HostDBException.reservationForbidden();
        }
            
        // Unlink from the installed component first, the setters below
        // are not allowed on a linked host.
        setInstalledComponentID(null);
        // These setters succeed only because the host was unlinked above.
        setName(targetRef.getHostName());
        setHostType(SingleHostTypeQuery.byName(targetRef.getTypeName()).select());
        getMutableHost().setHostReservationID(reservationID);
        
        if(!this.isVirtual())
        {
            raApp.setConnectionType(targetRef.getConnection());
            raApp.setParameters(targetRef.getParams());
            // newAddr is non-null here, because the virtual check above matched the target ref to
            // this host.
            raApp.setRoxAddress(newAddr);
            // The updated RA instance is removed and added back while the host is still unlinked;
            // both calls throw once it is linked again.
            removeAppInstance(AppType.RA);
            addAppInstance(raApp);
        }
        
        // link the host to the installed component
        setInstalledComponentID(iciD);
    }

    /**
     * Follows three lookups: the installed component, then its target's summary, then that
     * target's current host.
     */
    protected Host getICTarget (InstalledComponentID icid )
        throws RPCException, PersistenceManagerException
    {
        // Get the installed component in question.
        InstalledComponent currentIC = icid.getByIDQuery().select();
        
        // Get its target.
        SummaryTarget st = currentIC.getTargetID().getByIDQuery().selectSummaryView();
        
        // Get its host.
        return st.getCurrentHostID().getByIDQuery().select();        
    }
   
   /**
    * Retrieves an internal <code>HostImpl</code> that can be
    * modified safely.
    */
   private HostImpl getMutableHost()
   {
      // Copy-on-write: the shared HostImpl is cloned on the first change, and later calls reuse
      // the private copy.
      if(mHostIsCopy == false)
      {
         setHost((HostImpl)getHost().clone());
         mHostIsCopy = true;
      }
 
      return getHost();
   }

    public void setName(String name)
    {
        // A host linked to an installed component cannot be renamed;
        // reinstallTargetableComponentHost unlinks it first.
        if (this.getInstalledComponentID() != null)
            throw new UnsupportedOperationException();
        getMutableHost().setName(name);
    }

    public void setDescription(String desc)
    {
        // Unlike the name, the description may change while the host is linked.
        getMutableHost().setDescription(desc);
    }

    public void setParentHostID(HostID hostID)
    {
        // The parent of a linked host is fixed.
        if(getInstalledComponentID() != null)
            throw new UnsupportedOperationException();
        getMutableHost().setParentHostID(hostID);
    }
    
   /**
    * Sets the <code>Visibility</code> of the object.
    *
    * @param visibility the new <code>Visibility</code> of the object.
    */
   public void setVisibility(Visibility visibility)
   {
      getMutableHost().setVisibility(visibility);
   }


   /**
    * This method sets the updateCount parameterization for the Host
    * implementation.
    * 
    * <p>
    *
    * @param updateCount The updateCount to set within this implementation.
    */
    public void setUpdateCount(int updateCount)
    {
        getMutableHost().setUpdateCount(updateCount);
    }

    /** 
     * Links the host to the specified installed component.
     */
    private void setInstalledComponentID(InstalledComponentID inID)
    {
        // Passing null unlinks the host, which enables the guarded setters again.
        getMutableHost().setInstalledComponentID(inID);
    }
    
    public String[] getVarNames()
    {
        // Reads go to the wrapped HostImpl directly and never force a copy.
        return getHost().getVarNames();
    }

    public String[] getOverrideVarNames()
    {
        return getHost().getOverrideVarNames();
    }

    public String getVarValue(String name)
    {
        return getHost().getVarValue(name);
    }

    public String getOverrideVarValue(String name)
    {
        return getHost().getOverrideVarValue(name);
    }
    
    public void setOverrideVarValue(String name, String value)
    {
        // Any change to an override first makes a private copy of the host.
        getMutableHost().setOverrideVarValue(name, value);
    }
    
    public void removeOverrideVarValue(String name)
    {
        getMutableHost().removeOverrideVarValue(name);
    }
    
    public void removeAllOverrideVarValues()
    {
        getMutableHost().removeAllOverrideVarValues();
    }

    public boolean containsVarValue(String name)
    {
        return getHost().containsVarValue(name);
    }

    public boolean containsOverrideVarValue(String name)
    {
        return getHost().containsOverrideVarValue(name);
    }
    
   /**
    * Gets the type of the host.
    *
    * @return the <code>HostType</code> associated with this host.
    */
    public HostType getHostType()
    {
      return getHost().getHostType();
    }

   /**
    * Gets the unique type name or of the host type of the host.
    *
    * @return the <code>String</code> representing the host type.
    */
    String getHostTypeName()
    {
      return getHost().getHostTypeName();
    }

   /**
    * Sets the <code>HostType</code> for the host.
    */
    public void setHostType(HostType hostType)
    {
        // The type of a linked host is fixed.
        if (getInstalledComponentID() != null)
            throw new UnsupportedOperationException();

        getMutableHost().setHostType(hostType);
    }

    public HostSetIDSet getHostSetIDSet()
    {
        return getHost().getHostSetIDSet();
    }

    public void setHostSetIDSet(HostSetIDSet IDSet)
    {
        getMutableHost().setHostSetIDSet(IDSet);
    }

    public AppInstance getAppInstance(AppType appType)
    {
        return getHost().getAppInstance(appType);
    }
    
    public void addAppInstance(AppInstance appInstance)
    {
        // App instances of a linked host cannot be added or removed.
        if (getInstalledComponentID() != null)
        {
            throw new UnsupportedOperationException();
        }
        getMutableHost().addAppInstance(appInstance);
    }
    
    public boolean removeAppInstance(AppType appType)
    {
        if (getInstalledComponentID() != null)
        {
            throw new UnsupportedOperationException();
        }
        
        return getMutableHost().removeAppInstance(appType);
    }

    public AppInstance[] getAppInstances()
    {
        return getHost().getAppInstances();
    }

    boolean containsAppInstance(AppType type)
    {
        return getHost().containsAppInstance(type);
    }

    int numAppInstances()
    {
        return getHost().numAppInstances();
    }

    public AppInstance getAppRA()
    {
        return getAppInstance(AppType.RA);
    }

    public AppInstance getAppMS()
    {
        return getAppInstance(AppType.MS);
    }

    public AppInstance getAppLD()
    {
        return getAppInstance(AppType.LD);
    }

    public RoxAddress getRARoxAddress()
        throws HostDBException
    {
        return getHost().getRARoxAddress();
    }

    /**
     * Gets a deep clone of the <code>Host</code>.
     *
     * @return a deep clone of the <code>Host</code>.
     */
    public Host getDataClone()
    {
        // Always copies the data, whether or not this wrapper already holds a private copy.
        return new Host((HostImpl)getHost().getObjectDataClone());
    }

    /**
     * Gets a clone of the <code>Host</code>.
     *
     * @return a clone of the <code>Host</code>.
     */
    public Object clone()
    {
        // A private copy may still be modified, so it must be cloned;
        // an unmodified original is never changed and can be shared.
        if(mHostIsCopy == true)
        {
            // make a clone
            return new Host((HostImpl)getHost().clone());
        }
        else
        {
            return new Host(getHost());
        }
    }

    public void save()
        throws HostDBException, PersistenceManagerException, RPCException
    {
        // Saving goes through getMutableHost, so an unmodified shared HostImpl is cloned before
        // save runs.
        getMutableHost().save();
    }

    public void validate()
        throws HostDBException
    {
        getHost().validate();
    }

    ////////////////////////////////////////////////////////////////

    /**
     * Verify that the supplied string is a valid name.
     *
     * @param name The Host name.
     * @throws HostDBException Invalid name.
     */
    public static void validateName(String name)
        throws HostDBException
    {
        // Null is rejected with the same exception as any other invalid name.
        if (name == null) {
            throw HostDBException.invalidHostName(name);
        }

        int len = name.length();
        // Length must be 1 to 512 characters; the empty string fails here.
        if (len < 1 || len > MAX_NAME_LEN) {
            throw HostDBException.invalidHostName(name);
        }

        // The first character must be a letter or '_'. Later characters may also be digits, '.' or
        // '-'. Example: "web-01.lab" passes, "1web" and "a b" fail.
        if (!isValidNameStart(name.charAt(0))) {
            throw HostDBException.invalidHostName(name);
        }

        for (int i=1; i<len; i++) {
            if (!isValidNameChar(name.charAt(i))) {
                throw HostDBException.invalidHostName(name);
            }
        }
    }

    private static boolean isValidNameStart(char ch)
    {
        // Character.isLetter accepts any Unicode letter, not just ASCII.
        return (Character.isLetter(ch) || ch == '_');
    }

    private static boolean isValidNameChar(char ch)
    {
        return (isValidNameStart(ch) || Character.isDigit(ch) ||
                ch == '.' || ch == '-');
    }

    /**
     * Verify that the supplied string is a valid description.
     *
     * @param desc The description.
     * @throws HostDBException Invalid description.
     */
    public static void validateDescription(String desc)
        throws HostDBException
    {
        if (!Validate.isValidObjectDescription(desc)) {
            throw HostDBException.invalidHostDescription(desc);
        }
    }

    /**
     * Verify that the supplied string is a valid variable override value.
     *
     * @param value The variable override value.
     * @throws HostDBException Invalid var override value.
     */
    public static void validateOverrideValue(String value)
        throws HostDBException
    {
        // Override values are checked with the same rule as object descriptions.
        if (!Validate.isValidObjectDescription(value)) {
            throw HostDBException.invalidVarOverrideValue(value);
        }
    }


    /**
     * Used to verify that the targeting of a targetable component is valid
     * on the host side of things: the host name and, if an IP address is
     * given, the address, port and connection type.
     *
     * @param targetRef         The TargetRef.
     *
     * @exception HostDBException The target ref is invalid.
     */
    public static void validateTargetableComponentHost (TargetRef targetRef)
        throws HostDBException
    {
        // host name
        validateName(targetRef.getHostName());

        // roxaddress
        if (null != targetRef.getIPAddr())
        {
            // Address, port and connection type are checked only when an IP is given; otherwise
            // only the name is validated.
            try
            {
                RoxAddress rAddr = new RoxAddress(targetRef.getIPAddr(),
                                                  Integer.parseInt(targetRef.getPort()));
                
                AppInstance.validateIPAddress(rAddr.ipString());

                // The port is checked together with the connection type, before the connection
                // type itself is validated.
                AppInstance.validatePort(rAddr.getPort(), targetRef.getConnection());

                AppInstance.validateConnectionType(targetRef.getConnection(), AppType.RA);
            }
            catch(TransportException te)
            {
                // A transport failure while building the address is wrapped so callers only see
                // HostDBException.
                throw new HostDBException(te);
            }
            catch (java.lang.NumberFormatException nfE)
            {
                // A non-numeric port is reported as an invalid port rather than as
                // NumberFormatException.
                throw HostDBException.invalidPort(targetRef.getPort());
            }
        }
    }

    /**
     * Acquires a global lock for hosts.  The lock must be released
     * using the {@link #releaseHostLock} method.
     * 
     * <p>
     *
     * @exception PersistenceManagerException Error acquiring lock.
     */
    public static void acquireHostLock()
        throws PersistenceManagerException
    {
        // The lock is global to all hosts. Every acquire must be matched by releaseHostLock, for
        // example in a finally block.
        HostImpl.acquireHostLock();
    }

    /**
     * Releases the global host lock.
     */
    public static void releaseHostLock()
    {
        HostImpl.releaseHostLock();
    }
}

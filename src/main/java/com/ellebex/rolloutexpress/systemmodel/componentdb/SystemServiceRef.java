package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;
import com.ellebex.util.Validate;

/**
 * The interface for accessing the SystemServiceRef object.
 *
 * @see SystemServiceRefImpl
 */
public class SystemServiceRef
    implements RPCSerializable, Cloneable, UsingObject, PluginMember, HasObjectID {

    //============================
    // Constructors
    //============================

    /**
     * Constructs a new SystemServiceRef.
     */
    public SystemServiceRef() {
        // A freshly created impl belongs only to this object, so setters may modify it without
        // cloning.
        setImpl(SystemServiceRefImpl.create());
        mImplIsCopy = true;
    }

    /**
     * Constructs a new SystemServiceRef.
     * @throws PersistenceManagerException on database errors
     */
    public SystemServiceRef(PluginID plugin)
        throws PersistenceManagerException, RPCException
    {
        setImpl(SystemServiceRefImpl.create(plugin));
        mImplIsCopy = true;
    }

    /**
     * The impl passed here may be shared, so it is marked not owned. The first modifying call
     * clones it.
     */
    SystemServiceRef(SystemServiceRefImpl impl) {
        setImpl(impl);
        mImplIsCopy = false;
    }


    //============================
    // Getters/Setters
    //============================

    private SystemServiceRefImpl getImpl() {
        return mImpl;
    }

    private void setImpl(SystemServiceRefImpl impl) {
        mImpl = impl;
    }

    /**
     * Returns the implementation object for this SystemServiceRef,
     * cloning it if necessary.  This method is only called by
     * methods that modify the implementation; "getXxx" methods should
     * use getImpl() directly.
     *
     * <p>The purpose of this is to limit cloning to situations when the
     * SystemServiceRef is modified <em>after</em> it has been cloned.
     * Linked SystemServiceRefs share the same implementation object until
     * a modifying method is called, at which point it is cloned.
     *
     * @return A non-linked implementation object
     */
    private SystemServiceRefImpl getMutableImpl() {
        // Copy on write: a shared impl is cloned once, and after that this object owns its copy.
        if (!mImplIsCopy) {
            setImpl((SystemServiceRefImpl)getImpl().clone());
            mImplIsCopy = true;
        }
        return getImpl();
    }


    //============================
    // HasObjectID Methods
    //============================

    /**
     * returns the ID for this system service ref.
     */
    public ObjectID getObjectID() {
        return getID();
    }


    //============================
    // Non-static public methods
    //============================

    public SystemServiceRefID getID() { return getImpl().getID(); }
    public int getUpdateCount() { return getImpl().getUpdateCount(); }
    public void setUpdateCount(int updateCount) {
        getMutableImpl().setUpdateCount(updateCount); }
    public String getName() { return getImpl().getName(); }
    public String getSimpleName() { return getImpl().getSimpleName(); }
    public void setSimpleName(String name) { getMutableImpl().setSimpleName(name);}
    public String getDescription() { return getImpl().getDescription(); }
    public void setDescription(String desc) { getMutableImpl().setDescription(desc);}
    public PluginID getPluginID() { return getImpl().getPluginID(); }
    public InstalledComponentRef getInstalledComponentRef() { return getImpl().getInstalledComponentRef(); }

    /**
     * set the installed component that provides this system service
     */
    public void setInstalledComponentRef(InstalledComponentRef installedComponentRef) {
        getMutableImpl().setInstalledComponentRef(installedComponentRef);
    }

    /**
     * gets a data clone of this system service ref
     */
    public SystemServiceRef getDataClone() {
        // Goes through the package constructor, so the data clone is marked not owned and is
        // cloned again on its first modification.
        return new SystemServiceRef((SystemServiceRefImpl) getImpl().getObjectDataClone());
    }

    public Object clone() {
        // An owned impl is cloned for the new ref. A shared impl stays shared. In both cases the
        // new ref is marked not owned, so it clones before any change.
        if (mImplIsCopy) {
            return new SystemServiceRef((SystemServiceRefImpl)getImpl().clone());
        }
        return new SystemServiceRef(getImpl());
    }


    /**
     * Saves this system service ref.
     * @throws PersistenceManagerException for errors saving this object
     * @throws RPCException for errors related to creating a command
     */
    public void save()
        throws ComponentDBException, PersistenceManagerException, RPCException {
        // Goes through getMutableImpl, so a shared impl is cloned before saving and the saved
        // state does not write into other refs.
        getMutableImpl().save();
    }

    //===========================
    // Validation
    //===========================

    /**
     * Validates the underlying data in this system service ref.
     * If it is not valid, an exception will be thrown.
     */
    public void validate() throws ComponentDBException {
        getImpl().validate();
    }

    /**
     * Validates the name of the system service ref.
     * If it is not valid, an exception will be thrown.
     */
    public static void validateSimpleName(String name)
        throws ComponentDBException
    {
        // Rules: the name is non-null and 1 to 64 characters long. The first character must pass
        // Validate.isValidFirstCharForName, and the rest must be letters, digits or one of "-_+.
        // ". For example, "" or a 65-character name fails.
        if (name == null) throw ComponentDBException.invalidServiceRefName(name);
        int len = name.length();
        if (len == 0 || len > MAX_NAME_LENGTH) {
            throw ComponentDBException.invalidServiceRefName(name);
        }
        if (!Validate.isValidFirstCharForName(name.charAt(0))) {
            throw ComponentDBException.invalidServiceRefName(name);
        }
        for (int i = 1; i < len; i++) {
            if (!isValidNameChar(name.charAt(i))) {
                throw ComponentDBException.invalidServiceRefName(name);
            }
        }
    }

    private static boolean isValidNameChar(char ch) {
        // Space is allowed after the first character, so "web server" passes the loop.
        String validchars = "-_+. ";
        return (Character.isDigit(ch)
                || Character.isLetter(ch)
                || validchars.indexOf(ch) != -1);
    }


    /**
     * validates the given system service ref's description.  If it is not
     * valid,  an exception is thrown.
     */
    public static void validateDescription(String desc)
        throws ComponentDBException
    {
        if (!Validate.isValidObjectDescription(desc)) {
            throw ComponentDBException.invalidServiceRefDescription(desc);
        }
    }

    /**
     * Validates a system service ref's InstalledComponentRef. If it is not
     * valid, an exception is thrown.
     */
    public static void validateInstalledComponentRef(InstalledComponentRef ref)
        throws ComponentDBException
    {
        if (ref == null)
            throw ComponentDBException.emptyServiceRefComponentRef();

        // The ref must have a resolved path, use the EQUAL version comparator, not be only call
        // compatible, and name a valid component of up to 512 characters.
        if (ref.hasUnresolvedPath() ||
            !Comparator.EQUAL.equals(ref.getVersionComparator()) ||
            ref.getOnlyCallCompatible() ||
            !Validate.isValidObjectName(ref.getComponentName(), 512))
        {
            throw ComponentDBException.invalidServiceRefComponentRef(ref);
        }

        // check version number
        try {
            // The component version must parse as a VersionNumber. A parse failure is reported as
            // an invalid component ref.
            new VersionNumber(ref.getComponentVersion());
        } catch (PersistenceManagerException e) {
            throw ComponentDBException.invalidServiceRefComponentRef(ref);
        }
    }


    //===========================
    // Member variables
    //===========================

    /**
     * true if mImpl belongs to this object alone; false if it may be
     * shared and must be cloned before it is modified
     */
    private boolean mImplIsCopy;

    /**
     * the implementation that stores the actual data
     */
    private SystemServiceRefImpl mImpl;

    /**
     * Upper bound on simple name length checked by validateSimpleName.
     */
    private static final int MAX_NAME_LENGTH = 64;
}

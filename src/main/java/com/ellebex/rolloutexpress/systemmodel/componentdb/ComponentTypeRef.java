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
 * A mutable class wrapping {@link ComponentTypeRefImpl}.  Instances of this
 * class maintain a reference to the underlying impl that is shared amongst
 * other instances of this class; therefore, instances of this class should
 * not be kept or returned back to callers (or else you risk introducing
 * bugs that show up when other instances of ComponentTypeRef are modified
 * unexpectedly).
 */
public class ComponentTypeRef
        implements RPCSerializable, Cloneable, UsingObject,
        		HasObjectID, PluginMember
{

    //==========================================================================
    // Fields

    /**
     * Indicates whether the underlying impl object, mImpl, is a deep clone
     * of the one originally passed in (if this ComponentTypeRef was created
     * from an existing impl), or if the impl object is a fresh one that was
     * just created.
     */
    private boolean mImplIsCopy;

    /**
     * The underlying impl object.
     *
     * This field is get/set using the accessors: getImpl/setImpl.
     */
    private ComponentTypeRefImpl mImpl;


    //==========================================================================
    // Constants

    /**
     * The max length of a name, group name or scheduling order qualifier.
     */
    private static final int MAX_NAME_LENGTH = 64;


    //==========================================================================
    // Construction

    /**
     * Construct a new blank component type reference with a null ID.
     */
    public ComponentTypeRef()
    {
        // A freshly created impl belongs to this instance alone. It therefore counts as a copy,
        // and setters change it in place without cloning.
        setImpl(ComponentTypeRefImpl.create());
        mImplIsCopy = true;
        setIsReadOnly(false);
    }


    /**
     * Construct a new blank component type reference with a null ID
     * belonging to the given plugin.
     */
    public ComponentTypeRef(PluginID plugin) throws PersistenceManagerException,
    														   RPCException
    {
        // As with the no-argument constructor, the new impl is not shared, so the first write
        // needs no clone.
        setImpl(ComponentTypeRefImpl.create(plugin));
        mImplIsCopy = true;
        setIsReadOnly(false);
    }


    /**
     * Internal constructor used to create a reference to an already existing impl.
     * <p>The impl being passed in is shared until this object is first modified,
     * so this constructor should *never* be called by an external caller.</p>
     */
    ComponentTypeRef(ComponentTypeRefImpl impl, boolean isReadOnly)
    {
        // The impl stays shared with whoever supplied it. Because mImplIsCopy is false, the first
        // setter clones it before writing, so other holders never see the change.
        setImpl(impl);
        mImplIsCopy = false;
        setIsReadOnly(isReadOnly);
    }


    //==========================================================================
    // Accessors/Mutators


    /**
     * Return the component type ref impl object.
     */
    private ComponentTypeRefImpl getImpl()
    {
        return mImpl;
    }

    /**
     * Change the component type ref impl object to the component type ref impl object
     * specified.
     */
    private void setImpl(ComponentTypeRefImpl impl)
    {
        mImpl = impl;
    }

    /**
     * This method gets the mutable impl object.  It first checks to see if there is
     * currently a deep copy of the impl object.  If there is not, the impl is cloned and
     * the impl ref is updated to reference the cloned impl.  That impl is then
     * returned to the caller.  If it has already been cloned, the mutable impl object
     * is returned.
     * <P>
     * When working with an impl object, this method should be used to get the mutable
     * object and should not ever be cloned again!
     */
    private ComponentTypeRefImpl getMutableImpl() {
    	// The read-only check comes first. A read-only view therefore never clones, and every
    	// setter and save() on it throws UnsupportedOperationException.
    	if (isReadOnly()) {
    		throw new UnsupportedOperationException("read only");
    	}
        // This is copy-on-write: the shared impl is cloned once, and later writes go to the
        // private copy. The flag stops a second clone.
        if (!mImplIsCopy) {
            setImpl((ComponentTypeRefImpl)(getImpl().clone()));
            mImplIsCopy = true;
        }
        return getImpl();
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.HasObjectID#getObjectID()
     */
	public ObjectID getObjectID() 
	{
		return getID();
	}


    /**
     * Returns the id of this object.
     */
    public ComponentTypeRefID getID()
    {
        return getImpl().getID();
    }


    /**
     * Returns the internal update count of this object used for optimistic
     * locking.
     */
    public int getUpdateCount()
    {
        return getImpl().getUpdateCount();
    }

    /**
     * Change the update count to that specified.
     */
    public void setUpdateCount(int updateCount)
    {
        getMutableImpl().setUpdateCount(updateCount);
    }


    /**
     * Returns the name.
     */
    public String getName()
    {
        return getImpl().getName();
    }

    /**
     * Returns the simple name.
     */
    public String getSimpleName()
    {
        return getImpl().getSimpleName();
    }

    /**
     * Change the simple name to the name specified.  The name is
     * not assumed to be valid, but if it's not, it may not be stored.
     *
     * @param name the new simple name.
     */
    public void setSimpleName(String name)
    {
        getMutableImpl().setSimpleName(name);
    }


    /**
     * Gets the description of the linkized object.
     */
    public String getDescription()
    {
        return getImpl().getDescription();
    }

    /**
     * Change the description to that specified.
     */
    public void setDescription(String desc)
    {
        getMutableImpl().setDescription(desc);
    }


    /**
     * Gets the given component ref of the linkized object.
     */
    public ComponentRef getComponentRef()
    {
        return getImpl().getComponentRef();
    }

    /**
     * Change the given component ref to that specified.
     */
    public void setComponentRef(ComponentRef ref)
    {
        getMutableImpl().setComponentRef(ref);
    }


    /**
     * Gets the scheduling order of the linkized object.
     */
    public String getOrder()
    {
        return getImpl().getOrder();
    }

    /**
     * Change the scheduling order to that specified.
     */
    public void setOrder(String order)
    {
        getMutableImpl().setOrder(order);
    }

    /**
     * Gets the group of the linkized object.
     */
    public String getGroup()
    {
        return getImpl().getGroup();
    }

    /**
     * Change the group to the specified one.
     */
    public void setGroup(String group)
    {
        getMutableImpl().setGroup(group);
    }


    /**
     * Gets the indent level of the linkized object.
     */
    public int getIndentLevel()
    {
        return getImpl().getIndentLevel();
    }

    /**
     * Change the indent level to the one specified.
     */
    public void setIndentLevel(int level)
    {
        getMutableImpl().setIndentLevel(level);
    }


    /**
     * Returns a new instance of linkized object with the equivalent data.
     *
     * @return a new ComponentTypeRef instance with equivalent data.
     */
    public ComponentTypeRef getDataClone()
    {
        // The fresh data clone is wrapped as shared (mImplIsCopy false), so the first setter on
        // the result clones it once more.
        return new ComponentTypeRef((ComponentTypeRefImpl) getImpl().getObjectDataClone(), false);
    }


    //==========================================================================
    // Cloning methods

    /**
     * Performs a shallow clone of this object.  Note that the impl within
     * the cloned object is only copied if this object holds its own copy.
     * @return a shallow clone of this object
     */
    public Object clone()
    {
        return clone(false);
    }

    /**
     * @see #clone()
     */
    private ComponentTypeRef clone(boolean readOnly)
    {
        // A privately owned impl may still be changed through this instance, so the clone gets its
        // own copy. An unmodified shared impl can be shared again, because each holder clones it
        // before its first write.
        if (mImplIsCopy)
        {
            return new ComponentTypeRef((ComponentTypeRefImpl) getImpl().clone(), readOnly);
        }
        else
        {
            return new ComponentTypeRef(getImpl(), readOnly);
        }
    }


    //==========================================================================
    // Persistence methods

    /**
     * Save this component type ref or create it if it does not
     * already exist.
     */
    public void save()
        throws ComponentDBException, PersistenceManagerException,
        RPCException
    {
        // Saving goes through the mutable impl. It fails on a read-only view, and it clones a
        // shared impl first, so whatever save() changes on the impl stays with this instance.
        getMutableImpl().save();
    }


    /**
     * Validate the fields of this component type reference.  If the validation
     * fails it will throw an exception. This method is intended for use by
     * external clients as a way to validate a component type reference before
     * attempting to save it.
     *
     * @exception ComponentDBException thrown when there is a problem with the
     *            supplied validation data.
     */
    public void validate() throws ComponentDBException
    {
        // Validation only reads, so it uses the shared impl and also works on read-only views.
        getImpl().validate();
    }


    /**
     * Validate the simple name of a component type reference.  This method is
     * exposed as a static method such that is can be used before a
     * ComponentTypeRef object is instantiated so as to allow outside parties
     * to validate input before creating objects.
     * @param name the name to validate
     * @exception ComponentDBException thrown when there is a problem with the
     *            supplied name.
     */
    public static void validateSimpleName(String name) throws ComponentDBException {
        if (name == null) {
            throw ComponentDBException.invalidComponentTypeRefName(name);
        }
        int len = name.length();
        // MAX_NAME_LENGTH is 64, so 64 characters pass and 65 fail. The empty
        // check must come before the character check, which reads charAt(0).
        if (len == 0 || len > MAX_NAME_LENGTH) {
            throw ComponentDBException.invalidComponentTypeRefName(name);
        }
        if (!isValidNameCharacters(name)) {
            throw ComponentDBException.invalidComponentTypeRefName(name);
        }
    }


    /**
     * Validate the group name that would be assigned to a ComponentTypeRefImpl
     * object.  This method is exposed as a static method such that it can be
     * used before an object is created, so that outside parties can
     * validate input before creating objects.  An empty group name is valid.
     *
     * @exception ComponentDBException thrown if the supplied name is null,
     * a name longer than the MAX_NAME_LENGTH length, or if
     * it contains invalid characters.
     */
    public static void validateGroup(String name)
        throws ComponentDBException {

        if (name == null) {
            throw ComponentDBException.invalidComponentTypeRefGroup(name);
        }

        int len = name.length();
        // Unlike a simple name, a group may be empty, but null and anything over 64 characters are
        // still rejected.
        if (len > MAX_NAME_LENGTH) {
            throw ComponentDBException.invalidComponentTypeRefGroup(name);
        }
        else if (len == 0) {
            // An empty group must return here, because isValidNameCharacters would throw
            // StringIndexOutOfBoundsException on charAt(0) of an empty string.
            return;
        }

        if (!isValidNameCharacters(name)) {
            throw ComponentDBException.invalidComponentTypeRefGroup(name);
        }
    }


    /**
     * Examines the characters in the supplied name and returns a boolean
     * indicating whether or not the set of characters is valid for the
     * name being validated.
     */
    private static boolean isValidNameCharacters(String name) {
        // Precondition: name is non-empty, and both callers check the length first. The first
        // character follows its own rule; the rest use isValidNameChar.
        if (!Validate.isValidFirstCharForName(name.charAt(0))) {
            return false;
        }
        else {
            for (int i=1; i < name.length(); i++) {
                if (!isValidNameChar(name.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isValidNameChar(char ch) {
        final String VALID_CHARS = "-_+. ";
        // Any character Character.isLetter or Character.isDigit accepts is allowed, plus '-', '_',
        // '+', '.' and space. The characters after the first in "x b.c" pass, while "x/b" fails on
        // '/'.
        return (Character.isDigit(ch)  ||  Character.isLetter(ch)
                ||  VALID_CHARS.indexOf(ch) != -1);
    }

    /**
     * Validate the description that would be associated to a linkized object.
     * This method is exposed as a static method such that it can be used before
     * an object is created, so that outside parties can validate input
     * before creating objects.
     * @param desc the description to validate
     * @exception ComponentDBException thrown if the description is invalid
     */
    public static void validateDescription(String desc)
        throws ComponentDBException
    {
    	if(!Validate.isValidObjectDescription(desc)){
    		throw ComponentDBException.invalidComponentTypeRefDescription(desc);
    	}
    }

    /**
     * Validate the scheduling order that would be assigned to this object.
     * This method is exposed as a static method such that it can be used before
     * an object is created, in case outside parties desire to validate the
     * order before creating the ref object.
     *
     * @param order the scheduling order to validate
     * @exception ComponentDBException thrown if the order is invalid
     */
    public static void validateOrder(String order)
        throws ComponentDBException
    {
        // An order needs 1 to MAX_NAME_LENGTH (64) characters. It is checked against the
        // description character rule, not the name rule, so its first character gets no special
        // test.
        int len = order.length();
        if (len == 0  ||  len > MAX_NAME_LENGTH) {
            throw ComponentDBException.invalidComponentTypeRefOrder(order);
        }
        if (!Validate.hasValidDescriptionChars(order)) {
            throw ComponentDBException.invalidComponentTypeRefOrder(order);
        }
    }

    /**
     * Validate the indicated component ref to be used by this
     * component type reference.  The component ref must fully describe
     * a component reference, providing a name and version fields.
     * @param ref the ComponentRef to validate.
     * @exception ComponentDBException thrown if the component reference is
     * invalid.
     */
    public static void validateComponentRef(ComponentRef ref)
	    throws ComponentDBException
	{
	    if (ref == null) {
	        throw ComponentDBException.emptyComponentTypeRefComponentRef();
	    }
        // A ref with an unresolved path is rejected before its name and version are examined.
        if (ref.hasUnresolvedPath()) {
            throw ComponentDBException.invalidComponentTypeRefComponentRef(ref);
        }
	    // The component name is checked with a limit of 512, not MAX_NAME_LENGTH.
	    if (!Validate.isValidObjectName(ref.getComponentName(), 512)) {
	        throw ComponentDBException.invalidComponentTypeRefComponentRef(ref);
	    }
	    try {
	        // The VersionNumber is built only to see whether the version string parses. The object
	        // is discarded, and a parse failure is reported as an invalid component ref.
	        new VersionNumber(ref.getComponentVersion());
	    }
	    catch (PersistenceManagerException e) {
   	        throw ComponentDBException.invalidComponentTypeRefComponentRef(ref);
	    }
	}


	/**
	 * Validate the indentation level.
     *
	 * @param level The indentation level.
	 */
	public static void validateIndentLevel(int level)
		throws ComponentDBException
	{
		// The allowed range is 0 to 10 inclusive: 0 and 10 pass, while -1 and 11 fail.
		if ((level < 0) || (level > 10)) {
		    throw ComponentDBException.invalidComponentTypeRefIndentLevel(level);
		}
	}


	//==========================================================================
	// Read-only view support.

    /**
     * Indicates whether this view is read only.
     * @see UsingObject
     */
    private boolean mIsReadOnly = false;

    /**
     * @see UsingObject
     */
    public boolean isReadOnly()
    {
        return mIsReadOnly;
    }

    /**
     * Set the read only state of this instance.
     * @see UsingObject
     */
    private void setIsReadOnly(boolean isReadOnly)
    {
    	mIsReadOnly = isReadOnly;
    }

    /**
     * Returns a (shallow) clone of this object with a read-only view of this
     * object's data.
     * @return a clone of this object that cannot be mutated
     * @see UsingObject
     */
    public ComponentTypeRef toReadOnlyView() {
    	// A read-only instance can be returned as is, since nothing can change its data through
    	// this object.
    	if (isReadOnly()) {
    		return this;
    	} else {
            // The view gets either its own clone or an unmodified shared impl. Later writes
            // through this object therefore never show up in the view.
            return clone(true);
    	}
    }

    /**
     * @see com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember#getPluginID()
     */
    public PluginID getPluginID() {
        return getImpl().getPluginID();
    }
}

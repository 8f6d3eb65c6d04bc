/*
 * Builds an editable, client-side view of a Component and turns it back into a Component. Each
 * static factory runs a private constructor inside ComponentID.transactRPC and gets the result
 * back through the Context holder. A constructor records the original (mCurrentComp, or null for a
 * new derived component) and hands a working holder to init. init fills resource selectors (for
 * non-simple components only) and variable descriptors from the holder's declarations. The setters
 * change only the holder. generateComponent starts from a clone of the original or from a fresh
 * Component, copies the holder's fields, and rebuilds the local comp refs and vars from the
 * selectors and descriptors.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderDBException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;

/**
 *  Presents a client-targeted view of a Component.
 *
 *
 */
public class ComponentDescriptor implements RPCSerializable {

    /**
     *  Extends Type-driven factory.
     *
     */
    public static ComponentDescriptor create(final String typeName)
            throws PersistenceManagerException, RPCException
    {
        // executeMS runs the constructor inside the transaction. The returned PersistContext is
        // cast back to Context to read mResult, so any PersistenceManagerException from the
        // constructor surfaces from this call.
        return ((Context)ComponentID.transactRPC (new RPCTransaction() {
                            public PersistContext executeMS()
                                throws PersistenceManagerException
                            {
                                return new Context (typeName);
                            }
                        })).mResult;
    }


    /**
     *  Edit an existing Component.
     *
     *  Binds descriptor to existing Component.
     *
     */
    public static ComponentDescriptor create(final ComponentID compID)
            throws PersistenceManagerException, RPCException
    {
        // A null ID is rejected here, before any transaction is started.
        if (compID == null)
            throw new NullPointerException();

        return ((Context)ComponentID.transactRPC (new RPCTransaction() {
                            public PersistContext executeMS()
                                throws PersistenceManagerException
                            {
                                return new Context (compID);
                            }
                        })).mResult;
    }


    /**
     * Carries the descriptor built inside the transaction back to the static factory. Each
     * constructor delegates to the matching ComponentDescriptor constructor.
     */
    private static class Context extends PersistContext {
        ComponentDescriptor mResult;

        private Context(ComponentID compID)
            throws PersistenceManagerException
        {
            mResult = new ComponentDescriptor (compID);
        }

        private Context(String typeName)
            throws PersistenceManagerException
        {
            mResult = new ComponentDescriptor (typeName);
        }
    }


    /**
     *  The Component being edited, or null when deriving a new one.
     */
    private Component mCurrentComp;

    /**
     *  Work in progress data constructs: The Component to manage.
     */
    private Component mHolderComp;

    /**
     *  Work in progress data constructs: Resources.
     */
    private ResourceSelectorList mResources;

    /**
     *  Work in progress data constructs: Variables.
     */
    private VarDescriptorList mVarList = new VarDescriptorList();


    /**
     *  Edit the given Component.
     */
    private ComponentDescriptor(ComponentID compID)
        throws PersistenceManagerException
    {
        try {
            // The selected component stays untouched in mCurrentComp while init gets a clone.
            // Edits to the holder therefore never reach the original, and generateComponent can
            // clone a clean base.
            mCurrentComp = compID.getByIDQuery().select();
            init ((Component) mCurrentComp.clone());
        } catch (RPCException rpce) {
            // RPC errors are wrapped in ComponentDBException because this constructor declares
            // only PersistenceManagerException.
            throw ComponentDBException.unexpectedRPCError (rpce);
        }
    }



    /**
     *  Derive a simple component.
     */
    private ComponentDescriptor(String typeName)
        throws PersistenceManagerException
    {
        try {
            // Null marks a new derived component; getCurrentComponent and generateComponent both
            // branch on it.
            mCurrentComp = null;

            Component holder = new Component();
            final ComponentType type = ComponentType.create (typeName);
            holder.setExtendsType (type);

            // The platform is copied from the type's component only for a derived component;
            // otherwise it is left as the new Component has it.
            if (holder.isDerivedComponent()) {
                /*
                 *  Set the platform to platform of type
                 */
                holder.setPlatform (type.getComponent().getPlatform());
            }

            init (holder);
        } catch (RPCException rpce) {
            throw ComponentDBException.unexpectedRPCError (rpce);
        }
    }


    /**
     *  The caller is not allowed to access the holder object beyond this method.
     */
    private void init(Component holder)
            throws PersistenceManagerException, RPCException
    {
        mHolderComp = holder;

        // For a simple component mResources stays null, so getResourceSelectors returns null for
        // it.
        if (!mHolderComp.isSimpleComponent()) {
            mResources = new ResourceSelectorList();

            // Init compRefs
            ComponentRefDecl [] compRefs = mHolderComp.getCompRefList (null);
            // Uses the private addResource overload, which skips the simple and read-only checks,
            // so even a final resource list is filled from the existing declarations.
            for (int i = 0; i < compRefs.length; i++)
                addResource (compRefs[i]);
        }

        // Init vars
        VarDecl [] vars = mHolderComp.getVarList (null);
        // Every declared var gets a descriptor bound to the holder, so mVarList covers modifiable
        // and final vars alike.
        for (int i = 0; i < vars.length; i++) {
            mVarList.add (new VarDescriptor (vars[i], mHolderComp));
        }
    }


    /**
     * Leaves mHolderComp null; every accessor that delegates to the holder would throw
     * NullPointerException on such an instance.
     */
    private ComponentDescriptor() {
    }


    public Component getCurrentComponent() {
        // Returns a clone so callers cannot alter the base that generateComponent copies from.
        return mCurrentComp == null ? null : (Component)mCurrentComp.clone();
    }


    public String getFullName()
    {
        return mHolderComp.getFullName();
    }


    /**
     * @throws FolderDBException if the name includes a path and that path
     *   does not exist.
     */
    public void setFullName(String fullName)
            throws FolderDBException
    {
        FolderID path;
        String name;

        // Example: "apps/web/server" has its last slash at index 8, so the folder looked up is
        // "apps/web/" (slash kept) and the name is "server". A name with no slash goes into the
        // root folder.
        int sepNdx = fullName.lastIndexOf ("/");
        if (sepNdx == -1) {
            // common case -- "top level" component
            path = FolderID.ROOT_FOLDER_ID;
            name = fullName;
        } else {
            // Both failure kinds are rethrown as FolderDBException, the only exception this method
            // declares.
            try {
                path = SingleFolderQuery.byPath (
                    fullName.substring (0, sepNdx + 1)).selectSummaryView().getID();
            } catch (RPCException rpce) {
                throw new FolderDBException (rpce);
            } catch (PersistenceManagerException pme) {
                throw new FolderDBException (pme);
            }

            name = fullName.substring (sepNdx + 1);
        }

        // Name and path are set only after the folder lookup succeeds, so a failed lookup leaves
        // the holder unchanged.
        mHolderComp.setName (name);
        mHolderComp.setPath (path);
    }



    public String getName()
    {
        return mHolderComp.getName();
    }


    public void setName(String name)
    {
        mHolderComp.setName (name);
    }


    public FolderID getPath()
    {
        return mHolderComp.getPath();
    }


    /**
     * sets Path
     */
    public void setPath(FolderID path)
    {
        mHolderComp.setPath (path);
    }


    public ComponentType getExtendsType()
    {
        return mHolderComp.getExtendsType();
    }


    public boolean isDerivedComponent()
    {
        return mHolderComp.isDerivedComponent();
    }


    public String getLabel()
    {
        return mHolderComp.getLabel();
    }


    public void setLabel(String label)
    {
        mHolderComp.setLabel (label);
    }


    public String getDescription()
    {
        return mHolderComp.getDescription();
    }


    public void setDescription(String description)
    {
        mHolderComp.setDescription (description);
    }


    /**
     *  @see Component#getInstallPath
     */
    public String getInstallPath() {
        try {
            // ConfigGenException is rethrown as InternalError, so this getter declares no checked
            // exception.
            return mHolderComp.getInstallPath (null);
        } catch (ConfigGenException cge) {
            throw new InternalError();
        }
    }


    /**
     *  Backed by Component.localInstallPath
     *
     *  @see Component#getInstallPath
     *  @see Component#setLocalInstallPath
     */
    public void setInstallPath(String installPath) {
        // Stores only the local value, while the getter reads through getInstallPath(null).
        mHolderComp.setLocalInstallPath (installPath);
    }


    public String getPlatform()
    {
        return mHolderComp.getPlatform();
    }


    /**
     *  @see Component#getPlatform
     */
    public void setPlatform(String platform) {
        mHolderComp.setPlatform (platform);
    }


    public boolean isSimpleComponent()
    {
        return mHolderComp.isSimpleComponent();
    }


    public boolean isReadOnlyResourceList()
    {
        // Simple components are always read-only and non-derived ones always editable. A derived
        // component is read-only only when its base component's comp-ref list modifier is FINAL.
        if (isSimpleComponent())
            return true;

        if (!isDerivedComponent())
            return false;

        Component base = mHolderComp.getBaseComponent();
        return Modifier.FINAL.equals (base.getCompRefListModifier());
    }


    public ComponentType getResourceListType()
    {
        return mHolderComp.getCompRefListType();
    }


    public ResourceSelectorList getResourceSelectors()
    {
        return mResources;
    }


    /**
     *  Adds a component to the list of resources.
     */
    public ResourceSelector addResource(ComponentID compID)
            throws PersistenceManagerException, RPCException
    {
        // The simple check comes first because mResources is null for simple components.
        if (isSimpleComponent())
            throw new IllegalArgumentException("simple component");
        else if (isReadOnlyResourceList())
            throw new IllegalArgumentException("read only list");

        ResourceSelector result = new ResourceSelector(compID, mHolderComp);
        mResources.add(result);
        return result;
    }


    /**
     *  Adds a component to the list of resources.
     */
    private ResourceSelector addResource(ComponentRefDecl compRef)
            throws PersistenceManagerException, RPCException
    {
        ResourceSelector result = new ResourceSelector (compRef, mHolderComp);
        mResources.add (result);
        return result;
    }



    /**
     *  Gets a VarDescriptor for every var in the list,
     *  includes modifiable & final, ie, all vars.
     *
     */
    public VarDescriptorList getVarList()
    {
        return mVarList;
    }


    /**
     *  Builds a new Component from the current descriptor state.
     */
    public Component generateComponent() throws ComponentDBException {
        Component result;
        // A new component gets only its extends type. Editing clones the original, so fields this
        // method does not set keep their stored values.
        if (mCurrentComp == null) {
            result = new Component();
            result.setExtendsType (getExtendsType());
        } else {
            result = (Component) mCurrentComp.clone();
        }

        result.setPath (getPath());
        result.setName (getName());
        result.setLabel (getLabel());
        result.setDescription (getDescription());
        result.setPlatform (getPlatform());

        // The install path is copied only when the holder has a local one. The value copied is
        // getInstallPath(), the one resolved through getInstallPath(null).
        if (mHolderComp.getLocalInstallPath() != null) {
            result.setLocalInstallPath (getInstallPath());
        }

        // Visibility is forced to VISIBLE whatever the original had.
        result.setVisibility (Visibility.VISIBLE);

        if (!isSimpleComponent()) {
            int numCompRefs = mResources.size();

            // remove existing compRefs
            result.setLocalCompRefList (null);

            // Selectors that yield a null declaration are skipped. If addLocalCompRef returns
            // false, the method throws the duplicate-name error, and the partly built result is
            // never returned.
            for (int i = 0; i < numCompRefs; i++) {
                ComponentRefDecl compRef =
                    mResources.getSelector (i).generateComponentRefDecl();

                if (compRef != null) {
                    if (!result.addLocalCompRef (compRef)) {
                        throw ComponentDBException.duplicateCompRef
                            (compRef.getName());
                    }
                }
            }
        }

        // remove existing vars
        result.setLocalVarList (null);

        int numVars = mVarList.size();
        for (int i = 0; i < numVars; i++) {
            VarDescriptor var = mVarList.getVar (i);

            VarDecl varDecl = var.generateVarDecl();

            // Same rule as comp refs: a null declaration is skipped, and a duplicate name throws
            // instead of returning the component.
            if (varDecl != null) {
                if (!result.addLocalVar (varDecl)) {
                    throw ComponentDBException.duplicateCompVar (varDecl.getName());
                }
            }
        }

        return result;
    }
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.BlockCallerStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.ObjectUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;

/**
 * This class is the external representation of the concept of a Component.
 * More specifically, it is a wrapper around the internal implementation of a
 * component, and provides public methods to access, modify, and add to the
 * data contained in the internal implementation.  This class also contains
 * functionality to get to the data in its "complete" form -- handling
 * inheritance between its hints and its base hint, if any.
 *
 */
public class Component
    extends SummaryComponent
    implements Cloneable, ComponentReferrer
{
    //////////////////////////////////////////////////////////////////////////
    //   Constructors, etc.
    //////////////////////////////////////////////////////////////////////////

    /**
     * Default constructor for a new, empty and modifiable Component object.
     */
    public Component()
    {
        // A new component owns its freshly created implementation, so it is marked as a copy and
        // later writes need no clone.
        super( ComponentImpl.create() );
        setIsReadOnly( false );
        mComponentIsCopy = true;
    }

    /**
     * Constructor for a new, empty and modifiable Component object.
     *
     * @param   plugin is the installation plugin to use.
     */
    public Component( PluginID plugin )
    {
        super( ComponentImpl.create(plugin) );
        setIsReadOnly( false );
        mComponentIsCopy = true;
    }


    /**
     * package-scope constructor.  Creates a component from an existing
     * ComponentImpl.  The mComponentIsCopy member is initialized to false,
     * so the ComponentImpl is cloned before it is first modified.
     */
    Component( ComponentImpl component, boolean isReadOnly )
    {
        // Starts out sharing the given implementation; getMutableComponent clones it on the first
        // write, so the caller's object is never changed through this view.
        super( component );
        setIsReadOnly( isReadOnly );
        mComponentIsCopy = false;
    }

    ComponentImpl getMutableComponent()
    {
        // The read-only check comes before the clone, so a read-only view never makes a private
        // copy and every setter on it throws.
        if (isReadOnly())
        {
            throw new UnsupportedOperationException("read only");
        }

        //
        // If mComponent is pointing to the original, clone it and
        // make getComponent() return the clone.  This will happen if
        // the class was constructed with a package scope constructor.
        //
        if( !mComponentIsCopy )
        {
            // The clone happens at most once per view; after it, every setter writes into this
            // private copy.
            setComponent( (ComponentImpl)getComponent().clone() );
            mComponentIsCopy = true;
        }
        return getComponent();
    }

    //////////////////////////////////////////////////////////////////////////
    //   Public methods.
    //////////////////////////////////////////////////////////////////////////

    public void setVisibility( Visibility visibility )
    {
        getMutableComponent().setVisibility(visibility);
    }

    public void setAccessMode( AccessMode accessMode )
    {
        getMutableComponent().setAccessMode(accessMode);
    }

    public void setModifier( Modifier modifier )
    {
        getMutableComponent().setModifier(modifier);
    }

    public boolean isAccessible( CallSpec caller )
    {
        // Rejects a null caller explicitly before an AccessResolver is built.
        if (caller == null)
        {
            throw new NullPointerException();
        }

        AccessResolver accessResolver = new AccessResolver(this, caller);

        return accessResolver.currentComponentIsAccessible();
    }

    public void setName( String name )
    {
        getMutableComponent().setName(name);
    }

    public void setPath( FolderID path )
    {
        getMutableComponent().setPathID(path);
    }

    public String getSchemaVersion()
    {
        return getComponent().getSchemaVersion();
    }

    public void setSchemaVersion( String version )
    {
        getMutableComponent().setSchemaVersion(version);
    }

    public void setDescription( String description )
    {
        getMutableComponent().setDescription(description);
    }

    public void setLabel( String label )
    {
        getMutableComponent().setLabel(label);
    }

    public void setUpdateCount (int updateCount)
    {
        getMutableComponent().setUpdateCount(updateCount);
    }


    /**
     * Sets the platform for this component.
     */
    public void setPlatform( String platform )
    {
        getMutableComponent().setPlatform(platform);
    }


    public String getLimitToHostSet()
    {
        String result = getLocalLimitToHostSet();
        if( result != null )
        {
            return result;
        }

        // A local value always wins; otherwise the base chain is searched, and a root component
        // without a local value gives null.
        return isDerivedComponent()
            ? getBaseComponent().getLimitToHostSet() : null;
    }

    public void setLocalLimitToHostSet( String hostSetName )
    {
        getMutableComponent().setLocalLimitToHostSet(hostSetName);
    }

    public void setExtendsType( ComponentType baseType )
    {
        getMutableComponent().setExtendsType(baseType);
    }

    public ComponentType getExtendsType()
    {
        return getComponent().getExtendsType();
    }

    public Component getAncestorByExtendsTypeName(String extendsTypeName)
    {
        // Walks this component first and then each base in turn, so the nearest matching ancestor
        // is returned; null if none matches.
        for (Component current = this;
             current != null;
             current = current.getBaseComponent())
        {
            String currentExtendsTypeName =
                current.getExtendsTypeName();

            if (ObjectUtil.equals(extendsTypeName, currentExtendsTypeName))
            {
                return current;
            }
        }

        return null;
    }

    public Component getAncestorByID(ComponentID compID)
    {
        // A null ID means this component itself, not "not found".
        if (compID == null)
        {
            return this;
        }
        
        for (Component current = this;
             current != null;
             current = current.getBaseComponent())
        {
            if (compID.equals(current.getID()))
            {
                return current;
            }
        }

        return null;
    }

    Component getBaseComponent()
    {
        return getComponent().getBaseComponent();
    }

    /**
     * Returns true if this component is an instance of (i.e. derived from or
     * equal to) the specified component.
     */
    public boolean isInstanceOf(ComponentID otherCompID)
    {
        if (otherCompID == null)
        {
            return false;
        }
        
        // A component matches its own ID even when its extends type does not.
        return otherCompID.equals(getID()) ||
            getExtendsType().isInstanceOf(otherCompID);
    }

    /**
     * Returns true if this component's extends type is an instance of (i.e.
     * derived from or equal to) the specified component type.
     */
    public boolean isInstanceOf(ComponentType otherType)
    {
        return getExtendsType().isInstanceOf(otherType);
    }

    public void setSoftwareVendor( String vendor )
    {
        getMutableComponent().setSoftwareVendor(vendor);
    }

    public void setAuthor( String author )
    {
        getMutableComponent().setAuthor(author);
    }

    public void setLocalInstallPath( String path )
    {
       getMutableComponent().setLocalInstallPath(path);
    }

    public String getInstallPath(ComponentConfigManager configMgr)
        throws ConfigGenException
    {
        String result;

        // A derived component takes its install path entirely from its base, so its own local
        // install path is never used here.
        if( isDerivedComponent() )
        {
            result = getBaseComponent().getInstallPath( configMgr );
        }

        else
        {
            result = getLocalInstallPath();
            // Without a config manager the raw local path is returned unexpanded; with one, it is
            // expanded in the scope of this root component.
            if (configMgr != null)
            {
                Caller caller = new Caller(null, this);

                result = configMgr.newCallerScope(caller).generate(result);
            }
        }

        return result;
    }

    public void setSourceInfo( SourceInfo sourceInfo )
    {
        getMutableComponent().setSourceInfo( sourceInfo );
    }

    
    public VarDecl[] getLocalVarList()
    {
        return (VarDecl[]) getComponent().getLocalVarList().toArray(this);
    }


    public void setLocalVarList( VarDecl[] vars )
    {
        getMutableComponent().getLocalVarList().resetFromArray(vars);
    }


    public boolean addLocalVar( VarDecl var )
    {
        return getMutableComponent().getLocalVarList().add(var);
    }


    public void removeLocalVar( String varName )
    {
        getMutableComponent().getLocalVarList().remove(varName);
    }


    public VarDecl resolveVar(String name, CallSpec caller)
    {
        return (VarDecl)getComponent().getLocalVarList()
            .get(this, name, caller);
    }


    public VarDecl[] getVarList(CallSpec caller)
    {
        return (VarDecl[]) getComponent().getLocalVarList()
            .toArray(this, caller);
    }



    public Modifier getLocalResourceModifier()
    {
        return getComponent().getLocalResourceModifier();
    }

    public void setLocalResourceModifier( Modifier mod )
    {
        getMutableComponent().setLocalResourceModifier(mod);
    }

    public Modifier getResourceModifier()
    {
        // Only simple components have a resource modifier; for the others this is always null.
        if(!isSimpleComponent())
        {
            return null;
        }

        Modifier mod = getLocalResourceModifier();
        if( mod != null )
        {
            return mod;
        }

        //
        // If our resource ref is overridden, then we can not inherit the base
        // components modifier from the base.  Just return the default
        // modifier.
        //
        if (isDerivedComponent() && getLocalResource() == null)
        {
            return getBaseComponent().getResourceModifier();
        }

        return ComponentImpl.RSRC_REF_MOD_DEFAULT;
    }

    public ResourceDefinition getLocalResourceInstallSpec()
    {
        return getComponent().getLocalResourceInstallSpec( this );
    }

    public void setLocalResourceInstallSpec( ResourceDefinition spec )
    {
        getMutableComponent().setLocalResourceInstallSpec(spec);
    }

    public ResourceDefinition getResourceInstallSpec()
    {
        // A derived component always takes its install spec from its base, so a local spec set on
        // it is not returned here.
        if(!isSimpleComponent())
        {
            return null;
        }

        return isDerivedComponent()
            ? getBaseComponent().getResourceInstallSpec()
            : getLocalResourceInstallSpec();
    }

    /**
        Returns the information referencing the resource set locally on this
        component.
     */
    public RsrcInfo getLocalResource( )
    {
        return getComponent().getLocalResource();
    }

    public void setLocalResource( RsrcInfo rsrc )
    {
        getMutableComponent().setLocalResource(rsrc);
    }

    public RsrcInfo getResource()
    {
        if( !isSimpleComponent() )
        {
            return null;
        }

        RsrcInfo result = getLocalResource();
        if( result != null )
        {
            return result;
        }

        // A local modifier stops the search, so the resource comes from the base only when neither
        // a resource nor a modifier is set locally.
        if (isDerivedComponent() && getLocalResourceModifier() == null)
        {
            return getBaseComponent().getResource();
        }

        return null;
    }


    public TargetRef getTargetRef()
    {
        TargetRef tgtRef = getLocalTargetRef();
        
        if (tgtRef != null)
        {
            return tgtRef;
        }
        
        // Without a local target ref, the base chain is searched.
        if (isDerivedComponent())
        {
            return getBaseComponent().getTargetRef();
        }

        return null;
    }


    public TargetRef getLocalTargetRef()
    {
        return getComponent().getLocalTargetRef(this);
    }

    public void setLocalTargetRef( TargetRef tr )
    {
        getMutableComponent().setLocalTargetRef(tr);
    }

    public CallSpec getThisCallSpec()
    {
        return new CallSpec(this, false);
    }

    public CallSpec getSuperCallSpec()
    {
        return new CallSpec(this, true);
    }


    public Modifier getLocalCompRefListModifier()
    {
        return getComponent().getLocalCompRefListModifier();
    }

    public void setLocalCompRefListModifier( Modifier mod )
    {
        getMutableComponent().setLocalCompRefListModifier(mod);
    }


    public Modifier getCompRefListModifier()
    {
        // The comp-ref list settings apply only to non-simple components; simple ones always get
        // null.
        if(isSimpleComponent())
        {
            return null;
        }

        Modifier result = getLocalCompRefListModifier();
        if( result != null )
        {
            return result;
        }

        // The root of the chain falls back to the default modifier. The list type below falls back
        // to ComponentType.ROOT in the same way.
        return isDerivedComponent()
            ? getBaseComponent().getCompRefListModifier()
            : ComponentImpl.COMP_REF_LIST_MOD_DEFAULT;
    }


    public ComponentType getLocalCompRefListType()
    {
        return getComponent().getLocalCompRefListType();
    }

    public void setLocalCompRefListType( ComponentType type )
    {
        getMutableComponent().setLocalCompRefListType(type);
    }


    public ComponentType getCompRefListType()
    {
        if(isSimpleComponent())
        {
            return null;
        }

        ComponentType result = getLocalCompRefListType();
        if( result != null )
        {
            return result;
        }

        return isDerivedComponent()
            ? getBaseComponent().getCompRefListType()
            : ComponentType.ROOT;
    }


    public ComponentRefDecl[] getLocalCompRefList()
    {
        return (ComponentRefDecl[])
            getComponent().getLocalCompRefList().toArray(this);
    }


    public void setLocalCompRefList( ComponentRefDecl[] compRefs )
    {
        getMutableComponent().getLocalCompRefList().resetFromArray(compRefs);
    }


    public boolean addLocalCompRef( ComponentRefDecl compRef )
    {
        return getMutableComponent().getLocalCompRefList().add(compRef);
    }


    public void removeLocalCompRef( String compRefName )
    {
        getMutableComponent().getLocalCompRefList().remove(compRefName);
    }


    public ComponentRefDecl resolveCompRef( String name, CallSpec caller )
    {
        return (ComponentRefDecl)
            getComponent().getLocalCompRefList().get(this, name, caller);
    }


    public ComponentRefDecl[] getCompRefList(CallSpec caller )
    {
        // Unlike getLocalCompRefList, this gives null for simple components instead of an array.
        if( isSimpleComponent() )
        {
            return null;
        }

        return (ComponentRefDecl[]) getComponent().getLocalCompRefList()
            .toArray(this, caller);
    }


    ComponentMemberList getMemberList(String listName)
    {
        return getComponent().getMemberList(listName);
    }


    public InstallBlock[] getLocalInstallList()
    {
        return (InstallBlock[])
            getComponent().getLocalInstallBlockList().toArray(this);
    }


    public void setLocalInstallList( InstallBlock[] blocks )
    {
        getMutableComponent().getLocalInstallBlockList().resetFromArray(blocks);
    }


    public boolean addLocalInstallBlock( InstallBlock installBlock )
    {
        return
            getMutableComponent().getLocalInstallBlockList().add(installBlock);
    }


    public void removeLocalInstallBlock( String blockName )
    {
        getMutableComponent().getLocalInstallBlockList().remove(blockName);
    }


    public InstallBlock[] getInstallList( CallSpec caller )
    {
        return (InstallBlock[]) getComponent().getLocalInstallBlockList()
            .toArray(this, caller);
    }


    public InstallBlock resolveInstallBlock( String name, CallSpec caller )
    {
        return (InstallBlock)getComponent().getLocalInstallBlockList()
            .get(this, name, caller);
    }



    public UninstallBlock[] getLocalUninstallList()
    {
        return (UninstallBlock[])
            getComponent().getLocalUninstallBlockList().toArray(this);
    }


    public void setLocalUninstallList( UninstallBlock[] blocks )
    {
        getMutableComponent().getLocalUninstallBlockList()
            .resetFromArray(blocks);
    }


    public boolean addLocalUninstallBlock( UninstallBlock uninstallBlock )
    {
        return getMutableComponent().getLocalUninstallBlockList()
            .add(uninstallBlock);
    }


    public void removeLocalUninstallBlock( String blockName )
    {
        getMutableComponent().getLocalUninstallBlockList().remove(blockName);
    }


    public UninstallBlock[] getUninstallList( CallSpec caller )
    {
        return (UninstallBlock[]) getComponent().getLocalUninstallBlockList()
            .toArray(this, caller);
    }


    public UninstallBlock resolveUninstallBlock( String name, CallSpec caller )
    {
        return (UninstallBlock) getComponent().getLocalUninstallBlockList()
            .get(this, name, caller);
    }



    public SnapshotBlock[] getLocalSnapshotList()
    {
        return (SnapshotBlock[])
            getComponent().getLocalSnapshotBlockList().toArray(this);
    }


    public void setLocalSnapshotList( SnapshotBlock[] blocks )
    {
        getMutableComponent().getLocalSnapshotBlockList().resetFromArray(blocks);
    }


    public boolean addLocalSnapshotBlock( SnapshotBlock snapshotBlock )
    {
        return getMutableComponent().getLocalSnapshotBlockList()
            .add(snapshotBlock);
    }


    public void removeLocalSnapshotBlock( String blockName )
    {
        getMutableComponent().getLocalSnapshotBlockList().remove(blockName);
    }


    public SnapshotBlock[] getSnapshotList( CallSpec caller )
    {
        return (SnapshotBlock[]) getComponent().getLocalSnapshotBlockList()
            .toArray(this, caller);
    }


    public SnapshotBlock resolveSnapshotBlock( String name, CallSpec caller )
    {
        return (SnapshotBlock) getComponent().getLocalSnapshotBlockList()
            .get(this, name, caller);
    }



    public ControlBlock[] getLocalControlList()
    {
        return (ControlBlock[])
            getComponent().getLocalControlBlockList().toArray(this);
    }


    public void setLocalControlList( ControlBlock[] blocks )
    {
        getMutableComponent().getLocalControlBlockList().resetFromArray(blocks);
    }


    public boolean addLocalControlBlock( ControlBlock controlBlock )
    {
        return
            getMutableComponent().getLocalControlBlockList().add(controlBlock);
    }


    public void removeLocalControlBlock( String blockName )
    {
        getMutableComponent().getLocalControlBlockList().remove(blockName);
    }


    public ControlBlock[] getControlList( CallSpec caller )
    {
        return (ControlBlock[]) getComponent().getLocalControlBlockList()
            .toArray(this, caller);
    }


    public ControlBlock resolveControlBlock( String name, CallSpec caller )
    {
        return (ControlBlock)getComponent().getLocalControlBlockList()
            .get(this, name, caller);
    }


    public NamedBlock resolveBlock( String blockName,
                                    NamedBlockType blockType,
                                    CallSpec caller)
    {
        // Dispatches on block type. A snapshot, unknown or null type resolves to null.
        if( NamedBlockType.INSTALL.equals(blockType) )
        {
            return resolveInstallBlock(blockName, caller);
        }
        
        else if( NamedBlockType.UNINSTALL.equals(blockType) )
        {
            return resolveUninstallBlock(blockName, caller);
        }
        
        else if( NamedBlockType.CONTROL.equals(blockType) )
        {
            return resolveControlBlock(blockName, caller);
        }
        
        //
        // Snapshot has no direct callee.
        //
        else
        {
            return null;
        }
    }

    
    public NamedBlock resolveBlock( BlockCallerStep callingStep,
                                    CallSpec callSpec)
    {
        return resolveBlock(
            callingStep.getBlockName(),
            callingStep.getBlockType(),
            callSpec );
    }


    public void setLocalIgnorePaths(String[] paths)
    {
        getMutableComponent().setIgnorePaths(paths);
    }


    public String[] getIgnorePaths(ComponentConfigManager configMgr)
        throws ConfigGenException
    {
        ArrayList result = new ArrayList();
        loadIgnorePaths(result, configMgr);

        return (String[])result.toArray(new String[result.size()]);
    }


    private void loadIgnorePaths( ArrayList result,
                                  ComponentConfigManager configMgr )
        throws ConfigGenException
    {
        // The base chain is loaded first, so paths come out root first. For example, base [a] and
        // derived [b] give [a, b].
        if( isDerivedComponent() )
        {
            getBaseComponent().loadIgnorePaths( result, configMgr );
        }

        //
        // This assumes that a single configMgr applies to every point on
        // the base hint chain of a single hint.
        //
        ConfigGenerator generator = null;
        if (configMgr != null)
        {
            // Each level is expanded in its own caller scope, with this component as the callee,
            // under the one shared config manager.
            Caller caller = new Caller(null, this);

            generator = configMgr.newCallerScope(caller);
        }


        String[] locals = getLocalIgnorePaths();

        // Assumes getLocalIgnorePaths returns an array, possibly empty, never null.
        for (int i=0; i < locals.length; i++)
        {
            String ignore = locals[i];

            if (generator != null)
            {
                ignore = generator.generate( ignore );
            }

            result.add(ignore);
        }
    }


    public CategoryIDSet getCategories()
    {
        return getComponent().getCategories();
    }


    public void setCategories(CategoryIDSet cats)
    {
        getMutableComponent().setCategories(cats);
    }


    public void readFromXML( java.lang.String comp )
        throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
        com.ellebex.rolloutexpress.net.rpc.RPCException
    {
        getMutableComponent().readFromXML(comp);
    }

    public void readFromXML( InputStream comp )
        throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
        com.ellebex.rolloutexpress.net.rpc.RPCException
    {
        getMutableComponent().readFromXML(comp, false);
    }

    void readFromXML( InputStream comp, boolean createFolder )
        throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
        com.ellebex.rolloutexpress.net.rpc.RPCException
    {
        getMutableComponent().readFromXML(comp, createFolder);
    }


    public String writeToXML()
    {
        return getComponent().writeToXML();
    }

    public void writeToXML( OutputStream out )
    {
        getComponent().writeToXML( out );
    }


    public Component getDataClone()
    {
        // The wrapper is built as not owning its implementation, so its first write clones the
        // data clone once more.
        return new Component(
            (ComponentImpl)getComponent().getObjectDataClone(), false);
    }


    /**
     * Creates a modifiable clone of this hint.  If this object holds its own
     * copy of the <code>ComponentImpl</code>, that copy is cloned; otherwise
     * the new <code>Component</code> shares the same
     * <code>ComponentImpl</code> until it is first modified.
     *
     * @return  A new Component object that is independent beyond its
     * implementation data.
     */
    public Object clone()
    {
        return clone(false);
    }

    private Component clone( boolean readOnly )
    {
        // If this view owns its implementation, the new view gets its own clone. Otherwise both
        // share the original until either one writes.
        if( mComponentIsCopy )
        {
            return new Component(
                    (ComponentImpl)getComponent().clone(), readOnly);
        }
        else
        {
            return new Component(getComponent(), readOnly);
        }
    }


    public void save( ComponentSaveContext ctx )
        throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
        com.ellebex.rolloutexpress.net.rpc.RPCException
    {
        // Saving goes through getMutableComponent, so a read-only view throws and a shared
        // implementation is cloned before it is saved.
        getMutableComponent().save(ctx);
    }

    void saveSameVersionMS() throws PersistenceManagerException
    {
        getMutableComponent().saveSameVersionMS();
    }

    public void validate()
        throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
               com.ellebex.rolloutexpress.net.rpc.RPCException
    {
        // Validation only reads, so it also works on read-only views and never forces a clone.
        getComponent().validate();
    }
    
    public static void validateName( String name )
        throws SystemModelParseException, ComponentDBException
    {
        // A null name is reported with the same user exception as a malformed name, instead of
        // failing inside the XML check.
        if( name == null )
        {
            throw ComponentDBException.invalidComponentName( name );
        }
    
        try
        {
            XMLUtil.validateEntityName( name );
        }
        
        //
        // Translate the schema validation exception to a
        // nicer user exception
        //
        catch(InvalidDatatypeValueException ex)
        {
            throw ComponentDBException.invalidComponentName( name );
        }
    }

    
    ////////////////////////////////////////////////////////////////////////
    //   Read-only views of hints.
    ////////////////////////////////////////////////////////////////////////

    /**
     * True if this component view was created as a read only view.
     */
    private boolean mIsReadOnly = false;

    /** True once this view owns its ComponentImpl (see getMutableComponent). */
    private boolean mComponentIsCopy;

    /**
     * Dynamically determines if this component represents a read only view.
     * This flag is true if the component view was created as a read only
     * view.  In read only views the client does not have the ability to modify
     * the component other than to make a separate read/write copy via the
     * <code>clone</code> method.
     *
     * @return  true if this component is read only;
     *          otherwise false.
     */
    public boolean isReadOnly()
    {
        return mIsReadOnly;
    }

    private void setIsReadOnly(boolean isReadOnly)
    {
        mIsReadOnly = isReadOnly;
    }


    /**
     * Creates a read only view of this hint.  If this hint is already read
     * only it is returned itself; otherwise a new view is created that
     * references the same <code>ComponentImpl</code> data where possible.
     *
     * An exception will be thrown if any attempt is made to modify the
     * read only view.
     *
     * @return  Read only view of this component.
     */
    public Component toReadOnlyView()
    {
        // A read-only view is returned as is. A writable one yields a new view over shared data
        // that throws on any write.
        if( isReadOnly() )
        {
            return this;
        }

        return clone(true);
    }

    //////////////////////////////////////////////////////////////////////////
    //   Hint hierarchy related views and managemet methods.
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * Gives this hint and every hint in its base chain its own modifiable
     * copy of the implementation data, with a cloned extends type, so that
     * the hierarchy can be written.  Read only views cannot be used here.
     */
    public void enableHierarchyWrites()
    {
        // A root component is left untouched. Each derived level gets its own implementation and
        // extends-type copy, then the call recurses into its base. A read-only view throws at the
        // first step.
        if( isDerivedComponent() )
        {
            getMutableComponent();
            setExtendsType(
                    (ComponentType)getExtendsType().clone() );
            getBaseComponent().enableHierarchyWrites();
        }
    }
    
    ///////////////////////////////////////////////////////////////
    // Support for importing/exporting of component var settings //
    ///////////////////////////////////////////////////////////////
    
    /**
     * Import variable settings from another component into this hint.
     * The component variable settings are cloned (the same names are used)
     * if possible and are assigned new names only if there is a name collision
     * on the cloned version.
     *
     * @param   fromCompID   The component from which the settings will
     *          be imported.
     * @return  A string array which represents the names applied to the newly
     *          imported component variable settings.
     */
    String[] importVariableSettingsMS(ComponentID fromCompID)
        throws PersistenceManagerException
    {
        ComponentVariableSettings[] srcVars = null;
        try
        {
            // RPC failures from the query are rethrown as persistence exceptions, like the other
            // variable-settings imports.
            srcVars = fromCompID.getVariableSettingsQuery().select();
        }

        catch( RPCException e )
        {
            throw ComponentDBException.unexpectedRPCError(e);
        }
        
        return doImportVariableSettingsMS( srcVars );
    }
    
    /**
     * Imports from a client deserealized hash.
     */
    String[] importVariableSettingsMS(Hashtable inVarSetHash)
        throws PersistenceManagerException
    {
        ComponentVariableSettings[] srcVars = null;
        try
        {
            srcVars = translateCompVarSettings(inVarSetHash);
        }

        catch( RPCException e )
        {
            throw ComponentDBException.unexpectedRPCError(e);
        }
        
        return doImportVariableSettingsMS( srcVars );
    }
    

    /**
     * Helper method to convert a ComponentVariableSettings[] to duplicated
     * and unique named sets and add it to the current components list.
     *
     * @param   inSrcVars   A ComponentVariableSettings[] to add.
     * @return  A string array which represents the names applied to the newly
     *          imported component variable settings, or null if there were
     *          none.
     */
    private String[] doImportVariableSettingsMS(
        ComponentVariableSettings[] inSrcVars)
        throws PersistenceManagerException
    {
        String[] newVarSetNames = null;
    
        try
        {
            // With empty input, newVarSetNames stays null, the loops never run, and null is
            // returned.
            ComponentVariableSettings[] newVars =
                new ComponentVariableSettings[inSrcVars.length];

            if( inSrcVars.length > 0 )
            {
                newVarSetNames = new String[inSrcVars.length];
            }

            for (int i=0; i<inSrcVars.length; i++)
            {
                newVars[i] =
                    new ComponentVariableSettings(
                        this, inSrcVars[i] );
            }

            //
            // Do as few quereies as possible, check against existing names
            // then assign and update them after all cloned.
            //
            HashSet names =
                ComponentVariableSettingsSQLOps.DEFAULT.getNamesByComp(
                    getID());

            for (int i=0; i<newVars.length; i++)
            {
                newVarSetNames[i] = saveAsUniqueNameMS(newVars[i], names);

                names.add(newVarSetNames[i]);
            }

            return newVarSetNames;
        }

        catch( RPCException e )
        {
            throw ComponentDBException.unexpectedRPCError(e);
        }
    }


    /**
     * Saves a ComponentVariableSettings with a unique name.  The new name is
     * applied to the set and the new name is returned.
     */
    private String saveAsUniqueNameMS( ComponentVariableSettings vars,
                                       HashSet existingNames )
        throws PersistenceManagerException, RPCException
    {
        String    origName  = vars.getName();
        String    name      = origName;
        int       j         = 2;

        // The suffix always goes on the original name. If "cfg" and "cfg(2)" are taken, the result
        // is "cfg(3)".
        while(existingNames.contains(name))
        {
            name = origName + "(" + j + ")";

            j++;
        }

        // The unique name is set before saving, so the stored record and the returned name agree.
        vars.setName(name);
        vars.saveMS();

        return name;
    }


    public void addComponentRefsMS(NameRefSet set)
        throws PersistenceManagerException
    {
        ( getComponent() ).addComponentRefsMS( set );
    }

    private ComponentVariableSettings[] translateCompVarSettings(Hashtable inHash)
        throws PersistenceManagerException, RPCException
    {
        // A null hash is rejected with the same exception as a malformed one.
        if( inHash == null )
        {
            throw
                ComponentDBException.invalidHashForVarSetImport();
        }
        
        ComponentVariableSettings[] newVarSets =
            new ComponentVariableSettings[inHash.size()];
            
        // Outer keys are set names. Values must be Hashtables of variable name to value, and keys
        // and values are cast to String. The array order follows Hashtable iteration and is not
        // fixed.
        Iterator outerEntries = inHash.entrySet().iterator();
        
        int i=0;
        while(outerEntries.hasNext())
        {
            Map.Entry outerEntry = (Map.Entry)outerEntries.next();
            
            Object inVarSetHash = outerEntry.getValue();
            
            if(!(inVarSetHash instanceof Hashtable))
            {
                throw
                    ComponentDBException.invalidHashForVarSetImport();
            }
        
            ComponentVariableSettings newVarSet =
                new ComponentVariableSettings(getID());
            newVarSet.setName((String)outerEntry.getKey());
            
            Iterator hEntries = ((Hashtable)inVarSetHash).entrySet().iterator();
            
            while(hEntries.hasNext())
            {
                Map.Entry innerEntry = (Map.Entry)hEntries.next();
                newVarSet.setOverrideVarValue((String)innerEntry.getKey(),
                                              (String)innerEntry.getValue());
            
            }
            
            newVarSets[i] = newVarSet;
            i++;
        }
        
        return newVarSets;
    }
}

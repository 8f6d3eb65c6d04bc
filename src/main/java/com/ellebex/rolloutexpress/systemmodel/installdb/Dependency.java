package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentReferrer;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledTarget;

/**
 * Represents the relationship between installed components.
 */
public class Dependency implements RPCSerializable, 
                                   StandardObject,
																	 UsingObject,
                                   ComponentReferrer
{

  /**
   * Constructs a Dependency for the given dependent Caller, with given name,
   * which is dependant in the given targeter.
   *
   * @exception InstallDBException - any persistance or parsing errors.
   */
  Dependency(String inName, Caller caller, 
             InstalledComponentTargeter inDependencyTargeter,
             TargetedConfigContext ctx, 
						 InstallDBContext installDBContext)
    throws InstallDBException
  {
    // this() starts from a fresh impl already marked as a copy, so the setters below write into it
    // without cloning.
    this();

    getMutableImpl().setName(inName);
    
    // The dependant side comes from the caller: its installed component's ID and the extends-type
    // name of its declared component.
    getMutableImpl().setDependantInstalledComponentID(caller.
                                               getInstalledComponent().getID());
    getMutableImpl().setDependantDeclaredComponentExtendsTypeName(caller.
                                      getDeclaredComponent().getExtendsTypeName());
    
    // The targeter is stored as given, so checkDependency can later resolve it again against
    // another host.
    getMutableImpl().setInstalledComponentTargeter(inDependencyTargeter);

    // If the targeter is bulk or cannot be resolved, this throws and no Dependency is built.
    InstalledTarget theTarget = 
      resolveDependency(inDependencyTargeter, ctx, caller, installDBContext);
    
    getMutableImpl().setDependeeInstalledComponentID(theTarget.
                                              getInstalledComponent().getID());

    // The dependee's declared component is taken from the target's caller for a null member.
    Component dependeeDeclaredComp = theTarget.getCallerForMember(null).
                                                   getDeclaredComponent();
    
    getMutableImpl().setDependeeDeclaredComponentExtendsTypeName(dependeeDeclaredComp.getExtendsTypeName());
    
  }
											
	/**
	 * Given a targeter and ctx, attempts to resolve the targeter to a 
	 * single InstalledTarget.
	 *
	 * @exception InstallDBException 
	 */
	public static InstalledTarget resolveDependency(
		                               InstalledComponentTargeter targeter, 
                                   TargetedConfigContext ctx,
                                   Caller caller, 
																	 InstallDBContext installDBContext)
		throws InstallDBException
	{
    InstalledTarget theTarget = null;

    // Dependencies may not use bulk targeters.
    if (targeter.isBulkTargeter())
    {
      throw InstallDBException.dependencyCannotUseBulkTargeter(targeter);
    }
    
		try
    {
    	theTarget = 
        targeter.getInstalledTarget(ctx, caller, installDBContext);
    }
    catch (EllebexException e)
		{
			// Any EllebexException from the lookup is rethrown as a DependencyViolationException
			// that names the targeter and keeps the cause.
			throw DependencyViolationException.unableToResolveDependencyTarget(targeter, e);
		}

    return theTarget;
  }

  /**
   * Checks whether the dependency is currently valid by resolving
   * the targeter to the expected value.
   */
  public void checkDependency(Host targetHost, InstalledComponent expectedTarget,
                              InstallDBContext installDBContext)
    throws InstallDBException
  {
    Caller caller=null;
    TargetedConfigContext ctx = null;
    try
    {
      // The dependant's Caller is rebuilt from the stored ID and the stored declared extends-type
      // name, the same way it was built at creation.
      InstalledComponent ic = installDBContext.getInstalledComponent(this.getDependantInstalledComponentID());
      Component actual = ic.getComponentID().getByIDQuery().select();
      Component declared = actual.getAncestorByExtendsTypeName(this.getDependantDeclaredComponentExtendsTypeName());

      caller = new Caller(ic, actual, declared);
      // Every host reference in the targeter resolves to targetHost during this check.
      ctx = new DependencyCheckTargetedConfigContext(targetHost);
    }
    catch(PersistenceManagerException pme)
    {
      // Failures while loading the dependant are reported as dependency violations rather than as
      // persistence or RPC errors.
      throw new DependencyViolationException(pme);
    }
    catch(RPCException rpce)
    {
      throw new DependencyViolationException(rpce);
    }
    
    InstalledTarget target = resolveDependency(this.getImpl().getInstalledComponentTargeter(),
                            ctx, caller, installDBContext);
    // On a mismatch the violation carries the expected ID first and the resolved ID second.
    if( target.getInstalledComponent() != expectedTarget )
    {
      throw DependencyViolationException.resolvedDependencyDoesNotMatchExpectedValue(expectedTarget.getID(), 
                                      target.getInstalledComponent().getID());
    }
  }

  // Creates an empty instance backed by a fresh impl.
  private Dependency()
  {
    super();
    setImpl(DependencyImpl.create());
    
    // A fresh impl belongs to this instance alone, so it counts as a copy and getMutableImpl will
    // not clone it.
    mImplIsCopy = true;
  }

	void setImpl(DependencyImpl impl)
	{
		mImpl = impl;
	}
  
	public ObjectID getObjectID()
  {
    return getImpl().getObjectID();
  }


  //************************************************************
  // These entry points may be called by user-facing code in the system
  // model public API.  They may only be called on instances of
  // immutable Dependency bean classes.
  //************************************************************
	
  /**
   * Only construct instances corresponding to existing database
   * objects by calling this constructor.
   */
  Dependency(DependencyImpl impl)
  {
    super();
		mImpl = impl;
		// The impl may be shared with the loaded database object, so the first mutation must clone
		// it instead of changing it in place.
		mImplIsCopy = false;
  }
	
  /**
   * Accesor to be called ONLY by accessor methods of this class.  If
   * this is called from any other method of this class, consider
   * refactoring or converting to copy on demand if necessary.
   */
	DependencyImpl getImpl()
	{
    return mImpl;
  }
  
  /**
   * Get an impl instance for mutation, if necessary by cloning.  No
   * accessor methods should call this EVER it would cause a collection
   * viewer to be modifiable.
   *
   * @return a copy of <code>me</code> if necessary, otherwise get
   * the instance. */
  DependencyImpl getMutableImpl()
  {
    // Copy-on-write: a shared impl is cloned once, on first mutation, and later calls reuse that
    // clone.
    if(!mImplIsCopy)
    {
      setImpl( (DependencyImpl) this.getImpl().clone());
    }
    mImplIsCopy = true;
    return getImpl();
  }
  
  public DependencyID getID()
  {
    // The cast assumes the impl's ObjectID was made as a DependencyID.
    return (DependencyID)getObjectID();
  }
  
  public String getName()
  {
    return getImpl().getName();
  }
  
  public InstalledComponentID getDependantInstalledComponentID()
  {
    return getImpl().getDependantInstalledComponentID();
  }
  
  public String getDependantDeclaredComponentExtendsTypeName()
  {
    return getImpl().getDependantDeclaredComponentExtendsTypeName();
  }
  
  public InstalledComponentID getDependeeInstalledComponentID()
  {
    return getImpl().getDependeeInstalledComponentID();
  }
  
  public String getDependeeDeclaredComponentExtendsTypeName()
  {
    return getImpl().getDependeeDeclaredComponentExtendsTypeName();
  }

  public InstalledComponentTargeter getInstalledComponentTargeter()
  {
    return getImpl().getInstalledComponentTargeter();
  }
  
  void save()
    throws PersistenceManagerException, RPCException
  {
    // Saving a view over a shared impl clones it first, so the clone is what gets saved.
    getMutableImpl().save();
  }
		
	public Object clone()
	{
		// Cloning a copy gives each instance its own impl. A shared impl stays shared, and each
		// side clones it on its first mutation.
		if (mImplIsCopy)
		{
			return new Dependency((DependencyImpl)getImpl().clone());
		}
		else
		{
			return new Dependency(getImpl());
		}
	}

	/* Implementation of StandardObject interface */
	public String getDescription()
	{
		return "";
	}
	
	public Visibility getVisibility()
	{
		return Visibility.VISIBLE;
	}

  /* Implementation of Component Referrer Interface. */
  public void addComponentRefsMS(NameRefSet set)
    throws PersistenceManagerException
  {
    // This only reads the impl, so getImpl is enough and no clone is made.
    getImpl().addComponentRefsMS(set);
  }

  //******************************
  // Private members
  //******************************
	
	/**
	 * Whether second copy of the impl's data is present
	 */
	private boolean mImplIsCopy = true;
  
	/**
	 * The impl instance that holds the data
	 */
	private DependencyImpl mImpl;
}

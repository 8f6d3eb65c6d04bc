/*
 * Holds the stored data of one dependency: the dependant's installed-component ID, the extends
 * type name of its declared component, the dependee's ID and type name, a name, and the targeter
 * used to find the dependee. Dependency wraps an instance and clones it before its first change.
 * save validates and then calls saveRPC. The persistence hook saveMS writes the bean under a
 * read-lock transaction and rebuilds its rows in the dependency-to-component name-ref table. When
 * a referenced component is renamed, renameComponent rewrites the targeter on a clone and stores
 * that clone without rebuilding the name refs.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefAdder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentNameRefUpdater;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentObserver;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ComponentTargeterFactory;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstalledComponentTargeter;

/**
 * The internal implementation of the {@link Dependency Dependency} class.
 */
class DependencyImpl extends PersistentBean implements Cloneable, ComponentObserver
{


  //************************************************************
  // Methods intended for use by Dependency, or other classes within
  // the installdb package.
  //************************************************************
	
  static DependencyImpl create()
  {
    return new DependencyImpl();
  }

  DependencyID getID()
  {
    return (DependencyID)super.getObjectID();
  }

  String getDependantDeclaredComponentExtendsTypeName()
  {
    return mDependantDeclaredComponentExtendsTypeName;
  }
  
  void setDependantDeclaredComponentExtendsTypeName(String dependantDeclaredComponentExtendsTypeName)
  {
    mDependantDeclaredComponentExtendsTypeName = dependantDeclaredComponentExtendsTypeName;
  }

  InstalledComponentID getDependeeInstalledComponentID()
  {
    return mDependeeInstalledComponentID;
  }
  
  /**
   * Null is rejected here, as in the dependant ID, targeter and name setters; the two type-name
   * setters accept null.
   */
  void setDependeeInstalledComponentID(InstalledComponentID dependeeInstalledComponentID)
  {
    if(dependeeInstalledComponentID == null)
    {
      throw new NullPointerException();
    }
    
    mDependeeInstalledComponentID = dependeeInstalledComponentID;
  }

  String getDependeeDeclaredComponentExtendsTypeName()
  {
    return mDependeeDeclaredComponentExtendsTypeName;
  }

  void setDependeeDeclaredComponentExtendsTypeName(String dependeeDeclaredComponentExtendsTypeName)
  {
    mDependeeDeclaredComponentExtendsTypeName = dependeeDeclaredComponentExtendsTypeName;
  }

	// used by persistence layer only
	private String getInstalledComponentTargeterAsString()
	{
		// The persistence layer stores the targeter as this text rather than as an object.
		return mInstalledComponentTargeter.writeToString();
	}

	// used by persistence layer only
	private void setInstalledComponentTargeterAsString(String inTargeterString) 
		throws SystemModelParseException
	{
		// Parses stored text back into a targeter; text that cannot be parsed surfaces as
		// SystemModelParseException.
		mInstalledComponentTargeter = 
			ComponentTargeterFactory.getInstalledTargeter(inTargeterString);
	}

	InstalledComponentTargeter getInstalledComponentTargeter()
	{
		return mInstalledComponentTargeter;
	}
	
	
	void setInstalledComponentTargeter(InstalledComponentTargeter installedComponentTargeter)
	{
    if(installedComponentTargeter == null)
    {
      throw new NullPointerException();
    }

    mInstalledComponentTargeter = installedComponentTargeter;
	}

  String getName()
  {
    return mName;
  }
  
  void setName(String name)
  {
    if(name == null)
    {
      throw new NullPointerException();
    }
    mName = name;
  }

  InstalledComponentID getDependantInstalledComponentID()
  {
    return mDependantInstalledComponentID;
  }

  void setDependantInstalledComponentID(InstalledComponentID dependantInstalledComponentID)
  {
    if(dependantInstalledComponentID == null)
    {
      throw new NullPointerException();
    }
    
    mDependantInstalledComponentID = dependantInstalledComponentID;
  }

	Dependency getCompleteViewMS()
	{
		// Wraps this impl without copying it, so the returned Dependency treats it as shared and
		// clones it on its first mutation.
		return new Dependency(this);
	}
	
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException canNotHappen)
    {
      // The class implements Cloneable, so this catch is not expected to run; InternalError marks
      // that path.
      throw new InternalError();
    }
  }

  void save()
    throws PersistenceManagerException, RPCException
  {
    // validate does nothing, so save goes straight on to saveRPC with a null argument.
    validate();
    saveRPC(null);
  }

	///////////////////////////////////////////////////////////
	// PERSISTENT BEAN Abstract Method implementations
	///////////////////////////////////////////////////////////
	
	protected void saveMS( final PersistContext context)
	  throws PersistenceManagerException
	{
		// The lock description gives the installdb.SAVING_DEPENDENCY message key and this
		// dependency's name.
		transactMS(
			new AcquireReadLockTransaction()
			{
				public Object execute()
			    throws PersistenceManagerException
			  {
					executeSaveMS(context);
					return null;
				}
				public ROXMessage getLockDescription()
				{
					return new ROXMessage("installdb.SAVING_DEPENDENCY",
						getName());
				}
			});
	}

  private void executeSaveMS( final PersistContext context)
    throws PersistenceManagerException
  {
		super.saveMS(context);

    // Resave all of the component reference names so they're in sync
    // with this dependency.
    DependencyToComponentNameRefTable dept =
      DependencyToComponentNameRefTable.DEFAULT;
    // Delete-then-add rebuilds this dependency's name-ref rows from scratch, so a reference
    // dropped from the targeter since the last save does not linger: a targeter that named
    // components A and B and now names only A is left with rows for A only.
    dept.removeByParentID(getID());

    NameRefSet set = new NameRefSet();
    this.addComponentRefsMS(set);
    dept.addReferences(getID(), set);
  }
  
  /** Simple save, skipping update of component refs.  Used by
   * rename logic to avoid recursive calls to field updater. */
  private void saveOnlyMS()
    throws PersistenceManagerException
  {
		// Passes a null context to the base saveMS and skips both the transaction and the name-ref
		// rebuild that this class's saveMS performs.
		super.saveMS(null);
  }
  
  private void validate()
  {
    // do nothing
  }

  
  //************************************************************
  // ComponentNameUpdater handling.
  //************************************************************

  /* Adds the component references of this dependency's targeter to set. */
  void addComponentRefsMS(NameRefSet set)
    throws PersistenceManagerException
  {
    // The adder needs the dependant's Caller, so this reads the dependant's installed component
    // and component from the store; any exception raised while visiting the targeter is converted
    // by mapException and thrown.
    ComponentNameRefAdder adder =
      new ComponentNameRefAdder(set, this.getCallerMS());
    try
    {
      adder.visit(this.getInstalledComponentTargeter());
    }
    catch(Exception e)
    {
      throw adder.mapException(e);
    }
  }
  
  DependencyImpl updateComponentRefsMS(SummaryComponent sc,
                                String newName, SummaryFolder newPath)
    throws PersistenceManagerException
  {
    ComponentNameRefUpdater updater =
      new ComponentNameRefUpdater(sc, this.getCallerMS(), newName, newPath);

    // Works on a clone so this impl is left unchanged; the caller must save the returned copy, as
    // renameComponent does.
    DependencyImpl result = (DependencyImpl)this.clone();

    try
    {
      result.setInstalledComponentTargeter(
        updater.transform(this.getInstalledComponentTargeter()));
    }
    catch(Exception e)
    {
      throw updater.mapException(e);
    }

    return result;
  }

  public void renameComponent(SummaryComponent sc, String name,
                              SummaryFolder path) 
    throws PersistenceManagerException, RPCException
  {
    // The rewritten copy is stored with saveOnlyMS, so the name-ref table is not rebuilt on a
    // rename.
    DependencyImpl modifiedSelf = this.updateComponentRefsMS(sc, name, path);
    modifiedSelf.saveOnlyMS();
  }

  /**
   * Helper method that uses getDependant attributes to return
   * information necessary to construct a full Caller object.
   */
  private Caller getCallerMS()
    throws PersistenceManagerException
  {
    try
    {
      // Rebuilds the Caller from stored data: the dependant installed component, its actual
      // component, and that component's ancestor whose extends type name was recorded for the
      // dependant's declared component.
      InstalledComponent ic = this.
        getDependantInstalledComponentID().getByIDQuery().select();
      Component actual = ic.
        getComponentID().getByIDQuery().select();
      Component declared =
        actual.getAncestorByExtendsTypeName(
          this.getDependantDeclaredComponentExtendsTypeName());
      return new Caller(ic, actual, declared);
    }
    catch(RPCException e)
    {
      // RPC failures are wrapped so that callers of these MS methods handle only
      // PersistenceManagerException.
      throw new PersistenceManagerException(e);
    }
  }
  
  //************************************************************
  // Private methods
  //************************************************************
	private DependencyImpl()
	  {
		super();
	}

  //************************************************************
  // Private members
  //************************************************************
	
  private InstalledComponentID mDependantInstalledComponentID;
  private String mDependantDeclaredComponentExtendsTypeName;
  /**
   * The dependee ID and type name are set by Dependency's constructor from the target that its
   * targeter resolved to.
   */
  private InstalledComponentID mDependeeInstalledComponentID;
  private String mDependeeDeclaredComponentExtendsTypeName;
	/**
	 * The targeter that locates the dependee; it is persisted as text through the AsString
	 * accessors.
	 */
	private InstalledComponentTargeter mInstalledComponentTargeter;
  private String mName;
}

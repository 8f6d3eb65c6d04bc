/*
 * Carries a renamed component, its new name and new folder, and the caller through a
 * component-database transformation so that component references can be rewritten. The constructor
 * builds plan-database and token transformers on the shared ObjectTransformerImpl, and transform
 * hands each ComponentRef to its own updateComponentRefsMS, passing this object so the ref can
 * read the accessors.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.TokenTransformer;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.ObjectTransformerImpl;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBTransformer;

/**
 * <p>Transformer helper class to change component references that need to
 * have their name updated.</p>
 *
 */
public class ComponentNameRefUpdater
  extends CompDBTransformer
{

  private SummaryComponent mComponent;

  private Caller mCaller;

  private String mNewName;

  private SummaryFolder mNewPath;


  // Construction

  public ComponentNameRefUpdater(SummaryComponent component, Caller caller,
                                 String newName, SummaryFolder newPath)
  {
    super( new ObjectTransformerImpl() );

    setComponent(component);
    setCaller(caller);
    setNewName(newName);
    setNewPath(newPath);

    // Both helpers are constructed on the transformer returned by getTransformer; no reference to
    // them is kept here.
    ObjectTransformerImpl ti = getTransformer();
    new PlanDBTransformer(ti);
    new TokenTransformer(ti);
  }
  
  // CompDB transformer overrides

  public ComponentRef transform(ComponentRef ref) 
    throws Exception
  { 
    // May return a different ref than the one passed in.
    return ref.updateComponentRefsMS(this);
  }


  // Accessors

  public SummaryComponent getComponent()
  {
    return mComponent;
  }

  private void setComponent(SummaryComponent component)
  {
    mComponent = component;
  }

  public Caller getCaller()
  {
    return mCaller;
  }

  private void setCaller(Caller caller)
  {
    mCaller = caller;
  }

  public String getNewName()
  {
    return mNewName;
  }

  private void setNewName(String newName)
  {
    mNewName = newName;
  }

  public SummaryFolder getNewPath()
  {
    return mNewPath;
  }

  private void setNewPath(SummaryFolder newPath)
  {
    mNewPath = newPath;
  }

  /**
   * A PersistenceManagerException is returned unchanged; any other exception is wrapped in a
   * RuntimeException and thrown, so nothing is returned for it.
   */
  public PersistenceManagerException mapException(Exception e)
  {
    if( e instanceof PersistenceManagerException )
      return (PersistenceManagerException)e;
    throw new RuntimeException(e);
  }
}

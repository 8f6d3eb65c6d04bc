package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.TokenVisitor;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.systemmodel.ObjectVisitorImpl;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBVisitor;

/**
 * <p>Visitor helper class to add name refs for a Component declaration.
 * </p>
 *
 */
public class ComponentNameRefAdder
  extends CompDBVisitor
{
  // Instance variables

  /** The associated name reference index */
  NameRefSet mNameRefSet;

  private Caller mCaller;


  // Construction

  public ComponentNameRefAdder(NameRefSet nameRefSet, Caller caller)
  {
    // Name refs are added to nameRefSet on behalf of caller.
    super(new ObjectVisitorImpl());

    setNameRefSet(nameRefSet);
    setCaller(caller);

    // Add some vistors to help us along. The plandb one adds name refs
    // for step, param, property, and variable names. The TokenVisitor adds
    // property refs found in a literal value.
    new PlanDBVisitor(getVisitor()); 
    // These visitor objects are not kept, so constructing them against getVisitor() is what
    // attaches them.
    new TokenVisitor(getVisitor());  
  }


  // CompDB visitor overrides

  public void visit(ComponentRef compRef) 
    throws Exception
  {
    // Component references record their own name refs into this adder.
    compRef.addComponentRefsMS(this);
  }


  // Accessors

  public NameRefSet getNameRefSet()
  {
    return mNameRefSet;
  }

  private void setNameRefSet(NameRefSet nameRefSet)
  {
    mNameRefSet = nameRefSet;
  }

  public Caller getCaller()
  {
    return mCaller;
  }

  private void setCaller(Caller caller)
  {
    mCaller = caller;
  }

  /**
   * Only PersistenceManagerException is returned. Any other exception is thrown wrapped in
   * RuntimeException, so this never returns for it.
   */
  public PersistenceManagerException mapException(Exception e)
  {
    if( e instanceof PersistenceManagerException )
      return (PersistenceManagerException)e;
    throw new RuntimeException(e);
  }
}

package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentMember;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

/**
 * <code>RepoTarget</code> represents a Target (Component, Plan or Group) that has
 * been retreived by a ComponentTargeter, and represents a specific
 * instance that this targeter is aiming to act upon.  Its properties are used
 * to determine which CallSpec to use, and which Caller is calling it. 
 */
public class RepoTarget 
{
	/**
	 * The actual (runtime) component.
	 */
  private Component mActualComponent; 

  /**
   * The declared component.  If none is given on construction,
   * the actual component is used.
   */
  private Component mDeclaredComponent; 
	
	/**
	 * ComponentTargeter used to retreive this target
	 */
	private ComponentTargeterBase mTargeter;
	
	/**
	 * Member of an internal component that listed this as a Target.
	 * This property should be null when this componentTargeter is associated with a non-internal target.
	 */
	private ComponentRefDecl mTargetingCompRef;
	
	/**
	 * Host that this target is associated with.
	 */
  private Host mHost; 
	
	/**
	 * Passed to the targeter whenever the call spec is computed; it is not exposed outside this
	 * class.
	 */
	private Caller mCaller;
	
	//
	// CONSTRUCTOR
	//
	
	/**
	 * Creates and verifies a RepoTarget.  
	 * Assumes the actual and declared component refs are the same.
	 */
	RepoTarget( Component actual,
              Host host,
	            Caller caller, ComponentTargeterBase targeter) throws PlanDBException
	{
    // The actual component also serves as the declared one.
    this( actual, actual, host, caller, targeter );
  }
  
  RepoTarget( Component actual,
              Component declared,
              Host host,
	            Caller caller, ComponentTargeterBase targeter) throws PlanDBException
	{		
		// No targeting reference is given, so getTargetingCompRef returns null.
		this( actual, declared, host, caller, null, targeter );
	}
  

	/**
	 * Base Constructor.  Creates and verifies a RepoTarget.  
	 */
	RepoTarget( Component actual, 
              Component declared, 
              Host host, 
              Caller caller,
              ComponentRefDecl targetingRef,
              ComponentTargeterBase targeter) throws PlanDBException
	{
    // An abstract actual component is rejected before any field is set. The actual component must
    // be non-null, since it is dereferenced here.
    if (Modifier.ABSTRACT.equals(actual.getModifier()))
    {
      throw PlanDBException.targetedCompAbstract(targeter);
    }

    setActualComponent(actual);
    // A null declared component falls back to the actual one, so getDeclaredComponent is non-null
    // after construction.
    if (declared == null)
    {
      declared = actual;
    }
    setDeclaredComponent(declared);
		setHost(host);
		setCaller(caller);
		setTargetingCompRef(targetingRef);
		// All fields must be set before the accessibility check below, because getCallSpec reads
		// the targeter, the caller and the declared component.
		setTargeter(targeter);
    
    // Verify that the call spec of this target is accessible on the actual component.
    if ( !actual.isAccessible( this.getCallSpec() ) ) 
    {
      // Because of this check, every RepoTarget that gets constructed has a call spec accessible
      // on its actual component.
      throw PlanDBException.targetedCompNotAccessible(targeter);
    }
    
	}
 
  //
	//  RepoTarget METHODS
	//
	
	/**
	 * Get the component currently associated with the ComponentTarget.
   *
	 * @return The repository component associated with this ComponentTarget.
	 */
	public Component getActualComponent()
	{
		return mActualComponent; 
	}
  
  /**
   * Set the runtime component as returned by {@link #getActualComponent}.
   */
  private void setActualComponent(Component comp)
  {
    mActualComponent = comp;
  } 
	
  /**
   * Get the declaring component associated with the ComponentTarget.
   *
	 * @return The repository component associated with this ComponentTarget.
   * @see #getActualComponent
	 */
	private Component getDeclaredComponent()
	{
    return mDeclaredComponent;
	}
  
  /**
   * Set the declaring component associated with this RepoTarget.
   */
  private void setDeclaredComponent(Component comp)
  {
    mDeclaredComponent = comp;
  }
	
	/**
	 * Returns the <code>ComponentTargeter</code> that was used to resolve this target.
	 * @return <code>ComponentTargeter</code> that was used to resolve this target.
	 */
	private ComponentTargeterBase getTargeter()
	{
		return mTargeter;
	}
	
	private void setTargeter( ComponentTargeterBase targeter )
	{
		mTargeter = targeter;
	}
	
	/**
	 * Returns the ComponentRefDecl associated with an internal component that
	 * targeted the component associated with this RepoTarget, or <code>null</code>
	 * if this is not an internal target. 
	 * @return The ComponentRefDecl for this Internal Target
	 */
	public ComponentRefDecl getTargetingCompRef()
	{
		return mTargetingCompRef;
	}
	
	private void setTargetingCompRef( ComponentRefDecl targetingCompRef )
	{
		mTargetingCompRef = targetingCompRef;
	}
	 
	/**
	 * Get the host associated with this target; may be <code>null</code>.
	 * @return Host element associated with this target, or <code>null</code>.
	 */
  public Host getHost()
	{
		return mHost;
	}
  
  private void setHost(Host host)
  {
    mHost = host;
  }
  
	/**
	 * Get the CallSpec to be used with this target. 
	 * @return CallSpec for this target.
	 */
	public CallSpec getCallSpec()
	{ 
		// Recomputed on every call, from the declared component rather than the actual one.
		return getTargeter().getCallSpec( getCaller(), getDeclaredComponent() );  
	}
	
  private Caller getCaller()
  { 
    return mCaller; 
  }
  
	private void setCaller( Caller caller )
	{
		mCaller = caller;
	}
	
  
  /**
   * Return a suitable caller to use for calling the target as an
   * {@link InstalledComponent}.
   * 
   * @param callerMemberOrNull The caller member; may be null.
   * @param callee The callee; its component ID must match that of
   * {@link #getActualComponent}.
   */
  public Caller getCallerForMember(ComponentMember callerMemberOrNull,
    InstalledComponent callee)
  {
    // The callee must be the actual component; any other component ID throws
    // IllegalArgumentException.
    if (!callee.getComponentID().equals(getActualComponent().getID()))
    {
      throw new IllegalArgumentException("not matching");
    }
    
    Component declaredComp = null;
    // With a caller member, its declaring component is used. Otherwise the declared component's
    // ancestor matching the call spec's callee type is used.
    if (callerMemberOrNull != null)
    {
      declaredComp = callerMemberOrNull.getDeclaringComponent();
    }
    else
    {
      ComponentID declaredCompID = getCallSpec().getCalleeType();
      declaredComp = getDeclaredComponent().getAncestorByID(declaredCompID);
    }
    return new com.ellebex.rolloutexpress.systemmodel.plandb.Caller(callee, getActualComponent(), declaredComp);
  }
}

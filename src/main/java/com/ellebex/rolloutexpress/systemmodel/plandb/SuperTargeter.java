package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;

import org.w3c.dom.Element;

/**
 * A targeter that invokes a super call for an installation.
 */
public class SuperTargeter
     extends ComponentTargeterBase
  implements InstalledComponentTargeter,
             RepoComponentTargeter
{   
  /**
   * The name of the XML element for this type.
   */
  public static final String ELEMENT_NAME = "superComponent";
  
  
  public SuperTargeter() {
  }
  
  /**
   * The element's content is ignored. This targeter keeps no state.
   */
  SuperTargeter(Element element) {
    
  }
  
  /**
   * Returns a friendly string explaining the target.
   */
  public String toString() {
    return lookupDesc("pdb.targeter.SUPER");
  }



  /**
   * {@inheritDoc}
   */
  public boolean isInternalTarget() {
    // Always reports an internal target.
    return true;
  }

  /**
   * Returns the same target as {@link #getInstalledTarget}.
   */
  public RepoTarget getRepoTarget(TargetedConfigContext ctx, Caller caller,
                              InstallDBContext idbCtx)
    throws PersistenceManagerException, RPCException
  {
    // Repository and installed targets are the same for a super call.
    return getInstalledTarget(ctx, caller, idbCtx);
  }


  /**
   * Builds a target on the context's target host for the caller's
   * declared component.
   */
  public InstalledTarget getInstalledTarget(TargetedConfigContext ctx, Caller caller,
                              InstallDBContext idbCtx)
    throws PersistenceManagerException, RPCException
  {
    // The caller's installed component is only kept when the declared
    // component is derived; otherwise the target has no installed component.
    InstalledComponent instComp = caller.getInstalledComponent();
    Component declaredComp = caller.getDeclaredComponent();
    if (!declaredComp.isDerivedComponent()) instComp = null;
    // The host comes from the config context, not from the caller.
    return new InstalledTarget(instComp,
                               declaredComp,
                               ctx.getTargetHost(),
                               caller,
                               this);
  }


  /**
   * Validates the target by ensuring the component is a derived component.
   */
  public void validate( Caller container )
    throws PlanDBException
  {
    Component comp = container.getDeclaredComponent();
    // A missing declared component is rejected the same way as a non-derived one.
    if ( (comp == null) || !comp.isDerivedComponent() )
      throw PlanDBException.superInNonDerivedComp();
  }



  protected String getElementName() {
    return ELEMENT_NAME;
  }



  public boolean equals( Object other ) {
    if ( other == this ) {
      return true;
    }
    if ( other == null ) {
      return false;
    }
    // Every SuperTargeter equals every other, since none holds any state.
    return (other instanceof SuperTargeter);
  }


 /**
   * {@inheritDoc}
   */
  CallSpec getCallSpec( Caller caller, Component declaredComp ) {
   // The call spec is the declared component's super call spec. The caller argument is not used.
   return declaredComp.getSuperCallSpec();
  }
}

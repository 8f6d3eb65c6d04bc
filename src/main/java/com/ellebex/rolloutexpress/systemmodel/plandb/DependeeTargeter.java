package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.installdb.Dependency;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * Resolve to an installed component on the host by looking up
 * in the install db the corresponding dependency which
 * the caller has created for the given dependee name.
 */
public class DependeeTargeter extends ComponentTargeterBase
                            implements InstalledComponentTargeter {

  // constants ----------------------------------------------------------------

  public static final String ELEMENT_NAME = "dependee";

  private static final String NAME_ATTR = "name";

  // data ---------------------------------------------------------------------

  // the dependee name from the call request
  private String mDependeeName;

  // methods ------------------------------------------------------------------

  public DependeeTargeter( String dependeeName ) {
    setDependeeName( dependeeName );
  }

  /*package*/ DependeeTargeter( Element element ) {
    // A missing name attribute makes the setter throw NullPointerException.
    setDependeeName( XMLUtil.getAttribute( element, NAME_ATTR ) );
  }

  private DependeeTargeter() {}

  public String toString() {
    return lookupDesc( "pdb.targeter.DEPENDEE",
                       getDependeeName() );
  }

  public String getDependeeName() {
    return mDependeeName;
  }

  private void setDependeeName( String name ) {
    if ( name == null )
      throw new NullPointerException();

    mDependeeName = name;
  }

  /**
   * Finds the dependency that the caller's installed component created under this dependee name,
   * and targets that dependency's dependee.
   */
  public InstalledTarget getInstalledTarget( TargetedConfigContext ctx,
                                             Caller caller,
                                             InstallDBContext installDBCtx )
    throws PersistenceManagerException, RPCException {

    // the called dependee name
    String name = getDependeeName();

    // ids
    InstalledComponentID callerInstCompID = caller.getInstalledComponent().getID();

    // look up a dependency created by this caller
    Dependency[] deps = installDBCtx.queryDependenciesCreatedBy(
                                 callerInstCompID, name );

    // Both stay null when no such dependency exists, and the target is then built with null
    // installed and declared components.
    InstalledComponent instComp = null;
    Component declared = null;

    // When several dependencies match, only the first is used.
    if ( deps.length > 0 ) {

      // use the first dependency found
      Dependency dep = deps[0];

      // get the dependee installed component
      instComp = installDBCtx.getInstalledComponent(
                              dep.getDependeeInstalledComponentID() );

      // get the declared component
      declared = instComp.getComponentID().getByIDQuery().select();

      // get the declared component at the given extends type
      String typeName = dep.getDependeeDeclaredComponentExtendsTypeName();
      // Narrows the declared component to its ancestor with the extends type recorded on the
      // dependency.
      declared = declared.getAncestorByExtendsTypeName( typeName );
    }

    // return a target with the dependee information
    return new InstalledTarget( instComp,
                                declared,
                                getHost( instComp, ctx ),
                                caller,
                                this );
  }

  protected String getElementName() {
    return ELEMENT_NAME;
  }

  protected void populateXML( XML outXML ) {
    XMLUtil.addAttributeIfNotNull( outXML, NAME_ATTR,
                                   getDependeeName() );
  }

  public boolean equals( Object other ) {
    if ( other == this )
      return true;

    if ( other == null )
      return false;

    if ( ! ( other instanceof DependeeTargeter ) )
      return false;

    DependeeTargeter targeter = (DependeeTargeter) other;
    // Only the dependee name takes part in equality; it is never null once set.
    return ObjectUtil.equals( getDependeeName(), targeter.getDependeeName() );
  }

}

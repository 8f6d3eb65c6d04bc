/*
 * Describes a repository component by path, name and version, plus an optional host name, and
 * turns it into a RepoTarget. getRepoTarget first resolves the ref against the caller's declared
 * path, selects the single matching component, and passes it to the override variant, which takes
 * whatever component it is given and pairs it with the host resolved through the context. The
 * element constructor and populateXML read and write the same path, name, version and host
 * attributes. generate passes only the host through the generator, while the transformer accept
 * replaces both ref and host.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A targeter for a component in the repository.
 * The targeter works by specifying the properties
 * of a component, and letting the system resolve
 * the component by looking for a component that
 * satisfies it.
 */
public class DefaultRepoTargeter extends ComponentTargeterBase
                        implements OverrideRepoComponentTargeter {

  // constants ----------------------------------------------------------------

  public static final String ELEMENT_NAME = "component";

  private static final String PATH_ATTR = "path";
  private static final String NAME_ATTR = "name";
  private static final String VERSION_ATTR = "version";
  private static final String HOST_ATTR = "host";

  // state --------------------------------------------------------------------

  // the component reference
  private ComponentRef    mCompRef;

  // the named host
  private String          mHost;

  // methods ------------------------------------------------------------------

  public DefaultRepoTargeter( ComponentRef ref, String host ) {
    // A null ref throws NullPointerException; a null host is allowed and is later handed to
    // ctx.resolveHost as it is.
    setComponentRef( ref );
    setHost( host );
  }

  /*package*/ DefaultRepoTargeter( Element element ) {
    setComponentRef( parseComponentRef( element ) );
    setHost( XMLUtil.getAttribute( element, HOST_ATTR ) );
  }

  private ComponentRef parseComponentRef( Element elem ) {
    String path = XMLUtil.getAttribute( elem, PATH_ATTR );
    String name = XMLUtil.getAttribute( elem, NAME_ATTR );
    String version = XMLUtil.getAttribute( elem, VERSION_ATTR );
    // Only path, name and version are taken from the element, each passed to ComponentRef exactly
    // as XMLUtil.getAttribute returns it.
    return new ComponentRef( path, name, version );
  }

  private DefaultRepoTargeter() {}

  public String toString() {
    // No null check is needed on the ref because setComponentRef never stores null.
    return lookupDesc( "pdb.targeter.DEFAULT_REPO",
                       getComponentRef().getComponentFullName() );
  }

  public ComponentRef getComponentRef() {
    return mCompRef;
  }

  private void setComponentRef( ComponentRef compRef ) {
    if ( compRef == null )
      throw new NullPointerException();

    mCompRef = compRef;
  }

  public String getHost() {
    return mHost;
  }

  private void setHost( String host ) {
    mHost = host;
  }

  public ComponentRef getTargetComponentRef( Caller caller )
    throws PersistenceManagerException, RPCException {

    // resolvePath is given the caller's declared path, so which ref comes back depends on where
    // the caller was declared as well as on the stored ref.
    return getComponentRef().resolvePath(caller.getDeclaredPath());
  }

  public RepoTarget getRepoTarget( TargetedConfigContext ctx,
                                   Caller caller,
                                   InstallDBContext installDBContext )
    throws PersistenceManagerException, RPCException, ConfigGenException {

    ComponentRef ref = getTargetComponentRef(caller);
    // SingleComponentQuery selects the one component for the resolved ref, and the override
    // overload builds the target from it.
    Component comp = SingleComponentQuery.byRef(ref).select();
    return getRepoTarget( ctx, caller, installDBContext, comp);
  }

  public RepoTarget getRepoTarget( TargetedConfigContext ctx,
                                   Caller caller,
                                   InstallDBContext installDBContext,
                                   Component overrideComponent )
    throws PersistenceManagerException, RPCException, ConfigGenException {

    // The component is used as given, so this targeter's own ref plays no part in this overload;
    // only the host name is resolved, through the context.
    Host h = ctx.resolveHost( getHost() );
    return new RepoTarget( overrideComponent, h, caller, this );
  }

  protected String getElementName() {
    return ELEMENT_NAME;
  }

  protected void populateXML( XML outXML ) {
    ComponentRef compRef = getComponentRef();
    XMLUtil.addAttributeIfNotNull( outXML, PATH_ATTR,
                                   compRef.getPathString() );
    XMLUtil.addAttributeIfNotNull( outXML, NAME_ATTR,
                                   compRef.getComponentName() );
    XMLUtil.addAttributeIfNotNull( outXML, VERSION_ATTR,
                                   compRef.getComponentVersion() );
    // A null host adds no attribute, so it reads back as no host.
    XMLUtil.addAttributeIfNotNull( outXML, HOST_ATTR, getHost() );
  }

  public Object generate( ConfigGenerator generator )
    throws ConfigGenException {

    DefaultRepoTargeter copy = (DefaultRepoTargeter) clone();
    // The host is the only generated field; the cloned ref is left as it was, and this object is
    // not changed.
    copy.setHost( generator.generate( copy.getHost() ) );
    return copy;
  }

  public boolean equals( Object other ) {
    if ( other == this )
      return true;

    if ( other == null )
      return false;

    if ( ! ( other instanceof DefaultRepoTargeter ) )
      return false;

    DefaultRepoTargeter targeter = (DefaultRepoTargeter) other;
    // Host equality goes through ObjectUtil.equals because the host may be null; the ref is never
    // null and uses its own equals.
    return ObjectUtil.equals( getHost(), targeter.getHost() ) &&
           getComponentRef().equals( targeter.getComponentRef() );
  }

  /*package*/ void accept( PlanDBVisitor v )
    throws Exception {

    // Order is base class first, then the component ref, then the host as a token.
    super.accept( v );
    v.visit( getComponentRef() );
    v.visitToken( getHost() );
  }

  /*package*/ ComponentTargeterBase accept( PlanDBTransformer t )
    throws Exception {

    DefaultRepoTargeter result =
        (DefaultRepoTargeter) super.accept( t );
    // Both replacement values come from this object's fields and are set on the result returned by
    // super.accept.
    result.setComponentRef( t.transform( getComponentRef() ) );
    result.setHost( t.transformToken( getHost() ) );
    return result;
  }
}

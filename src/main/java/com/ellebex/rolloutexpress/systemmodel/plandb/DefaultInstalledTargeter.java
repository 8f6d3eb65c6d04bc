/*
 * Describes an installed component to look for on a host: a full InstalledComponentRef (path,
 * name, version with a comparison operator, onlyCompat flag, install path) plus an optional host
 * name. It can be built directly or from an installedComponent XML element, and populateXML writes
 * the same attributes back, leaving out versionOp when it holds the default so that parsing
 * restores it. getInstalledTarget hands the ref and host to the inherited resolution overload.
 * generate, accept(PlanDBVisitor) and accept(PlanDBTransformer) each walk the ref and the host
 * token; generate and the transformer variant set fields on the object from clone() or
 * super.accept rather than on this.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.TargetedConfigContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A targeter for an installed component.
 * The targeter works by specifying every property of the
 * installed component, and letting the system resolve
 * to the installed component on the host that satisfies
 * the description.
 */
public class DefaultInstalledTargeter extends ComponentTargeterBase implements
                                                InstalledComponentTargeter {

  // state --------------------------------------------------------------------

  public static final String ELEMENT_NAME  = "installedComponent";

  // attribute names
  private static final String NAME_ATTR    = "name";
  private static final String VERSION_ATTR = "version";
  private static final String VERSION_OP_ATTR  = "versionOp";
  private static final String PATH_ATTR    = "path";
  private static final String INSTALL_PATH_ATTR  = "installPath";
  private static final String HOST_ATTR    = "host";
  private static final String ONLY_COMPAT_ATTR = "onlyCompat";

  // default values
  private static final Comparator DEFAULT_COMPARATOR = Comparator.GREATER_THAN_EQUAL;
  /**
   * Used both as the parse default for a missing onlyCompat value and as the default handed to
   * XMLUtil.addAttribute when writing it.
   */
  private static final boolean DEFAULT_ONLY_COMPAT = false;

  // the installed component ref
  private InstalledComponentRef    mCompRef;

  // the named host
  private String                  mHost;

  // methods ------------------------------------------------------------------

  public DefaultInstalledTargeter( InstalledComponentRef compRef, String host ) {
    // The host may be null; a null compRef throws NullPointerException here, after the host has
    // already been set.
    setHost( host);
    setInstalledComponentRef( compRef );
  }

  /*package*/ DefaultInstalledTargeter( Element element ) {
    setInstalledComponentRef( parseInstalledComponentRef( element ) );
    setHost( XMLUtil.getAttribute( element, HOST_ATTR ) );
  }

  private InstalledComponentRef parseInstalledComponentRef( Element elem ) {
    String path = XMLUtil.getAttribute( elem, PATH_ATTR );
    String name = XMLUtil.getAttribute( elem, NAME_ATTR );
    String version = XMLUtil.getAttribute( elem, VERSION_ATTR );
    Comparator comp = (Comparator) XMLUtil.getEnumAttribute( elem,
                                                             VERSION_OP_ATTR,
                                                             Comparator.FACTORY );

    // A null from getEnumAttribute becomes GREATER_THAN_EQUAL; populateXML omits versionOp for
    // exactly that value, so a written and re-read targeter keeps its comparator.
    if ( comp == null )
      comp = DEFAULT_COMPARATOR;

    boolean onlyCompat = XMLUtil.getBooleanAttribute( elem, ONLY_COMPAT_ATTR,
                                                      DEFAULT_ONLY_COMPAT );

    String installPath = XMLUtil.getAttribute( elem, INSTALL_PATH_ATTR );
    // The last constructor argument is always false for refs parsed from an element.
    return new InstalledComponentRef( path, name, version, comp, onlyCompat,
                                      installPath, false );
  }

  private DefaultInstalledTargeter() {}

  public String toString() {
    // The description is a message looked up by key pdb.targeter.DEFAULT_INSTALLED, filled with
    // the component's full name.
    return lookupDesc( "pdb.targeter.DEFAULT_INSTALLED",
                       getInstalledComponentRef().getComponentFullName() );
  }

  public InstalledComponentRef getInstalledComponentRef() {
    return mCompRef;
  }

  private void setInstalledComponentRef( InstalledComponentRef compRef ) {
    // Rejecting null keeps getInstalledComponentRef non-null, which toString, populateXML, equals
    // and both accept methods rely on without checking.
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

  /**
   * Construct an installed target object from the installed
   * component ref and the named host.
   *
   * @param ctx the targeted generator context
   * @param caller the calling step
   * @param installDBContext the install db context
   * @return the installed target results
   */
  public InstalledTarget getInstalledTarget( TargetedConfigContext ctx,
                                             Caller caller,
                                             InstallDBContext installDBContext )
    throws PersistenceManagerException, RPCException, ConfigGenException {

    // The actual lookup is done by the inherited overload, given this targeter's ref and host; the
    // host may be null.
    return getInstalledTarget( getInstalledComponentRef(),
                               getHost(),
                               ctx,
                               caller,
                               installDBContext );
  }



  protected String getElementName() {
    return ELEMENT_NAME;
  }

  protected void populateXML( XML outXML ) {
    InstalledComponentRef compRef = getInstalledComponentRef();
    XMLUtil.addAttributeIfNotNull( outXML, PATH_ATTR,
                                   compRef.getPathString() );
    XMLUtil.addAttributeIfNotNull( outXML, NAME_ATTR,
                                   compRef.getComponentName() );
    XMLUtil.addAttributeIfNotNull( outXML, VERSION_ATTR,
                                   compRef.getComponentVersion() );

    Comparator comp = compRef.getVersionComparator();

    // Example: a ref using GREATER_THAN_EQUAL gets no versionOp attribute, and parsing it back
    // yields null and so the same default; any other comparator is written in its toString form.
    if ( ! DEFAULT_COMPARATOR.equals( comp ) )
      XMLUtil.addAttributeIfNotNull( outXML, VERSION_OP_ATTR, comp.toString() );

    XMLUtil.addAttribute( outXML, ONLY_COMPAT_ATTR,
                          compRef.getOnlyCallCompatible(), DEFAULT_ONLY_COMPAT );

    XMLUtil.addAttributeIfNotNull( outXML, INSTALL_PATH_ATTR,
                                   compRef.getInstallPath() );

    // A targeter without a host produces no host attribute, which the element constructor reads
    // back as no host.
    XMLUtil.addAttributeIfNotNull( outXML, HOST_ATTR, getHost() );
  }

  public Object generate( ConfigGenerator generator )
    throws ConfigGenException {

    // The clone receives the generated values, so this targeter keeps its ungenerated host and
    // ref.
    DefaultInstalledTargeter copy = (DefaultInstalledTargeter) clone();
    copy.setHost( generator.generate( copy.getHost() ) );

    InstalledComponentRef icr = copy.getInstalledComponentRef();
    // The ref runs through its own generate; a null result would make setInstalledComponentRef
    // throw NullPointerException.
    icr = icr.generate( generator );
    copy.setInstalledComponentRef( icr );
    return copy;
  }

  public boolean equals( Object other ) {
    if ( other == this )
      return true;

    if ( other == null )
      return false;

    if ( ! ( other instanceof DefaultInstalledTargeter ) )
      return false;

    DefaultInstalledTargeter targeter = (DefaultInstalledTargeter) other;

    // The host, which may be null, goes through ObjectUtil.equals; the ref, never null, is
    // compared directly with its own equals.
    return ObjectUtil.equals( getHost(), targeter.getHost() ) &&
           getInstalledComponentRef().equals( targeter.getInstalledComponentRef() );
  }

  /*package*/ void accept( PlanDBVisitor v )
    throws Exception {

    // Order is base class first, then the component ref, then the host as a token.
    super.accept( v );
    v.visit( getInstalledComponentRef() );
    v.visitToken( getHost() );
  }

  /*package*/ ComponentTargeterBase accept( PlanDBTransformer t )
    throws Exception {

    DefaultInstalledTargeter result =
        (DefaultInstalledTargeter) super.accept( t );
    // Both fields are transformed from this object's values and set on the result of super.accept;
    // the transformer's output must be an InstalledComponentRef or the cast throws
    // ClassCastException.
    result.setInstalledComponentRef(
        (InstalledComponentRef) t.transform( getInstalledComponentRef() ) );
    result.setHost( t.transformToken( getHost() ) );
    return result;
  }
}

package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.config.ComponentConfigManager;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ArgList;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * ComponentRefDecl is a reference to a <tt>Component</tt> or a <tt>ComponentTypeRef</tt>.
 */
public class ComponentRefDecl
        extends ComponentMemberBase
{

  private InstallMode mInstallMode;
  private ComponentType mLocalType;
  private ArgList mOverrideArgs;
  private SummaryComponent mComponent;

  /** The name of this element in the DTD. */
  public static final String ELEMENT_NAME = "componentRef";
  /** The name of the list element in the DTD. */
  public static final String LIST_ELEMENT_NAME = "componentRefList";

  /** Attribute holding the install mode. */
  private static final String INSTALL_MODE_ATTR = "installMode";

  private static final String COMP_ELEM = "component";
  private static final String COMP_ID_ATTR = "id";
  private static final String COMP_PATH_ATTR = "path";
  private static final String COMP_NAME_ATTR = "name";
  private static final String COMP_VERSION_ATTR = "version";

  private ComponentRefDecl() {}
  
  /**
   * Creates a new <tt>ComponentRefDecl</tt>.
   */
  public ComponentRefDecl(Modifier modifier, String name, InstallMode install, ComponentType localType, VariableSettingsSource args, SummaryComponent comp) {
    super(null, modifier, name);
    setInstallMode(install);
    setLocalType(localType);
    setOverrideArgs(args);
    setComponent(comp);
  }

  /**
   * Unmarshals a <tt>ComponentRefDecl</tt> from its XML representation.
   */
  public ComponentRefDecl(Element compRef, FolderID declarerPath, boolean isInternal)
    throws PersistenceManagerException, RPCException
  {
    super(compRef, DEFAULT_ACCESS);
    setInstallMode((InstallMode) XMLUtil.getEnumAttribute(compRef, INSTALL_MODE_ATTR, InstallMode.FACTORY));
    setLocalType(ComponentType.create(compRef));
    setOverrideArgs(new ArgList(compRef));
    setComponent(parseComponent(compRef, declarerPath, isInternal));
  }

  /**
   * Only the first component child is used, and having none yields a null reference. Internal XML
   * names the component by ID. External XML names it by path, name and version, with the path
   * resolved against the declarer's folder.
   */
  private SummaryComponent parseComponent(Element compRef, FolderID declarerPath, boolean isInternal)
          throws PersistenceManagerException, RPCException
  {
    Element[] comps = XMLUtil.getChildren(compRef, COMP_ELEM);
    if (comps.length == 0) {
      return null; // leave mComponent = null
      }
    else {
      if (isInternal) {
        String idStr = XMLUtil.getAttribute(comps[0], COMP_ID_ATTR);
        return new ComponentID(idStr).getByIDQuery().selectSummaryView();
        }
      else {
        String path = XMLUtil.getAttribute(comps[0], COMP_PATH_ATTR);
        String name = XMLUtil.getAttribute(comps[0], COMP_NAME_ATTR);
        String version = XMLUtil.getAttribute(comps[0], COMP_VERSION_ATTR);
        ComponentRef componentRef = new ComponentRef(path, name, version);
        // Resolves the path relative to the declaring component's folder.
        componentRef = componentRef.resolvePath(declarerPath);
        return SingleComponentQuery.byRef(componentRef).selectSummaryView();
        }
      }
  }
  
  /**
   * Gets the <tt>ComponentRefDecl</tt> that is overridden by this declaration, or
   * null if this declaration does not override another.  Returns the value
   * of {@link #getOverriddenMember()} cast to a <tt>ComponentRefDecl</tt>.
   * 
   * @see #getOverriddenMember()
   */
  public ComponentRefDecl getOverriddenCompRef() {
    return (ComponentRefDecl) getOverriddenMember();
  }

  /**
   * Gets the mode in which this component reference will be installed.
   */
  public InstallMode getInstallMode() {
    return mInstallMode;
  }
  
  private void setInstallMode(InstallMode install) {
    // A null install mode falls back to DEFAULT_INSTALL_MODE, so mInstallMode is never null.
    if (install == null)  install = DEFAULT_INSTALL_MODE;
    mInstallMode = install;
  }

  /**
   * Gets the <tt>ComponentType</tt> of the referenced component,
   * or null if the referenced component is declared to be of the
   * type of the compRefList that declares this compRef.
   */
  public ComponentType getLocalType() {
    return mLocalType;
  }
  private void setLocalType(ComponentType localType) {
    // The type is stored as its read-only view. A null value means "use the declarer's compRefList
    // type".
    if (localType != null) {
      localType = localType.toReadOnlyView();
    }
    mLocalType = localType;
  }
  
  /**
   * Gets the effective type of the referenced component, that is it
   * the <tt>localType</tt> is not null, then the <tt>localType</tt>,
   * otherwise the type of the component list that declares this
   * socket.
   */
  public ComponentType getType() {
    return getType(getDeclaringComponent());
  }

  /**
   * The declarer must be non-null whenever the local type is null. validate passes the declarer
   * explicitly rather than relying on getDeclaringComponent.
   */
  private ComponentType getType(Component declarer) {
    ComponentType type = getLocalType();
    if (type == null) {
      type = declarer.getCompRefListType();
    }
    return type;
  }
  
  
  /**
   * Gets the argument overrides.
   * @return A safe copy of the arguments, or an empty ArgList if no arguments.
   */
  public VariableSettingsSource getOverrideArgs() {
    // Returns a clone, so callers cannot change this declaration's stored overrides.
    return (VariableSettingsSource) mOverrideArgs.clone();
  }

  private void setOverrideArgs(ArgList args) {
    mOverrideArgs = args;
  }

  private void setOverrideArgs(VariableSettingsSource args) {
    // A null source becomes an empty ArgList, and a non-null one is copied. Either way
    // mOverrideArgs is non-null after construction.
    if (args == null) {
      setOverrideArgs(new ArgList());
    } else {
      setOverrideArgs(new ArgList(args));
    }
  }

  /**
   * @return the referenced component, or null if none is referenced.
   */
  public SummaryComponent getComponent() {
    return mComponent;
  }

  /**
   * @param modifiedCompRefListCacheComponent the referenced component; a full
   * <tt>Component</tt> is stored as its read-only view.
   */
  void setComponent(SummaryComponent modifiedCompRefListCacheComponent) {
    // A full Component is replaced by its read-only view. Summaries are stored as given.
    if(modifiedCompRefListCacheComponent != null && modifiedCompRefListCacheComponent instanceof Component) {
      modifiedCompRefListCacheComponent = ((Component)modifiedCompRefListCacheComponent).toReadOnlyView();
      }
    mComponent = modifiedCompRefListCacheComponent;
  }
  
  /**
   * Resolves all variables settings in this component reference, using
   * the provided configuration manager to do the resolving.  The
   * returned <tt>VariableSettingsSource</tt> contains the values of all
   * variable overrides for this reference, including variables overriden
   * by base componemt reference declarations.
   * <p>
   * The returned variable source holds all variable overrides
   * and is not linked into the configuration manager.
   * 
   * @param ccm  If null, no resolution will occur (values will be returned as-is), otherwise a valid configMgr is required
   */
  public VariableSettingsSource
  resolveOverrideArgs(ComponentConfigManager ccm)
    throws ConfigGenException
  {
    VariableSettingsHolder result = new VariableSettingsHolder();
    // This declaration's own args are not filtered. Only those inherited from overridden
    // declarations are filtered.
    resolveOverrideArgs(ccm, result, false);
    return result;
    }

  void resolveOverrideArgs(ComponentConfigManager configMgr,
                           VariableSettingsHolder addArgsTo,
                           boolean filterOverrides)
    throws ConfigGenException
  {
    // Overridden declarations are applied first, recursively. Values set later by this declaration
    // replace theirs for the same variable name.
    ComponentRefDecl overriddenRef = getOverriddenCompRef();
    if(overriddenRef != null) {
      // Each base declaration filters its args by its own effective type before adding them.
      overriddenRef.resolveOverrideArgs(configMgr, addArgsTo, true);
      }
    ArgList args = mOverrideArgs;
    if(filterOverrides) {
      args = filterArgsByType(args);
      }
    // With a null manager the values are copied without resolution.
    if(configMgr != null) {
      // Values are generated in the scope of the declaring component.
      Caller caller = new Caller(null, getDeclaringComponent());
      ConfigGenerator genr = configMgr.newCallerScope(caller);
      args = args.generate(genr);
      }
    String[] varNames = args.getVarNames();
    for(int i = 0; i < varNames.length; i++) {
      addArgsTo.setVarValue(varNames[i], args.getVarValue(varNames[i]));
      }
    }

  private ArgList filterArgsByType(ArgList orig) {
    // An abstract reference returns its args unfiltered.
    if(Modifier.ABSTRACT.equals(getModifier())) {
      return orig; // abstract component refs have no type so cannot filter
      }
    Component type = getType().getComponent();
    ArgList res = new ArgList();
    // If the effective type has no component, every argument is dropped.
    if(type == null) {
      return res;
      }
    String varNames[] = orig.getVarNames();
    CallSpec caller = new CallSpec(new Caller(null, getDeclaringComponent()), null);
    for(int i = 0; i < varNames.length; i++) {
      // An argument is kept only if it resolves to a variable on the type whose access is not more
      // restrictive than PROTECTED.
      VarDecl var = type.resolveVar(varNames[i], caller);
      if(var != null &&
         !var.getAccessMode().isMoreRestrictiveThan(AccessMode.PROTECTED))
      {
        res.setVarValue(varNames[i], orig.getVarValue(varNames[i]));
        }
      }
    return res;
    }

  /** {@inheritDoc} */
  protected void populateXML(XML compRef, boolean isInternal) {
    // The default mode is not written, so its absence in XML stands for DEFAULT_INSTALL_MODE.
    if (!DEFAULT_INSTALL_MODE.equals(getInstallMode())) {
      XMLUtil.addAttributeIfNotNull(compRef, INSTALL_MODE_ATTR, getInstallMode().toString());
    }
    ComponentType type = getLocalType();
    if (type != null) {
      type.writeToXML(compRef);
    }
    mOverrideArgs.writeToXML(compRef);
    SummaryComponent component = getComponent();
    if (component != null) {
      XML comp = new XML(COMP_ELEM);
      comp.setPrettyPrint(true);
      if (isInternal) {
        XMLUtil.addAttributeIfNotNull(comp, COMP_ID_ATTR, component.getID().toString());
        }
      else {
        String path = component.getPath().getFullPathString();
        // A non-root full path ends in a slash, which is stripped; for example "/a/b/" becomes
        // "/a/b". The root path is written unchanged.
        if(!component.getPath().equals(FolderID.ROOT_FOLDER_ID)) {
          path = path.substring(0, path.length() - 1); // Strip trailing slash
          }
        XMLUtil.addAttributeIfNotNull(comp,
                                      COMP_PATH_ATTR,
                                      path);
        XMLUtil.addAttributeIfNotNull(comp,
                                      COMP_NAME_ATTR,
                                      component.getName());
        XMLUtil.addAttributeIfNotNull(comp,
                                      COMP_VERSION_ATTR,
                                      component.getVersionNumber().getAsString());
        }
      compRef.addElement(comp);
    }
  }  

  /** {@inheritDoc} */
  protected void validate(Component declarer)
          throws ComponentDBException, PlanDBException
  {
    super.validate(declarer);
    // A new compRef may not be added to a final list inherited from the base.
    Component base = declarer.getBaseComponent();
    ComponentRefDecl overridden = (ComponentRefDecl)getOverriddenMember(declarer);
    // A local reference may not be added to a compRefList that the base component declares final.
    // Only overrides of inherited references are allowed there.
    if (base != null && Modifier.FINAL.equals(base.getCompRefListModifier())
        && overridden == null)
    {
      throw ComponentDBException.newLocalCompRefInFinalList(this);
    }
    ComponentType localType = getLocalType();
    // With no local type, ROOT is used for the override check below.
    if (localType == null) {
      localType = ComponentType.ROOT;
    } else if (!localType.isRoot()) {
      // If the local type is declared we must make sure that it is
      // accessible to the declaring component.
      CallSpec caller = new CallSpec(new Caller(null, declarer), null);
      if (!localType.getComponent().isAccessible(caller)) {
        throw ComponentDBException.inaccessibleCompRefType(this);
      }
    }
    // An override must keep the same install mode. Its type must be the overridden type or derived
    // from it, with a missing type counting as ROOT.
    if (overridden != null) {
      // Make sure that the install mode isn't being changed.
      if ( !overridden.getInstallMode().equals(getInstallMode())) {
        throw ComponentDBException.invalidCompRefInstallModeOverride(this);
      }
      // The local (child's) type must be a derived type of the overridden
      // reference's type.  A missing type is treated as root.
      ComponentType baseType = overridden.getLocalType();
      if (baseType == null) {
          baseType =  ComponentType.ROOT;
      }
      if (!localType.isInstanceOf(baseType)) {
        throw ComponentDBException.invalidCompRefTypeOverride(this);
      }
    }
    // The component ref list type that containst this decl must be >= the solved 
    // type of this decl.
    if (!getType(declarer).isInstanceOf(declarer.getCompRefListType())) {
      throw ComponentDBException.invalidCompRefListTypeOverride(this);
    }
    SummaryComponent refdComp = getComponent();
    // Abstract references must not name a component. Concrete ones must name a non-abstract
    // component, and a public one if installed TOPLEVEL.
    if (Modifier.ABSTRACT.equals(getModifier())) {
      if (refdComp != null) {
        throw ComponentDBException.nonEmptyAbstractCompRef(this);
      }
    } else {
      if (refdComp == null) {
        throw ComponentDBException.emptyNonAbstractCompRef(this);
      }
      if (InstallMode.TOPLEVEL.equals(getInstallMode())
          && !AccessMode.PUBLIC.equals(refdComp.getAccessMode()))
      {
        throw ComponentDBException.nonPublicToplevelCompRef(this);
      }
      if (Modifier.ABSTRACT.equals(refdComp.getModifier())) {
        throw ComponentDBException.abstractCompRef(this);
      }
    }
  }

  /** {@inheritDoc} */
  protected void validateMS(Component declarer)
          throws PersistenceManagerException, RPCException
  {
    Component refdComp;
    if (Modifier.ABSTRACT.equals(getModifier())) {
        // For an abstract reference, the type's component is validated against. It may be null, in
        // which case any override args are rejected below.
        refdComp = getType(declarer).getComponent();
      }
    else {
      // The full component is reloaded by ID to check accessibility, type and targeting.
      refdComp = getComponent().getID().getByIDQuery().select();
      CallSpec caller = new CallSpec(new Caller(null, declarer), null);
      if (!refdComp.isAccessible(caller)) {
        throw ComponentDBException.inaccessibleCompRef(this);
      }
      ComponentType type = getType(declarer);
      if (!refdComp.isInstanceOf(type)) {
        // The reference must be compatible with the type serving as the socket.
        throw ComponentDBException.incompatibleReferencedCompType(this); }

      // Make sure that this compRef doesn't cause circular evaluation
      validateNoCircularRefsMS(declarer, this, refdComp);
      
      // A NESTED reference may not point at a component that has a target ref.
      if (InstallMode.NESTED.equals(getInstallMode()) && refdComp.getTargetRef() != null) {
        throw ComponentDBException.nestedTargetableRef(this, declarer.getName(), refdComp.getFullName());
      }
    }
    validateOverrideArgsMS(declarer, refdComp);
  }

  /**
   * We must validate that this component reference does not
   * suffer from circular references.  This is done by descending
   * the reference tree and checking if the declaring component
   * is encountered.  Note that descent should not be made into
   * non-composite components as they do not have child components.
   * 
   * @param   origRef  The <tt>ComponentRefDecl</tt> that is being validated 
   *                   (for error messages).
   * @param   curRef   The component being referenced; this method is called
   *                   recursively with each component it references.
   * @throws ComponentDBException if a circular component reference is found.
   */
  private static void validateNoCircularRefsMS(Component declarer,
                                         ComponentRefDecl origRef,
                                         Component curRef)
    throws PersistenceManagerException, RPCException
  {
      // First check if this is a circular reference to itself
      if (declarer.getName().equals(curRef.getName()) &&
              declarer.getPath().equals(curRef.getPath())) {
          throw ComponentDBException.circularCompRef(origRef);
      }
      // Simple components have no compRefList, so descent stops there.
      if (!curRef.isSimpleComponent()) {
          ComponentRefDecl[] refs = curRef.getCompRefList(null);
          for (int i = 0; i < refs.length; i++) {
              // Every child reference is loaded by ID and checked against the same declarer.
              curRef = refs[i].getComponent().getID().getByIDQuery().select();
              validateNoCircularRefsMS(declarer, origRef, curRef);
          }
      }
  }
  

  // ensure that it makes sense for this compRef to have override args,
  // given the target if any.
  private void validateOverrideArgsMS(Component declarer,
                                      Component refdComp)
          throws ComponentDBException
  {
    String argNames[] = mOverrideArgs.getVarNames();
    // Override args need a referenced component to resolve against.
    if(argNames.length > 0 && refdComp == null) {
      throw ComponentDBException.untypedCompRefOverrideArgs(this);
      }
    CallSpec caller = new CallSpec(new Caller(null, declarer), null);
    for(int i = 0; i < argNames.length; i++) {
      String argName = argNames[i];
      // Each argument must resolve on the referenced component, must not be final, and must be no
      // more restrictive than PROTECTED.
      VarDecl refdVar = refdComp.resolveVar(argName, caller);
      if(refdVar == null) {
        throw ComponentDBException.unknownCompRefOverrideArg(argName, this);
        }
      if(Modifier.FINAL.equals(refdVar.getModifier())) {
        throw ComponentDBException.finalCompRefOverrideArg(argName, this);
        }
      if(refdVar.getAccessMode().isMoreRestrictiveThan(AccessMode.PROTECTED)) {
        throw ComponentDBException.inaccessibleCompRefOverrideArg(argName, this);
        }
      }
    }




  /**
   * Validates that this component reference declaration is
   * consistent with the given list type,
   * were it to be a compRef in that list.  This
   * routine checks 
   * <ul>
   * <li> The referenced component of a non-abstract reference
   * is an instance of the list type.
   * <li> The declared local type, if any, is compatible with
   * the list type.
   * </ul>
   */
  void validateDerivedCompListTypeMS(ComponentType listType)
          throws PersistenceManagerException, RPCException 
  {
    if(!Modifier.ABSTRACT.equals(getModifier())) {
      Component comp = getComponent().getID().getByIDQuery().select();
      if(!comp.isInstanceOf(listType)) {
        throw ComponentDBException.baseCompRefIncompatibleReferencedComp(this);
        }
      }
    ComponentType localType = getLocalType();
    // The local type must be related to the list type in one direction or the other. Unrelated
    // types are rejected.
    if(localType != null &&
       !listType.isInstanceOf(localType) &&
       !localType.isInstanceOf(listType))
    {
      throw ComponentDBException.baseCompRefIncompatibleDeclaredType(this);
      }
    }


  /** {@inheritDoc} */
  void accept(CompDBVisitor v)
          throws Exception
  {
    super.accept(v);
    v.visit(mOverrideArgs);
  }
      
  /** {@inheritDoc} */
  ComponentMemberBase accept(CompDBTransformer t)
          throws Exception
  {
    ComponentRefDecl crd = (ComponentRefDecl)super.accept(t);
    // The transformed args are set on the copy returned by the superclass, not on this instance.
    crd.mOverrideArgs = (ArgList)t.transform(mOverrideArgs);
    return crd;
  }
      
  /** {@inheritDoc} */
  void validateNamespace(CompDBPluginNSValidator v)
          throws Exception
  {
    super.validateNamespace(v);
    Plugin p = v.getPlugin();
    SummaryComponent c = getComponent();
    // References without a component skip the plugin namespace check. The local type is visited
    // even when null.
    if(c != null) {
      p.validateNamespace(c.getPluginID(), c.getFullName(), ELEMENT_NAME);
      }
    v.visit(getLocalType());
  }
      
         
  /** {@inheritDoc} */
  protected String getElementName() {
    return ELEMENT_NAME;
  }
  
  /** {@inheritDoc} */
  protected String getListElementName() {
    return LIST_ELEMENT_NAME;
  }


  /**
   * Used both when setting a null mode and when deciding whether to write the mode to XML.
   */
  private static final InstallMode DEFAULT_INSTALL_MODE = InstallMode.NESTED;


}

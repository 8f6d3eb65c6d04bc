package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.util.message.MessageManager;

import org.apache.ecs.xml.XML;
import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.w3c.dom.Element;

/**
 * Abstract base class for members of a {@link Component} declaration.
 * It simply provides members for name and modifier, and implements 
 * everything simply enough that subclasses don't have to duplicate it 
 * all.
 */
abstract class ComponentMemberBase
  implements RPCSerializable, ComponentMember, Cloneable
{
  /**
   * Leaves the name null while the modifier and access mode keep their field defaults (NONE and
   * PUBLIC).
   */
  ComponentMemberBase() {}

  /**
   * Construct a member using the values of {@link ComponentMember},
   * without the XML optimizations used by component itself.
   */
  public ComponentMemberBase(AccessMode accessMode, Modifier modifier,
    String name)
  {
    // setName throws NullPointerException on a null name, so this constructor rejects a member
    // with no name before anything else is set.
    setName(name);
    setModifier(modifier);
    setAccessMode(accessMode);
  }

  /**
   * Reads name, modifier and access from the element's attributes. A missing modifier or access
   * attribute falls back to the defaults in the setters. A missing name fails in setName.
   */
  public ComponentMemberBase(Element elem,
    AccessMode declaredAccessMode)
  {
    setName(XMLUtil.getAttribute(elem, NAME_ATTR));

    Modifier modifier = (Modifier)
      XMLUtil.getEnumAttribute(elem, MODIFIER_ATTR,
        Modifier.FACTORY);
    setModifier(modifier);

    // if this member is implicitly declaring an access mode,
    // use that instead of the one explicitly declared by the
    // caller.
    AccessMode am = declaredAccessMode;
    // Only a null declaredAccessMode lets the element's own access attribute be used. A non-null
    // caller value always wins over the XML.
    if (am == null) {
      am = (AccessMode) XMLUtil.getEnumAttribute(elem,
        ACCESS_ATTR, AccessMode.FACTORY);
    }
    setAccessMode(am);
  }

  /**
   * Get the component that declared this member.
   *
   * @return the declaring component.
   */
  public Component getDeclaringComponent() {
    return mDeclaringComponent;
  }

  /**
   * Set the component associated with this member.
   *
   * @param comp the containing component.
   */
  void setDeclaringComponent(Component comp) {
    mDeclaringComponent = comp;
  }
  // implementation of ComponentMember

  static final Modifier DEFAULT_MODIFIER = Modifier.NONE;

  /**
   * Get this member's overriding modifiers.
   */
  public Modifier getModifier() {
    return mModifier;
  }

  /**
   * Set this member's overriding modifiers.
   */
  private void setModifier(Modifier mod) {
    // Null maps to NONE, so getModifier never returns null and callers can compare it with equals
    // directly.
    if (mod == null) mod = DEFAULT_MODIFIER;
    mModifier = mod;
  }

  static final AccessMode DEFAULT_ACCESS = AccessMode.PUBLIC;

  /**
   * Get the access mode of this member.
   *
   * @return the access mode.
   */
  public AccessMode getAccessMode() {
    return mAccessMode;
  }

  /**
   * Set the access mode of this member.
   *
   * @param access the access mode.
   */
  private void setAccessMode(AccessMode access) {
    // Null maps to PUBLIC, so getAccessMode never returns null. validate relies on this when it
    // calls isMoreRestrictiveThan.
    if (access == null) access = DEFAULT_ACCESS;
    mAccessMode = access;
  }

  /**
   * Get the name of this member.
   */
  public String getName() {
    return mName;
  }

  /**
   * Set the name of this member.
   */
  private void setName(String name) {
    // A member is keyed by name in ComponentMemberList, so a null name is refused here rather than
    // stored.
    if (name == null) {
      throw new NullPointerException();
    }
    mName = name;
  }

  /**
   * Return the {@link ComponentMember} that this one overrides, or
   * null if nothing is being overridden.
   */
  public ComponentMember getOverriddenMember()
  {
    // get the component that is declaring this method
    Component comp = getDeclaringComponent();
    return getOverriddenMember(comp);
  }

  /**
   * Return the {@link ComponentMember} that this one overrides, or
   * null if nothing is being overridden.
   */
  ComponentMember getOverriddenMember(Component thisComp)
  {
    // With no component there is nothing to look up, so validate skips the final and access checks
    // for this member.
    if (thisComp == null)
    {
      // we don't have a component to grab the "super" reference from
      return null;
    }
    if (thisComp.isDerivedComponent())
    {
      // this is easy - just travel up the component tree and find
      // the member that is named the same, and pretend that's what
      // we're overriding.  But, we need to not use our call spec
      // (just in case we're accessing a private, or protected member)
      // but use the component's super.
      CallSpec cs = thisComp.getSuperCallSpec();
      ComponentMemberList list =
        thisComp.getMemberList(getListElementName());
      // Returns null when no base component has an accessible member of this name in the same
      // list.
      return list.get(thisComp, getName(), cs);
    }
    else
    {
      // this is harder.  We have to check the implements clauses of
      // the declaring component.  So check the implements clauses
      // here.  This is hard because the implements clause just returns
      // the list of guys we implement, it doesn't hold the actual
      // implementation.  However, we know that only abstract components
      // can have members that are abstract.  Therefore only abstract
      // components can have a chance at re-implementing an already
      // implemented call, which also means only abstract components
      // can possibly have members that are abstract, in the implements
      // clauses (which means they are members of abstract components,
      // remember?)
      return null;
    }
  }

  /**
   * Turns an identifier syntax failure into the same invalidMemberName error as a missing name.
   */
  protected void validatePreparse()
    throws SystemModelParseException, ComponentDBException
  {
    if (getName() == null) {
      throw ComponentDBException.invalidMemberName(getName(), this);
    }
    try {
      validateName(getName());
    }
    catch (InvalidDatatypeValueException e) {
      throw ComponentDBException.invalidMemberName(getName(), this);
    }
  }

  protected void validateName(String name)
    throws SystemModelParseException,
      InvalidDatatypeValueException
  {
    XMLUtil.validateIdentifier(name);
  }

  /**
   * Validate this member.  Subclasses can overrided this as needed,
   */
  protected void validate(Component declarer)
    throws ComponentDBException, PlanDBException
  {
    // only abstract members in abstract classes
    if (Modifier.ABSTRACT.equals(getModifier()))
    {
      // An abstract member must be overridden, so only an abstract component may declare one. It
      // also may not be private, since a private member could not be overridden.
      if (!Modifier.ABSTRACT.equals(declarer.getModifier()))
      {
        throw ComponentDBException.nonAbstractComp(this);
      }
      // abstract members cannot be private
      if (AccessMode.PRIVATE.equals(getAccessMode()))
      {
        throw ComponentDBException.privateAbstractMember(this);
      }
    }

    // Overriding rules: a final member cannot be overridden, and the override may not narrow
    // access. For example, a member that is public in the base cannot become private here.
    ComponentMember overridden = getOverriddenMember(declarer);
    if (overridden != null)
    {
      if (Modifier.FINAL.equals(overridden.getModifier()))
      {
        throw ComponentDBException.finalOverride(this);
      }
      // access mode can't be more restrictive
      AccessMode origAccess = overridden.getAccessMode();
      if (getAccessMode().isMoreRestrictiveThan(origAccess))
      {
        throw ComponentDBException.moreRestrictiveAccess(this);
      }
    }
  }

  /**
   * An override may add optional parameters, but each required one must already be required in the
   * original. Example: the original has required a and optional b. Required a passes, required b
   * fails as optional to required, and required c fails as new. Parameters present only in
   * origList are not checked.
   */
  void validateCompatibleParams(PromptParamList curList,
    PromptParamList origList)
    throws ComponentDBException
  {
    String[] curNames = curList.getVarNames();
    for (int i = 0; i < curNames.length; i++)
    {
      PromptParam curParam = curList.getParam(curNames[i]);
      if (curParam.getDefaultValue() != null)
      {
        // ok, this is an optional parameter.  Any optional parameter
        // is fine, since it's not forced on our caller or anything.
        continue;
      }
      // ok, this is a required parameter.  Find the parent parameter
      PromptParam origParam = origList.getParam(curNames[i]);
      if (origParam == null)
      {
        // this is a new required parameter.
        // this is invalid, since callers in the base component will
        // not be passing us this parameter.
        throw ComponentDBException.newRequiredParam(curNames[i], this);
      }
      if (origParam.getDefaultValue() != null)
      {
        throw ComponentDBException.optionalToRequiredParam(curNames[i],
          this);
      }
    }
  }

  /**
   * Each value is passed together with its default, and the Element constructor maps a missing
   * attribute back to that same default. Changing one default means changing both sides.
   */
  protected void writeToXML(XML outXML, boolean isInternal)
  {
    XML compRef = new XML(getElementName());
    compRef.setPrettyPrint(true);
    XMLUtil.addAttribute(compRef, MODIFIER_ATTR,
      getModifier(), DEFAULT_MODIFIER);
    XMLUtil.addAttribute(compRef, ACCESS_ATTR,
      getAccessMode(), DEFAULT_ACCESS);
    XMLUtil.addAttributeIfNotNull(compRef, NAME_ATTR, getName());

    populateXML(compRef, isInternal);
    outXML.addElement(compRef);
  }


  protected abstract String getElementName();

  protected abstract String getListElementName();

  protected abstract void populateXML(XML compRef, boolean isInternal);

  /**
   * The message key is "cdb.member." followed by the element name, so each subclass element name
   * needs a matching message entry.
   */
  public String getElementDescription()
  {
    return MessageManager.messageAsString("cdb.member."
      + getElementName());
  }

  /**
   * This is a shallow copy: name, modifier, access and declaring component are shared references.
   * Cloneable is implemented, so the catch should not run.
   */
  protected Object clone()
  {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  // -------------------------------------------------------------------
  // visitor stuff
  // -------------------------------------------------------------------

  void accept(CompDBVisitor v)
    throws Exception
  {
    // nothing to do for ComponentMembers it turns out.
  }

  /**
   * The transformer decides what copy to return; the member itself does no copying here.
   */
  ComponentMemberBase accept(CompDBTransformer t)
    throws Exception
  {
    return t.clone(this);
  }

  ComponentMemberBase cloneForTransform()
  {
    return (ComponentMemberBase) clone();
  }

  void validateNamespace(CompDBPluginNSValidator v)
    throws Exception
  {
    accept(v);
  }

  // -------------------------------------------------------------------
  // end visitor stuff
  // -------------------------------------------------------------------
  // instance variables

  private transient Component mDeclaringComponent;

  /**
   * Field defaults match the setters' null fallbacks, so the no-argument constructor yields the
   * same defaults.
   */
  private Modifier mModifier = DEFAULT_MODIFIER;
  private AccessMode mAccessMode = DEFAULT_ACCESS;
  private String mName;

  private static final String NAME_ATTR = "name";
  private static final String MODIFIER_ATTR = "modifier";
  private static final String ACCESS_ATTR = "access";

}

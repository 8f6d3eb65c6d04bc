package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.reflect.ConstructorUtil;
import com.ellebex.util.reflect.FieldUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * This class contains logic common to dealing with lists of {@link
 * ComponentMember}.  There will typically be lists of this type for
 * Properties, Actions, CallsList, Implements list, etc.
 *
 * <p>Since most of these lists behave in much the same way, we can
 * create a list of them here.  We have to go through some trickiness
 * because of the RPCSerializable interface.</p>
 */
class ComponentMemberList
  implements Cloneable, RPCSerializable
{
  private static final long serialVersionUID = -4635077980883782139L;

  /**
   * Leaves the member class unset. toArray(Component, CallSpec) calls setMemberClass right after
   * using this constructor.
   */
  private ComponentMemberList() {}

  /**
   * Create a member list, specifying the class of member that this
   * list will contain.
   */
  public ComponentMemberList(Class memberClass)
  {
    setMemberClass(memberClass);
  }


  String getListElementName()
  {
    return mListElementName;
  }

  private void setListElementName(String listElementName)
  {
    mListElementName = listElementName;
  }

  /**
   * Only the class name is serialized. The transient Class is looked up again by name on first use
   * after deserialization.
   */
  private Class getMemberClass()
  {
    if (mMemberClass == null) {
      mMemberClass = ClassUtil.findClass(mMemberClassName);
    }
    return mMemberClass;
  }

  /**
   * The member class must declare static String fields LIST_ELEMENT_NAME and ELEMENT_NAME. They
   * are read reflectively and give the XML tag names for the list and its entries.
   */
  private void setMemberClass(Class memberClass)
  {
    mMemberClassName = memberClass.getName();
    mMemberClass = memberClass;

    // put in the element names for this member class, too.
    Field f = FieldUtil.findField(memberClass, "LIST_ELEMENT_NAME");
    setListElementName((String) FieldUtil.getStatic(f));
    f = FieldUtil.findField(memberClass, "ELEMENT_NAME");
    setMemberElementName((String) FieldUtil.getStatic(f));
  }

  private String getMemberElementName()
  {
    return mMemberElementName;
  }

  private void setMemberElementName(String memberElementName)
  {
    mMemberElementName = memberElementName;
  }

  /**
   * Built on first use and cached. The field is transient, so it is looked up again after
   * deserialization.
   */
  private Constructor getMemberConstructor()
  {
    if (mMemberConstructor == null) {
      // member classes are built from (Element, FolderID, boolean)
      mMemberConstructor =
        ConstructorUtil.find(getMemberClass(),
          new Class[] {
            Element.class,
            FolderID.class,
            boolean.class,
          });
    }
    return mMemberConstructor;
  }

  /**
   * Persistence and RPC exceptions pass through unchanged. Any other failure, including one thrown
   * inside the member constructor, becomes a parse error.
   */
  private ComponentMemberBase constructMember(Element elem, FolderID path,
                                              boolean isInternal)
    throws PersistenceManagerException, RPCException
  {
    try {
      return (ComponentMemberBase) ConstructorUtil.create(
        getMemberConstructor(),
        new Object[] { elem, path, new Boolean(isInternal) });
    }
    catch (PersistenceManagerException e) {
      throw e;
    }
    catch (RPCException e) {
      throw e;
    }
    catch (Exception e) {
      throw ComponentImpl.newParseError(e);
    }
  }

  /**
   * Add the member.  OVERWRITTEN MEMBERS ARE ALLOWED!
   * For example, if an 'add' is done with the same
   * member name, that old member is replaced with the new one.
   * If we used the ordinary Vector add method, the old member would
   * be there <i>in addition</i> to the new one.  We don't want that,
   * for now.
   * <p/>
   * The return value is true if the member was added, false if an
   * existing member was replaced.
   */
  public boolean add(ComponentMemberBase member)
  {
    // Rejects members of the wrong class, so arrays built from getMemberClass can hold every
    // entry.
    if (!getMemberClass().isInstance(member)) {
      throw new ClassCastException(member.getClass().getName());
    }

    // since we're adding something to a list, the semantics are that
    // we are owning the member, so we must clone the thing.
    member = (ComponentMemberBase) member.clone();
    return addLocal(member);
  }


  /**
   * Keeps mMemberMap and mMemberList in step, with one entry per name. A replacement takes the old
   * entry's list position, so iteration and XML order stay stable. Nothing is cloned or
   * type-checked here.
   */
  private boolean addLocal(ComponentMemberBase member)
  {
    ComponentMember oldMember =
      (ComponentMember) mMemberMap.put(member.getName(), member);
    if (oldMember != null) {
      // ok, overwritten test case.  There's an old member that
      // still needs to be found and thrown away.  It better be
      // in the list too...
      ListIterator iter = mMemberList.listIterator();
      while (iter.hasNext()) {
        ComponentMember curMember = (ComponentMember) iter.next();
        if (curMember.getName().equals(oldMember.getName())) {
          iter.set(member);
          break;
        }
      }
      return false;
    } else {
      // no old guy to worry about, just go for it.
      mMemberList.add(member);
      return true;
    }
  }

  /**
   * Remove the member.  If the member doesn't exist, then this
   * is a no-op.
   */
  public void remove(String memberName)
  {
    // Removes the name from both the map and the list so they stay in step.
    ComponentMember oldMember =
      (ComponentMember) mMemberMap.remove(memberName);
    if (null != oldMember) {
      // There's an old member that still needs to be found and
      // thrown away.  It better be in the list too...
      ListIterator iter = mMemberList.listIterator();
      while (iter.hasNext()) {
        ComponentMember curMember = (ComponentMember) iter.next();
        if (curMember.getName().equals(oldMember.getName())) {
          iter.remove();
          break;
        }
      }
    }
  }

  /**
   * Only the first list element is read, and any later lists with the same tag are ignored. A
   * missing list leaves this empty. A duplicated member name keeps the last one, at the first
   * one's position.
   */
  public void resetFromXML(Element listContainerElement, FolderID path,
                           boolean isInternal)
    throws PersistenceManagerException, RPCException
  {
    clear();
    Element[] lists = XMLUtil.getChildren(listContainerElement,
      getListElementName());
    if (lists.length > 0) {
      Element[] memberElems = XMLUtil.getChildren(lists[0],
        getMemberElementName());
      for (int i = 0; i < memberElems.length; i++) {
        ComponentMemberBase member =
          constructMember(memberElems[i], path, isInternal);
        // don't toss around add, it might get overwritten member
        // warnings.  These are internally inconsistent lists, so
        // don't treat them the same as ordinary calls to add.
        addLocal(member);
      }
    }
  }

  /**
   * Clear this list, then add all members in the passed-in array.
   */
  public void resetFromArray(ComponentMemberBase[] newMembers)
  {
    // Each entry goes through add, so it is type-checked and cloned. A null array just leaves the
    // list empty.
    clear();
    if (newMembers != null) {
      for (int i = 0; i < newMembers.length; i++) {
        add(newMembers[i]);
      }
    }
  }

  /**
   * Unlike resetFromArray, entries are stored as given, without cloning or class checks.
   */
  void resetFromArrayLocal(ComponentMemberBase[] newMembers)
  {
    clear();
    if (newMembers != null) {
      for (int i = 0; i < newMembers.length; i++) {
        addLocal(newMembers[i]);
      }
    }
  }



  /**
   * Return true if this local list contains a member with the
   * passed in name.
   */
  public boolean contains(String memberName)
  {
    return mMemberMap.containsKey(memberName);
  }

  /**
   * Get the member with the indicated name, only searching
   * 'this' list.  Subclasses can go up the tree to find
   * inherited members using this method as an aid.
   */
  ComponentMemberBase getLocal(String memberName)
  {
    return (ComponentMemberBase) mMemberMap.get(memberName);
  }

  /**
   * Get the member with the given name as seen by the caller,
   * searching up the tree of components if necessary.  This takes
   * into account access modes of the items in the list.  If the
   * member cannot be accessed, then return null.
   */
  public ComponentMemberBase get(Component declarer,
    String memberName, CallSpec caller)
  {
    // Walks from declarer toward its bases. The first component that declares the name decides.
    // getAccessibleDeclarer then chooses the declaring component the caller may use, or returns
    // null to keep searching further up.
    AccessResolver accessResolver = 
      new AccessResolver(declarer, caller);

    if (!accessResolver.currentComponentIsAccessible())
    {
      // nothing is accessible from here.
      return null;
    }

    // go through this guy and all of his base components searching for a
    // member with the indicated name.
    for (; accessResolver != null;
         accessResolver = accessResolver.getBaseComponentAccessResolver())
    {
      Component current = accessResolver.getCurrentComponent();
      ComponentMemberList memberList = getMemberListOf(current);

      ComponentMemberBase member = memberList.getLocal(memberName);
      if (member != null)
      {
        // yay.  Found one.  But we might not be able to access it.
        AccessMode accessMode = member.getAccessMode();
        // we have to find the most derived guy that has an
        // acceptable declaration, since he is the real one.
        // that comes from whether the resolver goes back even further.
        declarer = accessResolver.getAccessibleDeclarer(accessMode);
        if (declarer != null)
        {
          // could still be null.
          return resolveMember(declarer, memberName);
        }
        // else we'll loop around again and find a new type in one
        // of the base components
      }
    }

    return null;
  }

  /**
   * Returns a copy bound to declarer, so the stored member's declaring component is never changed.
   */
  private ComponentMemberBase externalize(Component declarer,
    ComponentMemberBase member)
  {
    ComponentMemberBase result = (ComponentMemberBase) member.clone();
    result.setDeclaringComponent(declarer);
    return result;
  }


  Iterator iterator()
  {
    return mMemberList.iterator();
  }

  public int size()
  {
    return mMemberList.size();
  }

  /**
   * Write this using the provided declaring component to the indicated
   * XML container element.
   */
  public void writeToXML(XML outXML, boolean isInternal)
  {
    // An empty list writes no element at all. resetFromXML reads a missing list back as empty.
    if (size() == 0) return; // all empty
    XML list = new XML(getListElementName());
    list.setPrettyPrint(true);
    writeMembersToXML(list, isInternal);
    outXML.addElement(list);
  }

  public void writeMembersToXML(XML list, boolean isInternal)
  {
    for (Iterator members = iterator(); members.hasNext(); )
    {
      ComponentMemberBase member = (ComponentMemberBase) members.next();
      member.writeToXML(list, isInternal);
    }
  }

  /**
   * Return an array of the members from the indicated declaring component
   * whose types are allowed from the standpoint of the caller.  Note
   * that this is a full list of all accessible members from 'declarer'.
   * This is not limited to just those guys that were declared locally
   * in declarer's declaration.
   * <br><br>
   * This method searches up the component tree.  Members declared in
   * more derived components take priority, so members that are
   * overridden appear only once in the resulting list.
   */
  public ComponentMemberBase[] toArray(Component declarer,
    CallSpec caller)
  {
    // Returns nothing when the declaring component itself is inaccessible to the caller.
    AccessResolver accessResolver = 
      new AccessResolver(declarer, caller);

    ComponentMemberList result = new ComponentMemberList();
    // set the member class on the list - it's the same as our member.
    // otherwise. we'd be blasting in items that are not the same
    // as the class we are expecting.
    result.setMemberClass(getMemberClass());

    if (accessResolver.currentComponentIsAccessible())
    {
      addAccessibleMembers(result, accessResolver);
    }
    return result.toArray();
  }


  /**
   * Base components are handled first, so base entries come earlier in the result. A name already
   * in result is not added again. Each entry is resolved from its accessible declarer toward the
   * bases.
   */
  private void addAccessibleMembers(ComponentMemberList result,
    AccessResolver accessResolver)
  {
    // first add all of the guys from above us.
    AccessResolver baseResolver =
      accessResolver.getBaseComponentAccessResolver();
    if (baseResolver != null)
    {
      addAccessibleMembers(result, baseResolver);
    }

    Component current = accessResolver.getCurrentComponent();
    ComponentMemberList declaredMemberList = getMemberListOf(current);

    for (Iterator locals = declaredMemberList.iterator();
         locals.hasNext(); )
    {
      ComponentMember member = (ComponentMember) locals.next();
      if (!result.contains(member.getName()))
      {
        // our accessible declarer could be at some super class,
        // so grab the member from there.
        AccessMode accessMode = member.getAccessMode();
        Component declarer =
          accessResolver.getAccessibleDeclarer(accessMode);
        if (declarer != null)
        {
          // depending on how deeply the called can resolve up, we
          // could indeed up at some super class.
          result.addLocal(resolveMember(declarer, member.getName()));
        }
        // else continue.  We need to keep looking at the other guys
        // in our declarer list.  One of them could be accessible,
        // while others are not.
      }
    }
  }

  private ComponentMemberList getMemberListOf(Component declarer)
  {
    return declarer.getMemberList(getListElementName());
  }

  // search from the most derived class to find the object that we're actually
  // supposed to use.
  private ComponentMemberBase resolveMember(Component declarer,
    String memberName)
  {
    // The first component declaring the name, walking toward the root, supplies the member.
    for (; declarer != null;
         declarer = declarer.getBaseComponent())
    {
      ComponentMemberList list = getMemberListOf(declarer);
      ComponentMemberBase member = list.getLocal(memberName);
      if (member != null)
      {
        return externalize(declarer, member);
      }
    }
    return null;
  }



  public void clear()
  {
    mMemberMap.clear();
    mMemberList.clear();
  }

  /**
   * Typed with the member class, so the returned array can be cast to the concrete member array
   * type.
   */
  private ComponentMemberBase[] getMemberArray()
  {
    return (ComponentMemberBase[])
      Array.newInstance(getMemberClass(), size());
  }

  /**
   * Get an array of all the guys in this list without any regard
   * for scoping.
   */
  ComponentMemberBase[] toArray()
  {
    return (ComponentMemberBase[])
      mMemberList.toArray(getMemberArray());
  }

  public ComponentMemberBase[] toArray(Component declarer)
  {
    ComponentMemberBase[] result = toArray();
    for (int i = 0; i < result.length; i++) {
      result[i] = externalize(declarer, result[i]);
    }
    return result;
  }


  /**
   * Copies the Vector and Hashtable so adds and removes do not leak between copies. The member
   * objects themselves stay shared.
   */
  public Object clone()
  {
    try {
      ComponentMemberList result = (ComponentMemberList) super.clone();
      result.mMemberList = (Vector) result.mMemberList.clone();
      result.mMemberMap = (Hashtable) result.mMemberMap.clone();
      return result;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  // -------------------------------------------------------------------
  // validation
  // -------------------------------------------------------------------

  void validatePreparse()
    throws SystemModelParseException, ComponentDBException
  {
    Iterator members = iterator();
    while (members.hasNext()) {
      ComponentMemberBase member =
        (ComponentMemberBase) members.next();
      member.validatePreparse();
    }
  }

  void validate(Component declarer)
    throws ComponentDBException, PlanDBException
  {
    Iterator members = iterator();
    while (members.hasNext()) {
      ComponentMemberBase member =
        (ComponentMemberBase) members.next();
      member.validate(declarer);
    }

    // check to see if every abstract member is properly overridden.
    validateAbstractMembers(declarer);
  }

  // check to see if every abstract member from the base component is
  // overridden in this component.
  private void validateAbstractMembers(Component declarer)
    throws ComponentDBException
  {
    // Only the immediate base is checked, and only when this component is concrete and that base
    // is abstract.
    Modifier compMod = declarer.getModifier();
    if (Modifier.ABSTRACT.equals(compMod))
    {
      // abstract methods can remain abstract.
      return;
    }

    // non-abstract component.  So, we need to ensure that
    // every declared abstract method in our base component is
    // overridden.
    Component base = declarer.getBaseComponent();
    if (base == null || !Modifier.ABSTRACT.equals(base.getModifier()))
    {
      // nothing to check.
      return;
    }

    // grab the list from our base
    ComponentMemberList baseList = getMemberListOf(base);
    ComponentMemberBase[] criticalMembers = baseList.toArray(base, null);
    for (int i = 0; i < criticalMembers.length; i++)
    {
      ComponentMemberBase baseMember = criticalMembers[i];
      if (!Modifier.ABSTRACT.equals(baseMember.getModifier()))
      {
        // we don't care, the method isn't abstract.
        continue;
      }
      // our base member is abstract.  For the current component to be
      // valid, it must overide that method.
      ComponentMemberBase local = getLocal(baseMember.getName());
      // The member must be declared here and must resolve to an overridden member through the
      // declaring component.
      if (local == null ||
        local.getOverriddenMember(declarer) == null)
      {
        // not locally overridden, nor is it overridden by something
        // at a more derived level.
        throw ComponentDBException.abstractNotOverridden(baseMember);
      }
    }
  }


  // -------------------------------------------------------------------
  // visitor stuff
  // -------------------------------------------------------------------

  void accept(CompDBVisitor v)
    throws Exception
  {
    ComponentMemberBase[] arr = toArray();
    for (int i = 0; i < arr.length; i++) {
      v.visit(arr[i]);
    }
  }

  ComponentMemberList accept(CompDBTransformer t)
    throws Exception
  {
    // Rebuilt with resetFromArrayLocal, so transformed members are stored as returned without
    // cloning or class checks. They are re-keyed by their current names.
    ComponentMemberList result = t.clone(this);
    ComponentMemberBase[] arr = result.toArray();
    for (int i = 0; i < arr.length; i++) {
      arr[i] = t.transform(arr[i]);
    }
    // arrays themselves are not protected in any way by visitors
    // or transformers.
    result.resetFromArrayLocal(arr);
    return result;
  }

  ComponentMemberList cloneForTransform()
  {
    return (ComponentMemberList) clone();
  }

  // -------------------------------------------------------------------
  // end visitor stuff
  // -------------------------------------------------------------------
  // Instance variables

  private Vector mMemberList = new Vector();
  private Hashtable mMemberMap = new Hashtable();

  private String mListElementName;

  private String mMemberClassName;
  private transient Class mMemberClass;

  private String mMemberElementName;

  private transient Constructor mMemberConstructor;
}

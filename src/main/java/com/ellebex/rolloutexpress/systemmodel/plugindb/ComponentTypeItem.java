/*
 * Holds the attributes of a componentType element: name, description, group, order and indent
 * level. generateFromXML looks up the component type reference named by the plugin name,
 * Plugin.NAME_SEPARATOR and this name, creating one owned by the plugin if none exists. It copies
 * the attributes onto that reference and returns it unsaved; ComponentItem links it to a component
 * and saves it.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;

import org.w3c.dom.Element;

public class ComponentTypeItem extends PluginItem
{
  //// CONSTANTS
  static final String ELEMENT_NAME = "componentType";

  private static final String NAME_ATTR = "name";
  private static final String DESCRIPTION_ATTR = "description";
  private static final String GROUP_ATTR = "group";
  private static final String ORDER_ATTR = "order";
  private static final String INDENT_LEVEL_ATTR = "indentLevel";

  //// ATTRIBUTES
  private String mName;
  private String mDescription;
  private String mGroup;
  private String mOrder;
  private int    mIndentLevel;

  //// CONSTRUCTION
  private ComponentTypeItem()
  {
  }

  ComponentTypeItem(Element element)
  {
    setName(XMLUtil.getAttribute(element, NAME_ATTR));
    setDescription(XMLUtil.getAttribute(element, DESCRIPTION_ATTR));
    setGroup(XMLUtil.getAttribute(element, GROUP_ATTR));
    setOrder(XMLUtil.getAttribute(element, ORDER_ATTR));
    // The indentLevel attribute must be an integer string; for example "2" gives 2, while a
    // non-numeric value makes Integer.parseInt throw NumberFormatException out of the constructor.
    setIndentLevel(Integer.parseInt(XMLUtil.getAttribute(element, INDENT_LEVEL_ATTR)));
  }

  //// ACCESSOR METHODS
  public String getName()
  {
    return mName;
  }

  private void setName(String newValue)
  {
    mName = newValue;
  }

  public String getDescription()
  {
    return mDescription;
  }

  private void setDescription(String newValue)
  {
    mDescription = newValue;
  }

  public String getGroup()
  {
    return mGroup;
  }

  private void setGroup(String newValue)
  {
    // A missing group is stored as an empty string, so mGroup is never null.
    if (newValue == null)
      newValue = "";

    mGroup = newValue;
  }

  public String getOrder()
  {
    return mOrder;
  }

  private void setOrder(String newValue)
  {
    mOrder = newValue;
  }

  public int getIndentLevel()
  {
    return mIndentLevel;
  }

  private void setIndentLevel(int newValue)
  {
    mIndentLevel = newValue;
  }

  PluginMember generateFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    ComponentTypeRef componentTypeRef = null;

    try {
      SingleComponentTypeRefQuery query =
          SingleComponentTypeRefQuery.byName(plugin.getName() +
                                             Plugin.NAME_SEPARATOR +
                                             mName);
      // The lookup uses the qualified name; for a plugin "p" and a type "t" it is "p",
      // NAME_SEPARATOR, "t".
      componentTypeRef = query.select();
    } catch (NoResultsFoundException e) {
      // No existing reference: a new one owned by this plugin is filled in instead.
      componentTypeRef = new ComponentTypeRef(plugin.getID());
    }

    componentTypeRef.setSimpleName(mName);

    // Description is overwritten only when the attribute was given, so an existing reference keeps
    // its stored description. Group, order and indent level are always overwritten.
    if (mDescription != null)
      componentTypeRef.setDescription(mDescription);

    componentTypeRef.setGroup(mGroup);
    componentTypeRef.setOrder(mOrder);
    componentTypeRef.setIndentLevel(mIndentLevel);

    return componentTypeRef;
  }

  String getObjectType()
  {
    return PersistenceManager.getObjectName(ComponentTypeRefImplTable.DEFAULT.getJavaClass())
        .toString();
  }

  String getObjectIdentifier()
  {
    return mName;
  }
}

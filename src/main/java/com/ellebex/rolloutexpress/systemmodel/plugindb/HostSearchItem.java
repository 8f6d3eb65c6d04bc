/*
 * Parses a hostSearch element into a name, a description and a HostSearchCriteria. The criteria
 * are built from three optional children: an attribute criteria list, application-type flags and
 * physical/virtual flags. The constructor rejects criteria that isEmptyCriteria reports as empty.
 * generateFromXML finds the host search named by the plugin name, Plugin.NAME_SEPARATOR and this
 * name, or creates one owned by the plugin. It copies the fields, saves the search and registers
 * its ID with the plugin.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppTypeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AttributeCriteriaList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ComparisonType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.PhysicalCriteria;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSearchQuery;
import com.ellebex.util.regex.GlobPattern;

import org.w3c.dom.Element;

public class HostSearchItem extends PluginItem
{
  //// ATTRIBUTES
  private String             mName;
  private String             mDescription;
  private HostSearchCriteria mCriteria;

  //// CONSTANTS
  static final String ELEMENT_NAME = "hostSearch";

  private static final String NAME_ATTR = "name";
  private static final String DESCRIPTION_ATTR = "description";

  private static final String APP_TYPE_ELEMENT_NAME = "appTypeCriteria";
  private static final String PHYSICAL_ELEMENT_NAME = "physicalCriteria";
  private static final String CRITERIA_LIST_ELEMENT = "criteriaList";
  private static final String CRITERIA_ELEMENT_NAME = "criteria";

  private static final String PATTERN_ATTR = "pattern";
  private static final String MATCH_ATTR = "match";
  private static final String MS_ATTR = "ms";
  private static final String LD_ATTR = "ld";
  private static final String RA_ATTR = "ra";
  private static final String PHYSICAL_ATTR = "physical";
  private static final String VIRTUAL_ATTR = "virtual";

  //// CONSTRUCTORS
  private HostSearchItem()
  {
  }

  HostSearchItem(Element element)
    throws PluginException
  {
    setName(XMLUtil.getAttribute(element, NAME_ATTR));
    setDescription(XMLUtil.getAttribute(element, DESCRIPTION_ATTR));

    mCriteria = new HostSearchCriteria();
    mCriteria.setAttributeCriteriaList(readCriteriaList(element));
    mCriteria.setAppTypeCriteria(readAppTypeCriteria(element));
    mCriteria.setPhysicalCriteria(readPhysicalCriteria(element));

    // Checked after all three parts are set, so it judges the combined criteria; failure throws
    // emptySearchCriteria carrying the search name.
    if (mCriteria.isEmptyCriteria()) {
      throw PluginException.emptySearchCriteria(getName());
    }
  }

  /**
   * Uses only the first criteriaList child and turns each criteria element in it into one
   * AttributeCriteria; with no criteriaList the returned list is empty.
   */
  private AttributeCriteriaList readCriteriaList(Element element)
  {
      AttributeCriteriaList attrCriteriaList = new AttributeCriteriaList();

      Element[] list = XMLUtil.getChildren(element, CRITERIA_LIST_ELEMENT);

      if (list.length > 0) {
        Element[] criteriaList = XMLUtil.getChildren(list[0], CRITERIA_ELEMENT_NAME);

        for (int i = 0; i < criteriaList.length; i++) {
          Element criteriaElem = criteriaList[i];
          String name = XMLUtil.getAttribute(criteriaElem, "name");
          // Without a match attribute the comparison is EQUALS; otherwise the value is lower-cased
          // before the FACTORY lookup, so "EQUALS" and "equals" select the same type.
          ComparisonType comparisonType = ComparisonType.EQUALS;
          String matchStr = XMLUtil.getAttribute(criteriaElem, MATCH_ATTR);

          if (matchStr != null) {
            comparisonType = ComparisonType.FACTORY.get(matchStr.toLowerCase());
          }

          // The pattern attribute is compiled as a glob and paired with the attribute name and
          // comparison type.
          GlobPattern globPattern =
              GlobPattern.create(XMLUtil.getAttribute(criteriaElem, PATTERN_ATTR));

          attrCriteriaList.add(AttributeCriteria.create(name,
                                                        comparisonType,
                                                        globPattern));
        }
      }
      return attrCriteriaList;
  }

  /**
   * With no appTypeCriteria child, a default AppTypeCriteria is returned unchanged. With one, each
   * of ms, ld and ra defaults to false; for example ms="true" alone sets only setIncludeMS to
   * true.
   */
  private AppTypeCriteria readAppTypeCriteria(Element element)
  {
      AppTypeCriteria appTypeCriteria = new AppTypeCriteria();

      Element[] list = XMLUtil.getChildren(element, APP_TYPE_ELEMENT_NAME);

      if (list.length > 0) {
        Element appType = list[0];

        appTypeCriteria.setIncludeMS(XMLUtil.getBooleanAttribute(appType,
                                                                 MS_ATTR,
                                                                 false));

        appTypeCriteria.setIncludeLD(XMLUtil.getBooleanAttribute(appType,
                                                                 LD_ATTR,
                                                                 false));

        appTypeCriteria.setIncludeRA(XMLUtil.getBooleanAttribute(appType,
                                                                 RA_ATTR,
                                                                 false));
      }
      return appTypeCriteria;
  }

  /**
   * Works like readAppTypeCriteria: physical="true" with virtual omitted gives includePhysical
   * true and includeVirtual false.
   */
  private PhysicalCriteria readPhysicalCriteria(Element element)
  {
      PhysicalCriteria physicalCriteria = new PhysicalCriteria();

      Element[] list = XMLUtil.getChildren(element, PHYSICAL_ELEMENT_NAME);

      if (list.length > 0) {
        Element physical = list[0];

        physicalCriteria.setIncludePhysical(XMLUtil.getBooleanAttribute(physical,
                                                                 PHYSICAL_ATTR,
                                                                 false));

        physicalCriteria.setIncludeVirtual(XMLUtil.getBooleanAttribute(physical,
                                                                 VIRTUAL_ATTR,
                                                                 false));
      }
      return physicalCriteria;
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

  public HostSearchCriteria getCriteria()
  {
    return mCriteria;
  }

  PluginMember generateFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    HostSearch hostSearch = null;

    try 
    {
      SingleHostSearchQuery query =
         SingleHostSearchQuery.byName(plugin.getName() +
                                      Plugin.NAME_SEPARATOR +
                                      mName);

      hostSearch = query.select();
    } 
    catch (NoResultsFoundException e) 
    {
      // No stored search under the qualified name, so a new one owned by this plugin is created
      // and later saved as new.
      hostSearch = new HostSearch(plugin.getID());
    }

    hostSearch.setSimpleName(mName);

    // Description is overwritten only when the attribute was given; the simple name and the
    // criteria are always replaced.
    if (mDescription != null) 
    {
      hostSearch.setDescription(mDescription);
    }

    hostSearch.setCriteria(mCriteria);

    // Unlike ComponentTypeItem, this item saves its own object before registering the ID with the
    // plugin, so the ID comes from the saved record.
    hostSearch.save();

    plugin.addHostSearch(hostSearch.getID());

    return hostSearch;
  }

  String getObjectType()
  {
    return PersistenceManager.getObjectName(HostSearchImplTable.DEFAULT.getJavaClass())
        .toString();
  }

  String getObjectIdentifier()
  {
    // The simple name, without the plugin prefix used for the lookup.
    return mName;
  }
}

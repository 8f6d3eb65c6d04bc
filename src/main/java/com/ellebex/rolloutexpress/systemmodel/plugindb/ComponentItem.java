/*
 * Reads a component element from a plugin descriptor. It takes a jar entry path, a major-version
 * flag and an optional first systemService, componentType and resource child. generateFromXML
 * turns these into persisted objects: it generates any embedded resource, reads the component
 * definition from the jar entry, and checks the component's local resource against the
 * declaration. It then saves the component and attaches saved component type and system service
 * references that point at it. The plugin is told every new ID.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Comparator;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;

import java.io.InputStream;

import org.w3c.dom.Element;

public class ComponentItem extends PluginItem
{
  //// CONSTANTS
  static final String ELEMENT_NAME = "component";

  private static final String JAR_PATH_ATTR = "jarPath";
  private static final String MAJOR_VERSION_ATTR = "majorVersion";

  private static final String SYSTEM_SERVICE_ELEMENT_NAME = "systemService";
  private static final String COMPONENT_TYPE_ELEMENT_NAME = "componentType";
  private static final String RESOURCE_ELEMENT_NAME = "resource";

  //// ATTRIBUTES
  private      String            mJarPath;
  /**
   * Passed to ComponentSaveContext.setSaveAsNewMajor when the component is saved; false when the
   * majorVersion attribute is absent.
   */
  private      boolean           mMajorVersion;
  private      ComponentTypeItem mComponentType;
  private      SystemServiceItem mSystemService;
  private      ResourceItem      mResource;

  //// CONSTRUCTION
  private ComponentItem()
  {
  }

  ComponentItem(Element element, PluginDescriptor descriptor)
    throws PluginException
  {
    // Must run before setJarPath, which dereferences mDescriptor to look up the jar entry; at this
    // point mResource is still null, so only the descriptor is stored.
    setDescriptor(descriptor);

    setJarPath(XMLUtil.getAttribute(element, JAR_PATH_ATTR));
    setMajorVersion(XMLUtil.getBooleanAttribute(element, MAJOR_VERSION_ATTR, false));

    Element[] list = null;

    // Only the first child of each kind is used and any extras are ignored; a missing child leaves
    // its field null, which generateFromXML tests before generating that part.
    list = XMLUtil.getChildren(element, SYSTEM_SERVICE_ELEMENT_NAME);

    if (list.length > 0) {
      mSystemService = new SystemServiceItem(list[0]);
    }

    list = XMLUtil.getChildren(element, COMPONENT_TYPE_ELEMENT_NAME);

    if (list.length > 0) {
      mComponentType = new ComponentTypeItem(list[0]);
    }

    list = XMLUtil.getChildren(element, RESOURCE_ELEMENT_NAME);

    if (list.length > 0) {
      mResource = new ResourceItem(list[0], descriptor);   
    }
  }

  /**
   * Call this and pass the PluginDescriptor in to set it into this
   * instance and any children that are expecting the descriptor for
   * further initialization.
   */
  void setDescriptor(PluginDescriptor descriptor) {
    mDescriptor = descriptor;

    // The resource receives the descriptor only if a ResourceItem already exists when this is
    // called.
    if (mResource != null) {
      mResource.setDescriptor(descriptor);
    }
  }

  //// PUBLIC METHODS
  public InputStream getInputStream()
    throws PluginException
  {
    // Opens the component's XML definition inside the plugin jar; getComponentFromXML parses it.
    return mDescriptor.getEntryInputStream(getJarPath());
  }

  //// ACCESSOR METHODS
  private String getJarPath()
  {
    return mJarPath;
  }

  private void setJarPath(String newValue)
    throws PluginException
  {
    // Validate the path by using it to get a reference to the zip
    // entry.

    mDescriptor.getJarEntry(newValue);
    // Assigned only after getJarEntry returns, so an exception from the lookup leaves mJarPath
    // unset and aborts construction.
    mJarPath = newValue;
  }

  public boolean getMajorVersion()
  {
    return mMajorVersion;
  }

  private void setMajorVersion(boolean newValue)
  {
    mMajorVersion = newValue;
  }

  public ComponentTypeItem getComponentType()
  {
    return mComponentType;
  }

  public SystemServiceItem getSystemService()
  {
    return mSystemService;
  }

  public ResourceItem getResource()
  {
    return mResource;
  }

  PluginMember generateFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    // Handle any embedded resource.
    boolean isResourceDefined = mResource != null;
    // The embedded resource is generated before the component is read, and its ResourceItem is
    // compared with the component's local resource further down.
    if (isResourceDefined)
      mResource.generateFromXML(plugin);

    Component comp = getComponentFromXML(plugin);

    RsrcInfo rInfo  = comp.getLocalResource();

    // Only a file-type local resource gets the configTemplate parameter, set to "true" or "false"
    // from getConfigurable; any other case stores a SourceInfo with no parameters, and it is
    // always set on the component.
    SourceInfo si = new SourceInfo(null, null, null, null);

    if (null != rInfo && rInfo.getTypeName().equals(RsrcInfo.getFileTypeName())) {
      if (rInfo.getConfigurable()) {
        si.addParameter(CONFIG_TEMPLATE_VAR, TRUE, "configuration template");
      } else {
        si.addParameter(CONFIG_TEMPLATE_VAR, FALSE, "not a configuration template");
      }
    }
    comp.setSourceInfo(si);

    if (isResourceDefined) {
      // With a declared resource, the component must be simple and its local resource ID must
      // equal the declared one. For example, a declared resource whose ID differs from the
      // component's local resource fails with componentResourceMismatch.
      if (comp.isSimpleComponent() && rInfo != null &&
          rInfo.getResourceID().equals(mResource.getResource().getResourceID())) {
        plugin.addResource(rInfo.getResourceID());
      } else {
        throw PluginException.componentResourceMismatch(plugin.getName(),
                                                        plugin.getVersionNumber().getAsString(),
                                                        mResource.getName(),
                                                        comp.getName());
      }
    } else if (rInfo != null &&
               !plugin.getID().equals(rInfo.getPluginID())) {
      throw PluginException.componentResourceMismatch2(plugin.getName(),
                                                       plugin.getVersionNumber().getAsString(),
                                                       comp.getName(),
                                                       rInfo.getName());
    }

    ComponentSaveContext context = new ComponentSaveContext();
    context.setSaveAsNewMajor(mMajorVersion);
    context.setLatestVersion(comp);
    context.setHideLatest(true);
    context.setImportSettings(true);

    // Runs before comp.save, so an exception from the ownership check stops the component from
    // being saved or added to the plugin.
    validatePluginOwnership(plugin, comp.getPluginID(),
                            ELEMENT_NAME,
                            comp.getName());

    comp.save(context);

    plugin.addComponent(comp.getID());

    // Generate object for component type association.
    if (mComponentType != null) {
      // ComponentTypeItem returns an unsaved reference; it is pointed at this component by path,
      // name and version string, and saved here.
      ComponentTypeRef ct = (ComponentTypeRef)mComponentType.generateFromXML(plugin);

      ComponentRef cr = new ComponentRef(comp.getPath(),
                                         comp.getName(),
                                         comp.getVersionNumber().getAsString());

      ct.setComponentRef(cr);
      ct.save();

      plugin.addComponentType(ct.getID());
    }

    // Generate object for system service installation.
    if (mSystemService != null) {
      SystemServiceRef ss = (SystemServiceRef)mSystemService.generateFromXML(plugin);

      // Binds the system service to exactly this component version through Comparator.EQUAL.
      InstalledComponentRef icr =
          new InstalledComponentRef(comp.getPath(),
                                    comp.getName(),
                                    comp.getVersionNumber().getAsString(),
                                    Comparator.EQUAL,
                                    false,
                                    null,
                                    false);

      ss.setInstalledComponentRef(icr);
      ss.save();

      plugin.addSystemService(ss.getID());
    }

    return comp;
  }

  private Component getComponentFromXML(PluginImpl plugin)
    throws PersistenceManagerException, RPCException
  {
    // If this component is already in the database then we will load
    // that copy and update it, else we will create a new copy.  The
    // lookup is based on the path and name of the component.
    Component comp = new Component(plugin.getID());
    // The component is first parsed fresh and owned by this plugin; its path and name then drive
    // the lookup of an existing copy.
    comp.readFromXML(getInputStream());

    try {
      SingleComponentQuery q = SingleComponentQuery.byName(comp.getPath(),
                                                           comp.getName(),
                                                           null);
      Component c = q.select();
      // The new definition is round-tripped through XML onto the stored object, so the database
      // copy found is the one updated and later saved.
      c.readFromXML(comp.writeToXML());
      comp = c;
    } catch (NoResultsFoundException e) {
    }
    return comp;
  }

  String getObjectType()
  {
    return PersistenceManager.getObjectName(ComponentImplTable.DEFAULT.getJavaClass())
        .toString();
  }

  String getObjectIdentifier()
  {
    return mJarPath;
  }

  //// CONSTANTS
  private static final String CONFIG_TEMPLATE_VAR = "configTemplate";

  /**
   * String values "true" and "false" used as the configTemplate parameter value.
   */
  private static final String TRUE = new Boolean(true).toString();
  private static final String FALSE = new Boolean(false).toString();
}

package com.sun.n1.sps.plugin.browse;

import com.ellebex.util.message.MessageManager;
import com.sun.n1.sps.plugin.PluginMessage;
import com.sun.n1.sps.plugin.export.ComponentExportException;
import com.sun.n1.sps.plugin.export.SystemData;
import com.sun.n1.util.RPCSerializable;
import com.sun.n1.util.vars.PromptParamList;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Describes the characteristics of Browsers to aid their discovery and use.
 */
public class BrowserInfo
  implements RPCSerializable
{
  //
  // Members
  //
  private String mComponentType;
  private String mBrowserType;
  private String mSysSrvcName;
  private String mPlatform;
  private String mHostSetName;
  private PromptParamList mParams;
  /**
   * Holds unresolved class path entries in insertion order, which is also their order in
   * getBrowserClassPath; duplicates are kept.
   */
  private Vector mClassPathEntries = new Vector();
  private String mBrowserClassNameVar;


  //
  // Constructor
  //

  /**
   * @param inComponentType the name of the component type which can be browsed by the Browser factory that registers this browser
   * @param inBrowserType a unique name for this browser
   * @param inBrowserClassNameVar a variable representing the Browser factory's implementation class which would need to be loaded 
   * @param inBrowserClassPathVar a variable in this browser's System Service that will produce the Browser factory implementation class upon request
   * @param inServiceName the System Service that supports this browser
   * @param inPlatform the platform that this browser works on
   * @param inHostSetName an optional host set that this browser is limited to
   * @param inParams the list of Prompt Parameters to be presented when checking in components that use this browser
   */
  public BrowserInfo(String inComponentType,
                     String inBrowserType, 
                     String inBrowserClassNameVar,
                     String inBrowserClassPathVar,
                     String inServiceName,
                     String inPlatform, 
                     String inHostSetName,
                     PromptParamList inParams)
  {
    // Delegating first sets every field and the params copy, so the service entry becomes the
    // first class path entry.
    this(inComponentType, inBrowserType, inBrowserClassNameVar, inServiceName, inPlatform, 
         inHostSetName, inParams);
    addToClassPathFromSystemService(inServiceName, inBrowserClassPathVar);
  }

  public BrowserInfo(String inComponentType,
                     String inBrowserType, 
                     String inBrowserClassNameVar,
                     String inServiceName,
                     String inPlatform, 
                     String inHostSetName,
                     PromptParamList inParams)
  {
    mComponentType = inComponentType;
    mBrowserType = inBrowserType ;
    mBrowserClassNameVar = inBrowserClassNameVar;
    mSysSrvcName = inServiceName;
    mPlatform = inPlatform;
    mHostSetName = inHostSetName;
    // A copy of the params is kept, and null becomes an empty list, so objects built by the public
    // constructors never hold a null mParams.
    mParams = ((inParams == null) ? new PromptParamList() :
               ((PromptParamList)inParams.clone()));
  }

  /**
   * For RPC/XML-RPC, do not call
   */
  private BrowserInfo() {}


  //
  // Public Methods
  //

  public void addToClassPathFromSystemService(String inSsName, String inVarName) {
    // Only the names are stored; the value is looked up each time getBrowserClassPath runs.
    mClassPathEntries.add(new SystemServiceClassPathEntry(inSsName, inVarName));
  }

  public void addToClassPathFromPluginComponent(String inVarName) {
    mClassPathEntries.add(new PluginComponentClassPathEntry(inVarName));
  }

  /**
   * Returns the name of the component type that this browser works on
   */
  public String getComponentType() {
    return mComponentType;
  }
  
  /**
   * Returns a string uniquely identifying this browser
   */
  public String getBrowserType() {
    return mBrowserType;
  }

  /**
   * Returns the variable holding the class name of this browser's factory implementation
   */
  public String getBrowserClassNameVar() {
    return mBrowserClassNameVar;
  }

  /**
   * Returns the name of the service that must be running to support this browser
   */
  public String getServiceName() {
    return mSysSrvcName;
  }

  /**
   * Returns the platform this browser works on
   */
  public String getPlatform() {
    return mPlatform;
  }

  /**
   * Returns the optional host set name that limits this browser's availability, or null if not applicable
   */
  public String getLimitToHostSet() {
    return mHostSetName;
  }

  /**
   * Returns a list of the prompt parameters that must be collected for components that
   * use this browser
   */
  public PromptParamList getCheckinOptions() {
    // Hands out a clone, matching the copy taken in the constructor, rather than mParams itself.
    return (PromptParamList)mParams.clone();
  }


  /**
   * Returns a class path that will work in the System Service environment
   * represented by sysData
   */
  public String getBrowserClassPath(SystemData sysData)
    throws BrowserException
  {
    // Entries are joined with ';' in insertion order: values "a.jar" and "b.jar" give
    // "a.jar;b.jar". With no entries the result is "".
    String ret = "";
    Iterator iter = mClassPathEntries.iterator();
    while (iter.hasNext()) {
      try {
        ClassPathEntry cpe = (ClassPathEntry)iter.next();
        String cp = cpe.getCPValue(sysData);
        // The separator test looks at the accumulated string, so a first entry resolving to ""
        // adds nothing and the next entry gets no leading ';'.
        ret += ((ret.equals("") ? cp : (";" + cp)));
      } catch (ComponentExportException ee) {
        // Callers see only BrowserException; the cause of ee is carried over, not ee itself.
        throw new BrowserException(ee.getPluginMessage(),ee.getCause());
      }
    }
    return ret;
  }


  //
  // Class path entries
  //

  private interface ClassPathEntry
    extends RPCSerializable
  {
    /**
     * Resolves this entry to a class path value, or throws when no value can be found.
     */
    public String getCPValue(SystemData sysData)
      throws BrowserException, ComponentExportException;
  }

  private static final class SystemServiceClassPathEntry
    implements ClassPathEntry
  {
    private String mSSName;
    private String mVarName;
    /**
     * No-arg constructor for RPC deserialization, as with BrowserInfo.
     */
    private SystemServiceClassPathEntry() {}
    private SystemServiceClassPathEntry(String inSSName, String inVarName) {
      mSSName = inSSName;
      mVarName = inVarName;
    }
    public String getCPValue(SystemData sysData)
      throws BrowserException, ComponentExportException 
    {
      String val = null;
      // A ComponentExportException thrown here is converted to BrowserException by
      // getBrowserClassPath.
      VariableSettingsSource sysSrvcData = sysData.getSystemServiceVars(mSSName);
      if (sysSrvcData != null) {
        // accommodate ideal (un-guaranteeable) semantics of SystemData by accepting null for a
        // system service that isn't in fact deployed
        val = sysSrvcData.getVarValue(mVarName);
      }
      // An undeployed service and an unset variable both end here, as one error naming the service
      // and the variable.
      if (val == null) {
        throw new BrowserException(new ROXBundlePluginMessage("hierarchies.NULL_CLASSPATH_ENTRY_SS",
                                                              new Object[]{mSSName, mVarName}));
      }
      return val;
    }
  }

  private static final class PluginComponentClassPathEntry
    implements ClassPathEntry
  {
    private String mVarName;
    private PluginComponentClassPathEntry() {}
    private PluginComponentClassPathEntry(String inVarName) {
      mVarName = inVarName;
    }
    public String getCPValue(SystemData sysData)
      throws BrowserException, ComponentExportException
    {
      String val = null;
      // Null plugin component data falls through to the same null-value error below.
      VariableSettingsSource pcData = sysData.getPluginComponentVars();
      if (pcData != null) {
        // accommodate ideal (un-guaranteeable) semantics of SystemData by accepting null for a
        // plugin component that isn't in fact deployed
        val = pcData.getVarValue(mVarName);
      }
      if (val == null) {
        throw new BrowserException(new ROXBundlePluginMessage("hierarchies.NULL_CLASSPATH_ENTRY_PC",
                                                              new Object[]{mVarName}));
      }
      return val;
    }
  }


  private static class ROXBundlePluginMessage
    extends PluginMessage
  {
    public ROXBundlePluginMessage(String inKey, Object arg[]) {
      super(inKey, arg);
    }
    /**
     * Text is looked up by key through MessageManager for inLocale.
     */
    public String getMessageValue(Locale inLocale) {
      return MessageManager.messageAsString(getKey(), inLocale);
    }
  }
}

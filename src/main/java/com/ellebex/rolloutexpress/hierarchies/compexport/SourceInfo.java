package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.string.CSVUtil;
import com.ellebex.util.string.StringUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * {@code SourceInfo} contains information about the source for a
 * resource & data to be checked into a parent component.
 */
public class SourceInfo
  implements VariableSettingsSource, RPCSerializable
{
  private HostID mHost;
  private String mBrowserType;
  private String mBrowseLocation;
  private String mResourceLocation;
  /**
   * mData and mParameterNames must hold the same names. The Vector keeps first-insertion order,
   * which getVarNames and the persist string depend on.
   */
  private Hashtable mData; //name->tuple mapping
  private Vector mParameterNames;

  /**
   * Constructs a new instance.  <CODE>null</CODE> browser type and
   * locations are replaced by the empty string.
   */
  public SourceInfo(HostID host,
                    String browserType,
                    String browseLocation,
                    String resourceLocation)
  {
    // A null host stays null, unlike the three strings.
    mHost = host;
    mBrowserType = (browserType == null ? "" : browserType);
    mBrowseLocation = (browseLocation == null ? "" : browseLocation);
    mResourceLocation = (resourceLocation == null ? "" : resourceLocation);

    mData = new Hashtable();
    mParameterNames = new Vector();
  }

  /**
   * Creates an empty SourceInfo instance with no state.
   */
  private SourceInfo()
  {
    //empty
  }

  /**
   * Returns the host on which the resource and data to check in reside.
   *
   * @return the host
   */
  public HostID getHost()
  {
    return mHost;
  }

  /**
   * Returns the browser that was used to browse the host for the
   * check-in source.
   *
   * @return the browser, or the empty string if this information
   *         is not available.
   */
  public String getBrowserType()
  {
    return mBrowserType;
  }

  /**
   * Updates the browser used to navigate to the resource.
   *
   * @param browserType the navigating browser
   */
  void setBrowserType(String browserType)
  {
    mBrowserType = (browserType == null ? "" : browserType);
  }

  /**
   * Returns the location entered by the user when they indicated the
   * source of the resource and data to check.
   *
   * @return the location, or the empty string if this information
   *         is not available.
   */
  public String getBrowseLocation()
  {
    return mBrowseLocation;
  }

  /**
   * Returns the exact resource name of the data that was checked-in.  It
   * is the name of the file or directory that was checked in.
   *
   * @return the location, or the empty string if this information
   *         is not available.
   */
  public String getResourceLocation()
  {
    return mResourceLocation;
  }
  
  /**
   * Returns a String formed by the SourceInfo data that can be used to
   * reconstitute the SourceInfo.
   *
   * @return the info as a String
   */
  public String getPersistString()
  {
    // Layout: browser type, browse location and resource location, then one CSV field (name,
    // value, description) per parameter in insertion order, joined with composePSV. Two parameters
    // give 5 fields.
    String[] names = getVarNames();
    String[] dataCSV = new String[names.length + 3];

    int i = 0;
    dataCSV[i++] = getBrowserType();
    dataCSV[i++] = getBrowseLocation();
    dataCSV[i++] = getResourceLocation();

    for ( int j = 0; j < names.length; j++ )
    {
      DataTuple tuple = (DataTuple)mData.get(names[j]);

      dataCSV[i++] = tuple.getCSVList();
    }

    return CSVUtil.composePSV(dataCSV);
  }

  /**
   * Reconstitutes the data from the specified information into a new
   * {@code SourceInfo} instance.
   *
   * @param host      the host where the data resides
   * @param persistString the string returned by the {@code getPersistString}
   *                      method
   *
   * @return the newly reconstituted instance
   */
  public static SourceInfo reconstitute(HostID host, String persistString)
  {
    String browserType = null;
    String browseLocation = null;
    String resourceLocation = null;

    String[] data;
    int i = 0;

    // A null or empty persist string yields empty strings for all three locations and no
    // parameters.
    if ( StringUtil.isEmpty(persistString) )
    {
      data = new String[0];
    }
    else
    {
      // The first three fields are always read as the locations; every field after them is a
      // parameter tuple.
      data = CSVUtil.splitPSV(persistString);

      browserType = data[i++];
      browseLocation = data[i++];
      resourceLocation = data[i++];
    }

    SourceInfo si = new SourceInfo(host,
                                   browserType,
                                   browseLocation,
                                   resourceLocation);

    for ( ; i < data.length; i++ )
    {
      // Goes through addTuple, so a repeated name keeps its first position and takes the later
      // value.
      si.addTuple(new DataTuple(data[i]));
    }

    return si;
  }

  /**
   * Adds the specified parameter and value to this instance's data set.
   * If the parameter already exists, it overwrites the old value with
   * the new.  In either case, if the specified value is <CODE>null</CODE>,
   * it is replaced by the empty string.  The variable's description is set
   * to the specified value.
   *
   * @throws NullPointerException if the parameter is null or
   *                              the empty string
   */
  public void addParameter(String name, String val, String desc)
  {
    addTuple(new DataTuple(name, val, desc));    
  }

  /**
   * Adds the specified tuple and value to this instance's data set.
   * If the parameter already exists, it overwrites the old value with
   * the new.
   */
  private void addTuple(DataTuple tuple)
  {
    // A new name is appended to the order list. An existing name keeps its position and only its
    // tuple is replaced.
    DataTuple existingTuple = (DataTuple)mData.get(tuple.getName());

    if ( existingTuple == null )
    {
      mParameterNames.add(tuple.getName());
    }

    mData.put(tuple.getName(), tuple);
  }

  /**
   * Removes the specified parameter and value from this instance's data set.
   *
   * @param name the parameter name or <CODE>null</CODE>
   */
  public void removeParameter(String name)
  {
    if ( name == null )
    {
      return;
    }

    mData.remove(name);
    mParameterNames.remove(name);
  }

  // Implementation of VariableSettingsSource methods.
  public boolean containsVarValue(String varName)
  {
    return mData.containsKey(varName);
  }

  /**
   * Names are returned in the order they were first added.
   */
  public String[] getVarNames()
  {
    return (String[])mParameterNames.toArray(new String[0]);
  }

  public String getVarValue(String varName)
  {
    DataTuple tuple = (DataTuple)mData.get(varName);

    if ( tuple == null )
    {
      return null;
    }

    return tuple.getValue();
  }

  public String getVarDescription(String varName)
  {
    DataTuple tuple = (DataTuple)mData.get(varName);

    if ( tuple == null )
    {
      return null;
    }

    return tuple.getDescription();
  }

  /**
   * Descriptions line up index for index with getVarNames.
   */
  public String[] getVarDescriptions()
  {
    String[] names = getVarNames();
    String[] descriptions = new String[names.length];

    for(int i=0; i<names.length; i++)
    {
      descriptions[i] = getVarDescription(names[i]);
    }

    return descriptions;
  }
  
  /**
   * Requires only a host and a non-empty resource location. The browser fields and parameters play
   * no part.
   */
  public static boolean containsCheckinCurrentData(SourceInfo si)
  {
    if ((si != null) && 
        (si.getHost() != null) &&
        !StringUtil.isEmpty(si.getResourceLocation()))     
    {
      return true;
    }
    
    return false;
  }

  /**
   * This SourceInfo instance and the specified instance are deemed to be
   * equal if and only if their hosts are equal and their persist strings,
   * as returned by {@code getPersistString}, are equal.
   *
   * @param obj the instance to check against
   * @return <CODE>true</CODE> if the instances are equal
   */
  public boolean equals(Object obj)
  {
    // Parameter order is part of the persist string, so the same parameters added in a different
    // order are not equal.
    if ( this == obj )
    {
      return true;
    }

    if ( obj == null ||
         ! ( obj instanceof SourceInfo ) )
    {
      return false;
    }

    SourceInfo si = (SourceInfo)obj;

    if ( ! ObjectUtil.equals(getHost(), si.getHost()) )
    {
      return false;
    }

    return getPersistString().equals(si.getPersistString());
  }

  public int hashCode()
  {
    // Built from the same host and persist string as equals, so equal instances hash alike.
    return (getHost() == null ? 0 : getHost().hashCode()) + getPersistString().hashCode();
  }

  public String toString()
  {
    return "Host:"+getHost() + " PersistString:" + getPersistString();
  }
  
  /**
   * Returns a deep clone of this source info object.  Changes to the
   * deep clone won't be reflected in the original and vice-versa.
   *
   * @return a deep clone of this source info object
   */
  public SourceInfo getDataClone()
  {
    // Round-trips through the persist string, so the clone shares no tables or tuples with this
    // instance.
    return SourceInfo.reconstitute(getHost(), getPersistString());
  }

  /**
   * A {@code DataTuple} is a name/value/description triple.
   */
  private static class DataTuple
    implements RPCSerializable
  {
    private String mName;
    private String mVal;
    private String mDesc;

    /**
     * Empty or null names are rejected with NullPointerException, as addParameter documents.
     */
    public DataTuple(String name, String val, String desc)
    {
      if ( StringUtil.isEmpty(name) )
      {
        throw new NullPointerException();
      }

      mName = name;

      mVal = val;

      //null vals are replaced by the empty string
      if ( mVal == null )
      {
        mVal = "";
      }

      mDesc = desc;

      //null desc are replaced by the empty string
      if ( mDesc == null )
      {
        mDesc = "";
      }
    }

    /**
     * Reads a field written by getCSVList as name, value, description. The null-to-empty
     * replacement of the other constructor is not applied.
     */
    public DataTuple(String csvList)
    {
      String[] listVals = CSVUtil.splitCSV(csvList);

      if ( StringUtil.isEmpty(listVals[0]) )
      {
        throw new NullPointerException();
      }

      mName = listVals[0];

      //the value is allowed to be null here
      mVal = listVals[1];

      //the description is allowed to be null here
      mDesc = listVals[2];
    }

    public String getName()
    {
      return mName;
    }

    public String getValue()
    {
      return mVal;
    }

    public String getDescription()
    {
      return mDesc;
    }

    public String getCSVList()
    {
      // String consisting of comma separated list of the name, value and description
      return CSVUtil.composeCSV(new String[] { getName(),
                                               getValue(),
                                               getDescription()
                                             });
    }
  }
}

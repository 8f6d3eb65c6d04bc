/*
 * Holds the form state for the host type detail and edit pages: name, description, plugin,
 * permission flags, and an ordered list of attributes with their default values. fetchHostType
 * fills the bean from a stored HostType, the request handlers overwrite its fields from the form,
 * and saveHostType writes them back into mHostType and saves it. Attributes are kept as two
 * parallel vectors, so appendNewAttribute, removeAttribute and swapAttributes always change both
 * at the same index. mObjectID is inherited from ServletBean.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVar;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * This bean holds parameters for the HostType detail pages
 *
 *
 */
public final class HostTypesBean
  extends ServletBean
{
  /**
   * Null until fetchHostType or setHostType sets it; saveHostType creates a new HostType while it
   * is still null.
   */
  private HostType mHostType = null;

  private String mName = "";
  private String mDescription = "";

  /**
   * Both plugin fields stay null when the host type has no plugin.
   */
  private String mPluginName = null;
  private String mPluginID = null;
  /**
   * Both permission flags start as true until loadPermissionLookaheads or the setters change them.
   */
  private boolean mWriteOnPlugin = true;
  private boolean mHasWriteOnHostTypes = true;
  
  /**
   * These hold the attribute typed into the add row. appendNewAttribute clears them only after the
   * attribute is added.
   */
  private String mNewName = "";
  private String mNewDefault = "";
  /**
   * Element i of mAttrNames and element i of mDefaults form one attribute. saveHostType reads
   * mDefaults at each index of mAttrNames, so a shorter mDefaults throws
   * ArrayIndexOutOfBoundsException.
   */
  private Vector mAttrNames = new Vector();
  private Vector mDefaults = new Vector();
  private String mMode = "";
  private boolean mIsHidden =false;
  private boolean mIsNew =false;
  private boolean mIsBaseClass =false;

  /**
   * The update count is copied from the stored object and passed back to it just before saving.
   */
  private int mUpdateCount = 0;

  //getter/setter methods
  public void setID(String inID)
  {
    this.mObjectID = new HostTypeID(inID);
  }
  public void setIsHidden(boolean inVal)
  {
    mIsHidden = inVal;
  }
  public void setIsNew(boolean inVal)
  {
    mIsNew = inVal;
  }
  public void setName(String inName)
  {
    mName = inName;
  }
  public void setDescription(String inDesc)
  {
    mDescription = inDesc;
  }
  public void setPluginID(String inID)
  {
    mPluginID = inID;
  }
  public void setPluginName(String inName)
  {
    mPluginName = inName;
  }
  public void setWriteOnPlugin(boolean inVal)
  {
    mWriteOnPlugin = inVal;
  }
  public void setHasWriteOnHostTypes(boolean inVal)
  {
    mHasWriteOnHostTypes = inVal;
  }
  public void setNewName(String inName)
  {
    mNewName = inName;
  }
  public void setNewDefault(String inDef)
  {
    mNewDefault = inDef;
  }
  public void setHostType(HostType inObj)
  {
    mHostType = inObj;
  }
  public void setMode(String inMode)
  {
    mMode = inMode;
  }
  public void setIsBaseClass(boolean inVal)
  {
    mIsBaseClass = inVal;
  }
  public void setUpdateCount(int inCount)
  {
    this.mUpdateCount = inCount;
  }
  /**
   * The given vectors are kept as they are, not copied, so later edits in the bean also change the
   * caller's vectors.
   */
  public void setNamesAndDefaults(Vector inNames, Vector inDefaults)
  {
    mAttrNames = inNames;
    mDefaults = inDefaults;
  }
  
  public boolean getIsHidden()
  {
    return mIsHidden;
  }
  public boolean getIsNew()
  {
    return mIsNew;
  }
  public String getName()
  {
    return mName;
  }
  public String getDescription()
  {
    return mDescription;
  }
  public String getNewName()
  {
    return mNewName;
  }
  public String getNewDefault()
  {
    return mNewDefault;
  }
  public HostType getHostType()
  {
    return mHostType;
  }
  /**
   * Each call returns a new array, so changing the array does not change the bean.
   */
  public String[] getAttrNames()
  {
    return (String[])mAttrNames.toArray(new String[0]);
  }
  public String[] getDefaults()
  {
    return (String[])mDefaults.toArray(new String[0]);
  }
  public String getMode()
  {
    return mMode;
  }
  public boolean getIsBaseClass()
  {
    return mIsBaseClass;
  }
  public int getUpdateCount()
  {
    return this.mUpdateCount;
  }

  public String getPluginName()
  {
    return mPluginName;
  }
  
  public String getPluginID()
  {
    return mPluginID;
  }

  public boolean getWriteOnPlugin()
  {
    return mWriteOnPlugin;
  }
  
  public boolean getHasWriteOnHostTypes()
  {
    return mHasWriteOnHostTypes;
  }
  
  //utility methods
  
  //load a host type
  public void fetchHostType(String inID)
    throws EllebexException
  {
    Logger.debug("fetchHostType begin for "+inID, this);
    // mIsBaseClass is only ever set to true here, never reset, so a bean already marked as the
    // base class stays marked.
    mObjectID = new HostTypeID(inID);
    mHostType = ((HostTypeID)mObjectID).getByIDQuery().select();
    if ( this.mHostType.getID().equals( SystemPluginConstants.getInstance().DEFAULT_HOST_TYPE_ID ) ) {
      this.mIsBaseClass = true;
    }

    mName = mHostType.getName();
    mDescription = mHostType.getDescription();

      // Determine the plugin name, if any
    PluginID pluginID = this.mHostType.getPluginID();
    if ( pluginID != null ) {
      this.mPluginID = pluginID.toString();
      
      // The plugin's name comes from a separate summary-view query on the plugin ID.
      this.mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();
    }

      //indicate if the user has write permission on the associated plugin
    loadPermissionLookaheads();

    // The stored attributes are appended to the existing vectors rather than replacing them, so
    // they follow any attributes the bean already held.
    HostTypeVarList htvl = mHostType.getVarList();
    String[] names = htvl.getVarNames();
    for (int i = 0; i < names.length; i++)
    {
      mAttrNames.add(names[i]);
      mDefaults.add(htvl.getVarValue(names[i]));
    }
    mIsHidden = mHostType.getVisibility().equals(Visibility.HIDDEN);
    mUpdateCount = mHostType.getUpdateCount();
  }

  //create a new one if needed and save it
  public void saveHostType()
    throws EllebexException
  {
    // A null mHostType means a new host type is being created.
    if (mHostType == null)
    {
      mHostType = new HostType();
    }
    mHostType.setSimpleName(mName);
    mHostType.setDescription(mDescription);

    // A fresh var list is built in vector order, so the form's row order becomes the stored order
    // of the variables.
    HostTypeVarList htvl = new HostTypeVarList();    
    for (int i = 0; i < mAttrNames.size(); i++)
    {
      HostTypeVar htv = new HostTypeVar((String)mAttrNames.elementAt(i),
                                        (String)mDefaults.elementAt(i));
      htvl.add(i,htv);
    }
    mHostType.setVarList(htvl);
    mHostType.setVisibility(mIsHidden ? Visibility.HIDDEN : Visibility.VISIBLE);


    mHostType.setUpdateCount(this.mUpdateCount);

    mHostType.save(false);
  }

  public void appendNewAttribute()
    throws EllebexException
  {
    // Both validations run before anything is added, so if either one throws, the vectors and the
    // pending fields stay unchanged.
    HostTypeVar.validateName(mNewName);
    HostTypeVar.validateDefaultValue(mNewDefault);
    mAttrNames.add(mNewName);
    mDefaults.add(mNewDefault);
    mNewName = "";
    mNewDefault = "";
  }

  /**
   * Vector.remove throws ArrayIndexOutOfBoundsException for an index outside the list; the handle
   * action clamps the index before calling.
   */
  public void removeAttribute(int inIndex)
  {
    mAttrNames.remove(inIndex);
    mDefaults.remove(inIndex);
  }

  //move attribute both the name elements and the defaults
  public void swapAttributes(int inDown, int inUp)
  {
    // Example: names [a,b,c] with swapAttributes(0,2) gives [c,b,a], and the defaults are swapped
    // in the same way. Equal indexes leave both lists unchanged.
    Object temp = mAttrNames.elementAt(inDown);
    mAttrNames.setElementAt(mAttrNames.elementAt(inUp), inDown);
    mAttrNames.setElementAt(temp, inUp);
    
    temp = mDefaults.elementAt(inDown);
    mDefaults.setElementAt(mDefaults.elementAt(inUp), inDown);
    mDefaults.setElementAt(temp, inUp);
  }

  /**
   * The comparison is exact and case-sensitive. mNewName must not be null, since equals is called
   * on it.
   */
  public boolean newNameIsDuplicate()
  {
    for (int i = 0; i < mAttrNames.size(); i++)
    {
      if (mNewName.equals((String)mAttrNames.elementAt(i)))
        return true;
    }
    return false;
  }

  /**
   * The plugin write flag is recomputed only when a host type is loaded; otherwise it keeps its
   * previous value. The host-types write flag is recomputed on every call.
   */
  void loadPermissionLookaheads()
  {
  	if ( this.mHostType != null ) {
  		this.mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin( mHostType );
  	}
  	mHasWriteOnHostTypes = PermissionChecker.hasWriteOnHostTypes();
  }
}

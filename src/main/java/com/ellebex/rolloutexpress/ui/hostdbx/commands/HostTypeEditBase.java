package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeVarList;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * This class contains all of the fields and responsibilities that are shared
 * between the HostType editing commands.
 */
public abstract class HostTypeEditBase extends SessionBase {
  //--------------------------------------------------------
  // Command line argument accesors
  //--------------------------------------------------------
  /**
   * name
   *
   * Optional - purpose the new name for the HostType being edited
   */
  private String mName;
  public void setName(String name) {
    mName = name;
  }
  public String getName() {
    return mName;
  }

  /**
   * description
   *
   * Optional - purpose the new description for the HostType
   */
  private String mDescription;
  public void setDescription(String description) {
    mDescription = description;
  }
  public String getDescription() {
    return mDescription;
  }


  /**
   * attributes
   *
   * Optional - purpose the new list of attributes for this HostType
   */
  private HostTypeVarList mAttributes;
  public void setAttributes(HostTypeVarList attributes) {
    mAttributes = attributes;
  }
  public HostTypeVarList getAttributes() {
    return mAttributes;
  }

  /**
   * isHidden
   *
   * Optional - purpose indicates the new value for the hidden status of the
   * HostType being modified. Pass in null to remain unchanged.
   */
  private Boolean mIsHidden;
  /**
   * Boolean rather than boolean so that null can mean "keep the current visibility".
   */
  public void setIsHidden(Boolean isHidden) {
    mIsHidden = isHidden;
  }
  public Boolean getIsHidden() {
    return mIsHidden;
  }

  //--------------------------------------------------------
  // Helpers
  //--------------------------------------------------------
  protected void setHostType(HostType h) {
    // Each field is copied only when non-null, so null means "leave unchanged". An empty string is
    // not null and does overwrite.
    if (getName() != null) {
      h.setSimpleName(getName());
    }
    if (getDescription() != null) {
      h.setDescription(getDescription());
    }
    if (getIsHidden() != null) {
      // true maps to HIDDEN and false to VISIBLE. booleanValue() cannot hit null, because of the
      // check above.
      h.setVisibility(getIsHidden().booleanValue() ? Visibility.HIDDEN : Visibility.VISIBLE);
    }
    if (getAttributes() != null) {
      h.setVarList(getAttributes());
    }
  }
}

package com.sun.n1.sps.plugin.browse;

import com.sun.n1.util.RPCSerializable;
import com.sun.n1.util.vars.VariableSettingsHolder;
import com.sun.n1.util.vars.VariableSettingsSource;

/**
 * Context for browse data.  Holds variable settings that are carried along with the
 * context so that some state can be preserved for the browser.
 */
public class BrowserContext
  implements VariableSettingsSource, RPCSerializable 
{
  //
  // Members
  //
  private String mFilter = null;
  /**
   * All four VariableSettingsSource methods delegate to this holder, so the context's variable
   * rules are those of VariableSettingsHolder.
   */
  private VariableSettingsHolder mVars = new VariableSettingsHolder();


  //
  // VariableSettingsSource Interface
  //

  public String[] getVarNames() {
    return mVars.getVarNames();
  }


  public String getVarValue(String inVarName) {
    return mVars.getVarValue(inVarName);
  }


  public void setVarValue(String inVarName, String inVarValue) {
    mVars.setVarValue(inVarName, inVarValue);
  }


  public boolean containsVarValue(String inVarName)
  {
    return (mVars.containsVarValue(inVarName));
  }
}

/*
 * Partial BrowserNode keeping its attributes in one VariableSettingsHolder: subclasses write them
 * through the protected setAttribute and removeAttribute, callers read them through
 * getAttributeNames and getAttribute, and getResourceFetchString returns null unless a subclass
 * overrides it.
 */
package com.sun.n1.sps.plugin.browse;

import com.sun.n1.util.vars.VariableSettingsHolder;

public abstract  class BrowserNodeBase
      implements BrowserNode
  {
    // fields
    private VariableSettingsHolder mAttributes = new VariableSettingsHolder();


    // constructor
    protected BrowserNodeBase() {}

 

    // BrowserNode
    public String getResourceFetchString() { return null; }
    public String[] getAttributeNames() {return mAttributes.getVarNames();}
    public String getAttribute(String inName) {
      return mAttributes.getVarValue(inName);
    }


    // protected
    protected void setAttribute(String inName, String inValue) {
      mAttributes.setVarValue(inName, inValue);
    }


    protected void removeAttribute(String inName) {
      mAttributes.removeVarValue(inName);
    }
  }

/*
 * Binds a named JavaBeans property of a command class to a description, so the property's type and
 * value can be read from any command instance through its getter. The constructor resolves the
 * property once from the BeanInfo, and subclasses build on the stored descriptor.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Command;
import com.ellebex.rolloutexpress.ui.CommandElementDescriptor;
import com.ellebex.util.reflect.MethodUtil;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * This is the base class for implementing <code>CommandElementDescriptor</code>.  
 */

public abstract class CommandElementDescriptorBase implements CommandElementDescriptor
{
  /**
   *The description
   */
  private String mDesc = "No information available";

  /**
   * The property descriptor
   */
  private PropertyDescriptor mProp;

  /**
   * Create a new <code>CommandElementDescriptorBase</code> with the given
   * name, bean info, and description.
   */
  public CommandElementDescriptorBase(String name,
                                      BeanInfo info,
                                      String description)
  {
    // The constructor always overwrites the default text, even when the given description is null.
    setDescription(description);

    //determine the property descriptor
    PropertyDescriptor props[] = info.getPropertyDescriptors();

    // Linear scan with an exact, case-sensitive name match; the first match is kept and ends the
    // constructor early. If no property matches, PackageInfo.throwUnknownProperty is called with
    // the name.
    for (int i = 0; i < props.length; i++) {
      if (name.equals(props[i].getName())) {
        setPropertyDescriptor(props[i]);
        return;
      }
    }

    PackageInfo.throwUnknownProperty(name);
  }

  public void
  setDescription(String description)
  {
    mDesc = description;
  }

  public String
  getDescription()
  {
    return mDesc;
  }

  public void
  setPropertyDescriptor(PropertyDescriptor property)
  {
    mProp = property;
  }

  public PropertyDescriptor
  getPropertyDescriptor()
  {
    return mProp;
  }

  public Class
  getType()
  {
    return getPropertyDescriptor().getPropertyType();
  }

  public Object
  get(Command command)
    throws Exception
  {
    // Reads the value by invoking the property's getter on the given command.
    return MethodUtil.invokeMember(getPropertyDescriptor().getReadMethod(), command);
  }
}

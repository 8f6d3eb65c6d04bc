/*
 * Describes one command argument that is tied to a JavaBeans property of the command class. The
 * superclass finds the property in the BeanInfo, and this class adds a tag and a requirement
 * level. Values are written through the property's setter, and the argument renders itself either
 * as an XML fragment or as a one-line help string. Both renderings use the tag, the description
 * and the property type's class name, and differ only in how the requirement level is shown.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.ArgumentDescriptor;
import com.ellebex.rolloutexpress.ui.Command;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.reflect.MethodUtil;
import com.ellebex.util.string.StringUtil;

import java.beans.BeanInfo;

/**
 * ArgumentDescriptorBase is used to define <code>ArgumentDescriptor</code>
 * properties of a <code>CommandHelp</code> implementation.
 * 
 * This class extends <code>CommandElementDescriptorBase</code>.  The
 * optional flag is 0 for required, 1 for optional and 2 for possibly
 * required arguments.
 */
public class
ArgumentDescriptorBase
  extends CommandElementDescriptorBase
  implements ArgumentDescriptor
{

  //***************************************************************************
  // Variables
  //***************************************************************************
  private String mTag;
  /**
   * Compared against ArgumentDescriptor.OPTIONAL, POSSIBLY_REQUIRED and REQUIRED in toXML and
   * toString. A value matching none of them leaves the XML need attribute empty and adds no marker
   * to the text form.
   */
  private int mOptional;

  //***************************************************************************
  // Public Constructors
  //***************************************************************************
  /**
   * Set the name of the argument (which is the name of a direct
   * property on the command object) and the associated
   * <code>BeanInfo</code> object.
   */
  public
  ArgumentDescriptorBase(String name,
                         BeanInfo info,
                         String description,
                         String tag,
                         int optional)
  {
    // The superclass constructor looks the name up among the bean's property descriptors, so the
    // property is resolved before the tag and level are stored.
    super(name, info, description);
    mTag = tag;
    mOptional = optional;
  }

  //***************************************************************************
  // Public Methods
  //***************************************************************************
  public String
  getTag()
  {
    return mTag;
  }

  public int
  getOptional()
  {
    return mOptional;
  }

  public void
  set(Command command, Object val)
    throws Exception
  {
    // Writes through the property's setter on the command. A read-only bean property has a null
    // write method.
    MethodUtil.invokeMember(getPropertyDescriptor().getWriteMethod(), command, val);
  }

  /**
   * Return the XML description of this argument.
   */
  public String
  toXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<argument>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<tag need=\"");
    // The need attribute is picked from the level; for example, OPTIONAL with tag "file" gives
    // <tag need="optional">file</tag>.
    if (getOptional() == ArgumentDescriptor.OPTIONAL) {
      buf.append("optional");
    } else if (getOptional() == ArgumentDescriptor.POSSIBLY_REQUIRED) {
      buf.append("possibly");
    } else if (getOptional() == ArgumentDescriptor.REQUIRED) {
      buf.append("required");
    }
    buf.append("\">");
    buf.append(getTag());
    buf.append("</tag>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append(getDescription());
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<class>");
    buf.append(StringUtil.LINE_SEPARATOR);
    // The class element holds ClassUtil's name for the bean property's type, taken from getType.
    buf.append(ClassUtil.getClassName(getType()));
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</class>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</argument>");
    return buf.toString();
  }

  public String
  toString()
  {
    // For example, tag "file", level OPTIONAL and description "Input" give "-file [O]: Input: "
    // followed by the type's class name. A required argument gets no marker at all.
    StringBuffer b = new StringBuffer("-");
    b.append(getTag());

    if (getOptional() == ArgumentDescriptor.OPTIONAL) {
      b.append(" [O]");
    } else if (getOptional() == ArgumentDescriptor.POSSIBLY_REQUIRED) {
      b.append(" [O/R]");
    }
    b.append(": ");
    b.append(getDescription());
    b.append(": ");
    b.append(ClassUtil.getClassName(getType()));

    return b.toString();
  }
}

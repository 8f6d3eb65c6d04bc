/*
 * Supplies the tag, the fixed requirement level and the text renderings shared by method-parameter
 * descriptors. Storing and reading values is left to subclasses such as MethodArgumentDescriptor.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.ArgumentDescriptor;
import com.ellebex.util.string.StringUtil;

/*
    Base for required method arguments identified by a tag.
*/
public abstract class
MethodArgumentDescriptorBase extends MethodElementDescriptor
  implements ArgumentDescriptor
{

  //***************************************************************************
  // Variables
  //***************************************************************************
  private String mTag;

  //***************************************************************************
  // Public Constructors
  //***************************************************************************
  public
  MethodArgumentDescriptorBase(String tag, Class clazz)
  {
    // The parameter's class is handed to MethodElementDescriptor, and only the tag is kept here.
    super(clazz);
    mTag = tag;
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
    // Every method argument reports itself as required; no optional level exists for this kind of
    // descriptor.
    return ArgumentDescriptor.REQUIRED;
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
    // The need attribute is fixed to "required" to match getOptional. Unlike
    // ArgumentDescriptorBase, no class element is written.
    buf.append("<tag need=\"required\">");
    buf.append(getTag());
    buf.append("</tag>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append(getDescription());
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</argument>");

    return buf.toString();
  }

  public String
  toString()
  {
    // For example, tag "arg0" with description "Input" yields "-arg0: Input", with no type or
    // marker.
    return "-" + getTag() + ": " + getDescription();
  }
}

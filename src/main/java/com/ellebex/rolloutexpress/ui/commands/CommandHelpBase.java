package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.ArgumentDescriptor;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.ResultDescriptor;
import com.ellebex.util.string.StringUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Vector;

/**
 * CommandHelpBase provides a default implementation of
 * <code>CommandHelp</code> which uses JavaBeans to introspect the
 * details of the <code>Command</code> object. 
 * 
 * Subclasses can override getArgumentMap() and getResultMap()
 * for custom ArgumentDescriptor and ResultDescriptor information if needed.
 */
public class
CommandHelpBase
  implements CommandHelp
{
  //***************************************************************************
  // Public Constants
  //***************************************************************************
  /**
   * KEY_PREFIX is used when passing in a key string instead of a
   * plain form.
   */
  public final static String KEY_PREFIX = "KEY:";

  //***************************************************************************
  // Private Variables
  //***************************************************************************
  private ArgumentDescriptor mArguments[]; /* null if there are no arguments */
  private ResultDescriptor mResult; /* can be null on arguments only command */
  private String mDesc;
  private BeanInfo mBeanInfo;

  //***************************************************************************
  // Private utilities
  //***************************************************************************
  private static String
  getDescription(String text)
  {
    String retVal;
    // A text such as "KEY:foo.bar" is looked up as message key "foo.bar"; any other text is used
    // as is. A null text throws NullPointerException.
    if (text.startsWith(KEY_PREFIX)) {
      retVal = Context.getMessageText(text.substring(KEY_PREFIX.length()));
    } else {
      retVal = text; // got the real text
    }

    return retVal;
  }

  //***************************************************************************
  // Private Classes
  //***************************************************************************
  private static class
  ArgInfo
  {
    /**
     * mOptional holds the same 0/1/2 codes ArgumentDescriptorBase reads: 0 required, 1 optional, 2
     * possibly required.
     */
    String mName;
    String mDesc;
    String mTag;
    int mOptional;

    /**
     * Without a tag, the property name doubles as the tag.
     */
    ArgInfo(String name, String desc, int optional)
    {
      mName = name;
      mDesc = CommandHelpBase.getDescription(desc);
      mTag = name;
      mOptional = optional;
    }

    ArgInfo(String name, String desc, String tag, int optional)
    {
      mName = name;
      mDesc = CommandHelpBase.getDescription(desc);
      mTag = tag;
      mOptional = optional;
    }

  }

  public static class
  RequiredArgInfo extends ArgInfo
  {
    public RequiredArgInfo(String name, String desc)
    {
      super(name, desc, ArgumentDescriptor.REQUIRED);
    }

    public RequiredArgInfo(String name, String desc, String tag)
    {
      super(name, desc, tag, ArgumentDescriptor.REQUIRED);
    }

  }

  public static class
  OptionalArgInfo extends ArgInfo
  {
    public OptionalArgInfo(String name, String desc)
    {
      super(name, desc, ArgumentDescriptor.OPTIONAL);
    }

    public OptionalArgInfo(String name, String desc, String tag)
    {
      super(name, desc, tag, ArgumentDescriptor.OPTIONAL);
    }
  }

  public static class
  RequiredPossiblyArgInfo extends ArgInfo
  {
    public RequiredPossiblyArgInfo(String name, String desc)
    {
      super(name, desc, ArgumentDescriptor.POSSIBLY_REQUIRED);
    }

    public RequiredPossiblyArgInfo(String name, String desc, String tag)
    {
      super(name, desc, tag, ArgumentDescriptor.POSSIBLY_REQUIRED);
    }
  }

  public static class
  ResultInfo
  {
    public String mName, mDesc;
    public ResultInfo(String name, String desc)
    {
      mName = name;
      mDesc = CommandHelpBase.getDescription(desc);
    }
  }

  //***************************************************************************
  // Protected APIs
  //***************************************************************************
  /**
   * Returns the arguments and descriptions for this commandHelp
   * implementation as a Vector of ArgInfo objects.  Derived classes
   * should override this to describe their command arguments.  By
   * default, it returns an empty vector, which contains no argument
   * information.
   */
  protected Vector
  getArgumentMap()
  {
    return new Vector();
  }

  /**
   * Returns the result and its description for this commandHelp
   * implementation, or null if there is none.  Derived classes should
   * override this to describe their command result.
   */
  protected ResultInfo
  getResultMap()
  {
    return null;
  }

  protected void
  setDescription(String description)
  {
    mDesc = description;
  }

  //***************************************************************************
  // Constructor
  //***************************************************************************
  /**
   * Create a new <code>CommandHelpBase</code> for the given
   * <code>Command</code> class and description.
   */
  public
  CommandHelpBase(Class commandClass, String description)
  {
    try {
      mBeanInfo = Introspector.getBeanInfo(commandClass);
    } catch (IntrospectionException ex) {
      PackageInfo.throwCannotIntrospect(commandClass, ex);
    }

    // The description is resolved before the maps are read, so overrides can already see it.
    setDescription(getDescription(description));

    //set up the argument descriptions
    Vector v = getArgumentMap();
    // getArgumentMap and getResultMap are overridable calls made from this constructor, so
    // subclass fields are not yet set when they run. An empty list leaves mArguments null rather
    // than a zero-length array.
    if (v.size() > 0) {
      mArguments = new ArgumentDescriptorBase[v.size()];
      Enumeration e = v.elements();
      int i = 0;
      while (e.hasMoreElements()) {
        // Every element must be an ArgInfo; anything else throws ClassCastException. Descriptors
        // keep the list's order.
        ArgInfo a = (ArgInfo)e.nextElement();
        mArguments[i++] = new ArgumentDescriptorBase(a.mName, mBeanInfo, a.mDesc, a.mTag, a.mOptional);
      }
    }

    //set up the result descriptions
    ResultInfo r = getResultMap();
    if (r != null) {
      // The result name must also be a property of the command class, or the descriptor lookup
      // fails.
      mResult = new ResultDescriptorBase(r.mName, mBeanInfo, r.mDesc);
    }
  }

  public String
  getDescription()
  {
    return mDesc;
  }

  public ArgumentDescriptor[]
  getArgumentDescriptors()
  {
    // Returns the internal array itself, or null when there are no arguments; callers must check
    // for null, as toXML does.
    return mArguments;
  }

  /**
   * getResultDescriptor returns null if there is no result
   * description.
   */
  public ResultDescriptor
  getResultDescriptor()
  {
    return mResult;
  }

  public String
  toXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<command>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append(getDescription());
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</description>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("<fullSyntax>");
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append(mBeanInfo.getBeanDescriptor().getBeanClass().getName());
    buf.append(StringUtil.LINE_SEPARATOR);
    buf.append("</fullSyntax>");
    buf.append(StringUtil.LINE_SEPARATOR);
    ArgumentDescriptor[] args = getArgumentDescriptors();
    // The arguments element is left out entirely for commands with no arguments.
    if (args != null) {
      buf.append("<arguments>");
      buf.append(StringUtil.LINE_SEPARATOR);
      for (int i = 0; i < args.length; i++) {
        buf.append(args[i].toXML());
        buf.append(StringUtil.LINE_SEPARATOR);
      }
      buf.append("</arguments>");
      buf.append(StringUtil.LINE_SEPARATOR);
    }
    if (getResultDescriptor() != null) {
      buf.append(getResultDescriptor().toXML());
      buf.append(StringUtil.LINE_SEPARATOR);
    }
    buf.append("</command>");
    return buf.toString();
  }

  public String
  toString()
  {

    StringBuffer b = new StringBuffer();
    b.append("Description:");
    b.append(StringUtil.LINE_SEPARATOR);
    b.append(" ");
    b.append(getDescription());
    b.append(StringUtil.LINE_SEPARATOR);
    b.append("Full syntax:");
    b.append(StringUtil.LINE_SEPARATOR);
    b.append(" ");
    b.append(mBeanInfo.getBeanDescriptor().getBeanClass().getName());
    ArgumentDescriptor args[] = getArgumentDescriptors();
    if (args != null) {
      b.append(StringUtil.LINE_SEPARATOR + "Arguments:");
      for (int i = 0; i < args.length; i++) {
        b.append(StringUtil.LINE_SEPARATOR);
        b.append(" ");
        b.append(args[i]);
      }
    }
    if (getResultDescriptor() != null) {
      b.append(StringUtil.LINE_SEPARATOR);
      b.append("Result:");
      b.append(StringUtil.LINE_SEPARATOR);
      b.append(" ");
      b.append(getResultDescriptor());
    }

    return b.toString();
  }
}

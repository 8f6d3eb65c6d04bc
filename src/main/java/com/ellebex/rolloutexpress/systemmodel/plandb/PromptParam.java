package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.util.ObjectUtil;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * One prompted parameter, written as a "param" element. The name is mandatory, and a parameter
 * with no default value is required.
 */
public class PromptParam
  extends XMLUtil
  implements RPCSerializable
{
  /**
   * The name of this parameter.
   */
  private String mName;

  /**
   * The default value of this parameter, or null if
   * the default value is not set.
   */
  private String mDefaultValue;

  /**
   * The prompt associated with this parameter.
   * If null, then the name of the parameter is used
   * as the prompt.
   */
  private String mPrompt;

  /**
   * The DisplayMode associated with displaying the prompt.
   */
  private DisplayMode mDisplayMode;
  
  /**
   * Element name for this element.
   */
  public static final String ELEMENT_NAME = "param";

  /**
   * Attribute name for this element.
   */
  private static final String ATTR_NAME = "name";

  /**
   * Attribue name for this element.
   */
  private static final String ATTR_DEFAULT = "default";

  /**
   * Attribute name for this element.
   */
  private static final String ATTR_PROMPT = "prompt";

  /**
   * Attribute name for this element.
   */
  private static final String ATTR_DISPLAY = "displayMode";


  private PromptParam()
  {
    // prevent zero argument construction.
  }
  
  /**
   * Construct a parameter with only a name.
   * @param name Name of this parameter.
   */
  public PromptParam(String name)
  {
    this(name, null, null, null);
  }
  
  /**
   * Construct a new PromptParam using the given information.
   */
  public PromptParam(String name,
                                String defaultValue,
                                String prompt,
                                DisplayMode displayMode)
  {
    // A null name throws NullPointerException, and a null display mode becomes CLEAR.
    setName(name);
    setDefaultValue(defaultValue);
    setPrompt(prompt);
    setDisplayMode(displayMode);
  }

  /**
   * Construct a new PromptParam from the given DOM Element.
   */
  public PromptParam(Element paramElem)
  {
    setName(getAttribute(paramElem, ATTR_NAME));
    
    // getAttributeNode tells an absent default (null, so the parameter is required) from
    // default="" (an empty default, so it is optional). getAttribute would return "" for both.
    Attr defaultAttr = paramElem.getAttributeNode(ATTR_DEFAULT);
    if ( defaultAttr != null ) 
      setDefaultValue( defaultAttr.getValue() );
    
    setPrompt(getAttribute(paramElem, ATTR_PROMPT));
    // Whatever mode this yields, setDisplayMode replaces null with CLEAR.
    setDisplayMode((DisplayMode) getEnumAttribute(paramElem, ATTR_DISPLAY, DisplayMode.FACTORY));
  }

  /**
   * Serialize this instance to XML form, appending the serialized
   * value to the given XML element.
   */
  public void writeToXML(XML topElem)
  {
    XML param = new XML(ELEMENT_NAME);
    param.setPrettyPrint(true);

    addAttributeIfNotNull(param, ATTR_NAME, getName());
    addAttributeIfNotNull(param, ATTR_PROMPT, getPrompt());
    addAttributeIfNotNull(param, ATTR_DEFAULT, getDefaultValue());
    // CLEAR is left out of the XML, and the element constructor maps a null mode back to CLEAR.
    if (!DEFAULT_DISPLAY.equals(getDisplayMode()))
    {
      addAttributeIfNotNull(param, ATTR_DISPLAY, getDisplayMode().toString());
    }

    topElem.addElement(param);
  }

  /**
   * Get the name of this parameter.
   * @return The name of this parameter.
   */
  public String getName()
  {
    return mName;
  }

  private void setName(String name)
  {
    // The name is never null, which hashCode and equals rely on.
    if (name == null)
    {
      throw new NullPointerException();
    }
    mName = name;
  }

  /**
   * Get the default value of this parameter, or <code>null</code>
   * if there is no default value.
   * @return The default value or <code>null</code>.
   */
  public String getDefaultValue()
  {
    return mDefaultValue;
  }

  private void setDefaultValue(String defaultValue)
  {
    mDefaultValue = defaultValue;
  }

  /**
   * An empty-string default still makes the parameter optional; only a null default makes it
   * required.
   */
  public boolean isRequired()
  {
    return getDefaultValue() == null;
  }

  /**
   * Get the prompt for the user to choose a value for
   * this parameter, or <code>null</code> if the
   * name of the parameter should be used as the prompt.
   * @return The prompt or <code>null</code>.
   */
  public String getPrompt()
  {
    return mPrompt;
  }

  private void setPrompt(String prompt)
  {
    mPrompt = prompt;
  }

  /**
   * Get the {@link DisplayMode} to use for this parameter.
   * @return The display mode for the parameter.
   */
  public DisplayMode getDisplayMode()
  {
    return mDisplayMode;
  }

  private void setDisplayMode(DisplayMode displayMode)
  {
    if (displayMode == null)
    {
      // Mapping null to CLEAR keeps getDisplayMode from returning null, which equals and
      // writeToXML dereference.
      displayMode = DEFAULT_DISPLAY;
    }
    mDisplayMode = displayMode;
  }

  /**
   * Return the prompt to use for this parameter, even
   * if no explicit prompt has been specified.
   * @return The prompt for this parameter.
   */
  public String getResolvedPrompt()
  {
    String result = getPrompt();
    if (result == null)
    {
      result = getName();
    }
    return result;
  }

  /**
   * Generate the hashcode value for this instance.
   * @return The hashcode value.
   */
  public int hashCode()
  {
    // The hash uses the name only, which stays consistent with equals because equal parameters
    // have equal names.
    return getName().hashCode();
  }

  /**
   * Test the given object for equality with this
   * object.
   * @param other The other object to test.
   * @return <code>true</code> if the other object is an
   * equal object, <code>false</code> if not.
   */
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }

    if (other == null || (!(other instanceof PromptParam)))
    {
      return false;
    }

    PromptParam otherParam = (PromptParam) other;

    return ( getName().equals(otherParam.getName()) &&
             ObjectUtil.equals(getPrompt(), otherParam.getPrompt()) &&
             ObjectUtil.equals(getDefaultValue(), otherParam.getDefaultValue()) &&
             getDisplayMode().equals(otherParam.getDisplayMode()) );
  }

  /**
   * Serves both as the fallback for a null mode and as the mode omitted from XML.
   */
  private static final DisplayMode DEFAULT_DISPLAY = DisplayMode.CLEAR;
}

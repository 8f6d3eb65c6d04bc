package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.w3c.dom.Element;

/**
 * A list of prompt parameters, in a defined order.
 */

public class PromptParamList
  extends XMLUtil 
  implements VariableSettingsSource, RPCSerializable, Cloneable
{
  /**
   * Hashtable from variable name -> PromptParam (param name -> var value).
   */
  private Hashtable mParamTable = new Hashtable();

  /**
   * Vector of variable names (param names).
   */
  private Vector mParamNames = new Vector();

  /**
   * Element name.
   */
  public static final String ELEMENT_NAME = "paramList";
  
  /**
   * Construct an empty variable assignment list.
   */
  public PromptParamList()
  {
    // nothing.
  }
  
  /**
   * Create a new PromptParamList using the values from the given VariableSettingsSource.
   * @param params Source of parameters and their values.
   */
  public PromptParamList(VariableSettingsSource params)
  {
    // Each source variable becomes a parameter whose default is its value, with no prompt and
    // CLEAR display. A null value produces a required parameter.
    String[] names = params.getVarNames();
    for ( int i=0; i<names.length; i++ )
    {
      String val = params.getVarValue(names[i]);
      addParam( new PromptParam(names[i], val, null, null) );
    }
  }

  /**
   * Create a new PromptParamList from the given top element.
   * If topElement has a paramList child element, the first one
   * is expanded into this object; otherwise, this object will be empty.
   */
  public PromptParamList(Element topElement)
  {
    // Extract a param list.
    Element[] paramListElem = getChildren(topElement, PromptParamList.ELEMENT_NAME);
    // Only the first paramList child is read; any later ones are ignored.
    if (paramListElem.length > 0)
    {
      Element[] params = getChildren(paramListElem[0], PromptParam.ELEMENT_NAME);
      for (int i=0; i<params.length; i++)
      {
        this.addParam(new PromptParam(params[i]));
      }
    }
  }

  /**
   * Serialize this PromptParamList to XML.
   */
  public void writeToXML(XML topElem)
  {
    // An empty list writes no paramList element, which the element constructor reads back as an
    // empty list.
    if (this.size() > 0)
    {
      XML paramList = new XML(PromptParamList.ELEMENT_NAME);
      paramList.setPrettyPrint(true);

      // Parameters are written in insertion order, not table order.
      String[] names = getVarNames();
      for (int i=0; i < names.length; i++)
      {
        PromptParam param = getParam(names[i]);
        param.writeToXML(paramList);
      }

      topElem.addElement(paramList);
    }
  }

  /**
   * Get a value for the variable with the given name stored in this
   * source, or <code>null<code> if this source does not store
   * a value for a variable with that name.
   * @param paramName The name of the variable to look up.
   * @return The value, or <code>null</code>.
   */
  public String getVarValue(String paramName)
  {
    PromptParam param = getParam(paramName);
    if (param == null)
    {
      return null;
    }
    return param.getDefaultValue();
  }

  /**
   * Get the parameter with the given name, or <code>null</code>
   * if there is no parameter with the given name.
   * @param paramName The name of the parameter to look up.
   * @return The parameter, or <code>null</code>.
   */
  public PromptParam getParam(String paramName)
  {
    return (PromptParam) mParamTable.get(paramName);
  }

  /**
   * Get an array of all names of variables stored in this source.
   * @return The list of variable names.
   */
  public String[] getVarNames()
  {
    return (String[]) mParamNames.toArray(new String[mParamNames.size()]);
  }

  /**
   * Test to see of this source contains a value for a variable with
   * the given name.
   * @param paramName The name of the variable to look up.
   * @return <code>true</code> if this source contains a value,
   * <code>false</code> if not.
   */
  public boolean containsVarValue(String paramName)
  {
    // A parameter without a default counts as having no value here, even though containsParam
    // returns true for it.
    return getVarValue(paramName) != null;
  }

  /**
   * Test to see of this source contains a parameter with
   * the given name.
   */
  public boolean containsParam(String paramName)
  {
    return mParamTable.containsKey(paramName);
  }

  /**
   * Add the given PromptParam to the list of parameters->prompts in this group.
   */
  public void addParam(PromptParam param)
  {
    // Hashtable.put returns the previous mapping, so a name is appended only the first time.
    // Re-adding a name replaces the parameter but keeps its original position, so the table and
    // the name vector always hold the same names.
    if (mParamTable.put(param.getName(), param) == null)
    {
      mParamNames.addElement(param.getName());
    }
  }

  private int size()
  {
    return mParamNames.size();
  }

  /**
   * Get the hashcode value for this object.
   * @return The hashcode.
   */
  public int hashCode()
  {
    // The hash uses only the table, which stays consistent with equals because equal lists have
    // equal tables.
    return mParamTable.hashCode();
  }

  /**
   * Test to see if this object is equal to the given other object.
   * @param other The other object to test.
   * @return <code>true</code> if the other object is equal to this
   * object, <code>false</code> if not.
   */
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }

    if (other == null || (!(other instanceof PromptParamList)))
    {
      return false;
    }

    PromptParamList otherList = (PromptParamList) other;
    // Order counts: the same parameters in a different order compare unequal.
    return ( mParamTable.equals(otherList.mParamTable) &&
      mParamNames.equals(otherList.mParamNames) );
  }

  /**
   * Create a copy of this instance with its own parameter table
   * and name list; the parameters themselves are shared.
   * @return The clone.
   */
  public Object clone()
  {
    try {
      PromptParamList result = (PromptParamList) super.clone();
      // Table and name vector are copied so that adding to the clone leaves the original
      // untouched. PromptParam setters are private, so the shared parameters cannot be changed
      // through either list.
      result.mParamTable = (Hashtable) result.mParamTable.clone();
      result.mParamNames = (Vector) result.mParamNames.clone();
      return result;
    } catch (CloneNotSupportedException e) {
      // Unreachable because this class implements Cloneable.
      throw new InternalError();
    }
  }

  /**
   * Return the list of parameters in this object rendered as
   * in the form
   * <code>{&lt;name1,value1&gt;,&lt;name2,value2&gt;,...}</code>.
   * <p>
   * Example:<br>
   * <code>
   * {&lt;hostA,RandomHostX&gt;,&lt;hostC,*SOMEDEFAULT*&gt;}
   * </code>
   * @return The rendered represention as described above.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("{");
    String[] varNames = getVarNames();
    for (int i=0; i<varNames.length; i++)
    {
      // A missing default prints as "null", and a comma is left before the closing brace, e.g.
      // {<a,1>,<b,null>,}.
      buf.append("<").append(varNames[i]).
        append(",").append(getVarValue(varNames[i])).
        append(">,");
    }
    buf.append("}");
    return buf.toString();
  }
  
  void accept(PlanDBVisitor v) throws Exception
  {
    String [] varNames = getVarNames();
    
    // Default values are visited before the names are declared, matching the order in
    // accept(PlanDBTransformer).
    for ( int i=0; i < varNames.length; i++ )
      v.visitToken( getVarValue(varNames[i]) );
    
    // Declare every parameter name in the token call context.
    TokenCallContext tcc = v.getTokenCallContext();
    for ( int i=0; i < varNames.length; i++ ) {
      tcc.addVarDecl( varNames[i] );
    }
  }
  
  PromptParamList accept(PlanDBTransformer t) throws Exception
  {
    PromptParamList result = t.clone(this);

    // The names are captured once. Re-adding under an existing name replaces in place, so the loop
    // neither adds names nor reorders them.
    String [] varNames = result.getVarNames();
        
    for ( int i=0; i < varNames.length; i++ )
    {
      PromptParam pram = result.getParam(varNames[i]);
      String value = t.transformToken( pram.getDefaultValue() );
      
      // A new parameter is built because PromptParam has no public setters. The name, prompt and
      // display mode carry over, and only the default is transformed.
      PromptParam newPram = new PromptParam( pram.getName(), value, pram.getPrompt(), pram.getDisplayMode() );
      result.addParam( newPram );
    }
   
    // Declare every parameter name in the token call context.
    TokenCallContext tcc = t.getTokenCallContext();
    for ( int i=0; i < varNames.length; i++ ) {
      tcc.addVarDecl( varNames[i] );
    }
    
    return result;
  }
  
  
  /**
   * The result has its own table and name list, so transforming it leaves this list unchanged.
   */
  PromptParamList cloneForTransform()
  {
    return (PromptParamList)clone();
  }
}

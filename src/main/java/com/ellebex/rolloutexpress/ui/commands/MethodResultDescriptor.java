/*
 * Describes a method command's return value: get reads the result from the command, and the XML
 * and text forms carry only the inherited description, which defaults to "class '<return type
 * name>'".
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Command;
import com.ellebex.rolloutexpress.ui.ResultDescriptor;
import com.ellebex.util.string.StringUtil;

/**
 * This class is the descriptor of the result of a methodCommand.
 */
public class MethodResultDescriptor extends MethodElementDescriptor
   implements ResultDescriptor {

   //======================================================================
   // Constructor

   public MethodResultDescriptor(Class type) {
      super(type);
   }

   //======================================================================
   // ResultDescriptor Implementation

   public Object get(Command command) {
      // Works only for a MethodCommand; any other command fails the cast.
      return ((MethodCommand) command).getResult();
   }

   /**
    * Unlike ResultDescriptorBase.toXML, this writes no class element, so the type shows up only
    * through the description text.
    */
   public String toXML() {
      StringBuffer buffer = new StringBuffer();
      
      buffer.append("<result>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      
      buffer.append("<description>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(getDescription());
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("</description>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      
      buffer.append("</result>");
   
      return buffer.toString();
   }

   public String toString() {
      return getDescription();
   }
}

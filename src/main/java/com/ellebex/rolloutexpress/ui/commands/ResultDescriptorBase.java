/*
 * Describes the single result of a bean-style command, passing the name, BeanInfo and description
 * to CommandElementDescriptorBase. Its XML form holds the description and the result type's class
 * name, and its text form joins the two as "description: class name".
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.ResultDescriptor;
import com.ellebex.util.reflect.ClassUtil;
import com.ellebex.util.string.StringUtil;

import java.beans.BeanInfo;

/**
 * ResultDescriptorBase is the descriptor of results, for commands
 * that have a single result.
 */
public class ResultDescriptorBase extends CommandElementDescriptorBase
   implements ResultDescriptor {

   //----------------------------------------------------------------------
   // Constructor

   public ResultDescriptorBase(String name, BeanInfo parent, String desc) {
      super(name, parent, desc);
   }
      
   //======================================================================
   // Public Methods

   //----------------------------------------------------------------------
   // ResultDescriptor Implementation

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

      buffer.append("<class>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      // Unlike MethodResultDescriptor, the type is written as its own class element, taken from
      // getType and formatted by ClassUtil.getClassName.
      buffer.append(ClassUtil.getClassName(getType()));
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("</class>");
      buffer.append(StringUtil.LINE_SEPARATOR);

      buffer.append("</result>");
      
      return buffer.toString();
   }

   /**
    * For a description "Count" this prints "Count: " followed by the class name
    * ClassUtil.getClassName gives for the type.
    */
   public String toString() {
      return getDescription() + ": " + ClassUtil.getClassName(
         getType());
   }
}

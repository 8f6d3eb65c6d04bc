/*
 * Builds help for a command that calls one Java method found by reflection. The constructor fixes
 * four parts: a description, a dotted class-and-method syntax string, an argument descriptor for
 * each parameter (plus one for the receiver when the method is not static), and a result
 * descriptor for the return type. toXML and toString then render these same parts, the first as
 * nested elements and the second as indented plain text. Each element and label is followed by
 * StringUtil.LINE_SEPARATOR.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.ArgumentDescriptor;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.ResultDescriptor;
import com.ellebex.util.string.StringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This class contains descriptions for a method's
 * arguments and results.
 */
public class MethodCommandHelp implements CommandHelp {

   //======================================================================
   // Instance Data

   private ArgumentDescriptor[]   mArguments;
   private ResultDescriptor       mResult;
   private String                 mDesc;
   /**
    * Holds the class name and method name joined by a dot, with no parameter list, so overloads of
    * one method get the same syntax string.
    */
   private String                 mSyntax;
   
   //======================================================================
   // Constructors

   public MethodCommandHelp(Method method) {
      final String methodName = method.getName();
      final String className  = method.getDeclaringClass().getName();
      
      // For String.length this gives "Method 'length' in class 'java.lang.String'".
      mDesc = "Method '" + methodName + "' in class '"
         +  className + "'";

      mSyntax = className + "." + methodName;

      final Class[] argClass = method.getParameterTypes();
      int argCount = argClass.length;
      // An instance method needs a receiver, which is counted as one extra argument.
      final boolean isMember = !Modifier.isStatic(method.getModifiers());

      if (isMember)
         ++argCount;

      mArguments = new ArgumentDescriptor[argCount];

      // The receiver of a non-static method takes the last slot.
      if (isMember)
         mArguments[--argCount] = new MethodReceiverDescriptor(
            method.getDeclaringClass());
            
      // Fills the parameter slots from the end down to index 0, so slot i describes parameter i.
      // For an instance method with two parameters, argCount starts at 3, the receiver takes index
      // 2 and leaves argCount at 2, and the loop then fills index 1 and then 0. For a static
      // method with no parameters the loop never runs and the array stays empty.
      while (argCount > 0) {
         --argCount;
         mArguments[argCount] = new MethodArgumentDescriptor(
            argCount, argClass[argCount]);
      }

      // A void method still gets a result descriptor, built from void.class, whose description
      // reads "class 'void'".
      mResult = new MethodResultDescriptor(method.getReturnType());
   }
   
   //======================================================================
   // Public Methods

   public String getDescription() {
      return mDesc;
   }

   public ArgumentDescriptor[] getArgumentDescriptors() {
      return mArguments;
   }

   public ResultDescriptor getResultDescriptor() {
      return mResult;
   }

   public String toXML() {
      StringBuffer buffer = new StringBuffer();

      buffer.append("<command>");
      buffer.append(StringUtil.LINE_SEPARATOR);

      buffer.append("<description>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(getDescription());
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("</description>");
      buffer.append(StringUtil.LINE_SEPARATOR);

      buffer.append("<fullSyntax>");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(mSyntax);
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("</fullSyntax>");
      buffer.append(StringUtil.LINE_SEPARATOR);

      final ArgumentDescriptor[] args = getArgumentDescriptors();
      // An empty array still writes an empty arguments element; only a null array leaves it out.
      if (args != null) {
         buffer.append("<arguments>");
         buffer.append(StringUtil.LINE_SEPARATOR);
         for (int i = 0; i < args.length; i++) {
            buffer.append(args[i].toXML());
            buffer.append(StringUtil.LINE_SEPARATOR);
         }
         buffer.append("</arguments>");
         buffer.append(StringUtil.LINE_SEPARATOR);
      }

      // The result element comes after the arguments and is left out when there is no result
      // descriptor.
      if (getResultDescriptor() != null) {
         buffer.append(getResultDescriptor().toXML());
         buffer.append(StringUtil.LINE_SEPARATOR);
      }

      buffer.append("</command>");

      return buffer.toString();
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();

      buffer.append("Description:");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(" ");
      buffer.append(getDescription());

      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("Full syntax:");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(" ");
      buffer.append(mSyntax);

      final ArgumentDescriptor[] args = getArgumentDescriptors();
      if (args != null) {
         buffer.append(StringUtil.LINE_SEPARATOR);
         buffer.append("Arguments:");
         for (int i = 0; i < args.length; i++) {
            buffer.append(StringUtil.LINE_SEPARATOR);
            buffer.append(" ");
            // Each argument is printed by its own toString on its own indented line.
            buffer.append(args[i]);
         }
      }

      // Unlike the arguments, the result section is always printed; StringBuffer.append writes
      // "null" if there is no descriptor.
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append("Result:");
      buffer.append(StringUtil.LINE_SEPARATOR);
      buffer.append(" ");
      buffer.append(getResultDescriptor());

      return buffer.toString();
   }
}

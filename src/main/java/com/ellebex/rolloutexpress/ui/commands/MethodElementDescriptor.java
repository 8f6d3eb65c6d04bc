/*
 * Holds the description text and Java type shared by method element descriptors. The only
 * constructor replaces the default text with "class '<type name>'" and stores the type, and the
 * setters can change either one later.
 */
package com.ellebex.rolloutexpress.ui.commands;

/**
 * Shared implementation for the descriptors of a method's
 * elements, such as MethodResultDescriptor.
 */
public class MethodElementDescriptor {

   //======================================================================
   // Instance Data

   private String mDesc = "No information available";
   private Class  mType;
    
   //======================================================================
   // Constructor

   public MethodElementDescriptor(Class type) {
      // A null type fails here with a NullPointerException before anything is stored.
      setDescription("class '" + type.getName() + "'");
      setType(type);
   }

   //======================================================================
   // Public Methods

   //----------------------------------------------------------------------
   // Descriptions

   public void setDescription(String desc) {
      mDesc = desc;
   }

   public String getDescription() {
      return mDesc;
   }

   //----------------------------------------------------------------------
   // Type

   public void setType(Class type) {
      mType = type;
   }

   public Class getType() {
      return mType;
   }
   
}

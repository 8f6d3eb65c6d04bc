/*
 * Describes the receiver slot of a method command under the tag "receiver", typed with the
 * method's declaring class, and reads and writes it through MethodCommand's receiver accessors.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Command;

/**
 * This class describes the receiver for a Method command.
 */
public class MethodReceiverDescriptor extends MethodArgumentDescriptorBase {

   //======================================================================
   // Constants

   private static final String TAG = "receiver";

   //======================================================================
   // Constructor

   public MethodReceiverDescriptor(Class type) {
      super(TAG, type);
   }

   //======================================================================
   // CommandElementDescriptor Implementation

   public void set(Command command, Object value) {
      ((MethodCommand) command).setReceiver(value);
   }

   /**
    * Any command that is not a MethodCommand fails the cast with a ClassCastException, and set has
    * the same requirement.
    */
   public Object get(Command command) {
      return ((MethodCommand) command).getReceiver();
   }
   
}

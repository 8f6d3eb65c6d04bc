/*
 * Describes one positional parameter of a MethodCommand, tagged "arg" plus its index. It reads and
 * writes that parameter's slot on the command directly instead of going through bean properties.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Command;

/*
    Describes one argument of a MethodCommand, addressed by its index.
*/
public class
MethodArgumentDescriptor extends MethodArgumentDescriptorBase
{

  //***************************************************************************
  // Variables
  //***************************************************************************
  private static final String PREFIX_TAG = "arg";

  private int mIndex;

  //***************************************************************************
  // Public Constructors
  //***************************************************************************
  public
  MethodArgumentDescriptor(int index, Class clazz)
  {
    // Index 2 gives the tag "arg2".
    super(PREFIX_TAG + index, clazz);
    mIndex = index;
  }

  //***************************************************************************
  // Public Methods
  //***************************************************************************
  public void
  set(Command command, Object val)
  {
    ((MethodCommand)command).setArgument(mIndex, val);
  }

  /**
   * The command must be a MethodCommand, or the cast throws ClassCastException. The index must be
   * below the method's parameter count, or the array access throws.
   */
  public Object
  get(Command command)
  {
    return ((MethodCommand)command).getArgument(mIndex);
  }
}

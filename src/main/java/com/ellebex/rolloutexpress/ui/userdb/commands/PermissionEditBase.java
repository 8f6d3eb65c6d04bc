/*
 * Base for commands that create or change a permission. It holds the class name, name, actions and
 * groups taken from arguments, and setPermission copies only the ones supplied onto a Permission.
 * Subclasses such as PermissionAdd get a Permission, call setPermission, then save it. The nested
 * help base declares the matching arguments with short names and lets each subclass choose whether
 * className is required.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Base class responsible for editing permissions in the system.
 *
 */
public abstract class PermissionEditBase extends SessionBase {

  /** The name of the class for which a Permission applies. */
  private String mClassName;

  /** The permission name. */
  private String mName;

  /** The actions that this Permission allows. */
  private String mActions;

  /**
   * The groups that the Permission is associated with.
   */
  private Group[] mGroups;


  public void setClassName(String className) {
      mClassName = className;
  }
  public String getClassName() {
      return mClassName;
  }

  public void setName(String name) {
      mName = name;
  }
  public String getName() {
      return mName;
  }

  public void setActions(String actions) {
      mActions = actions;
  }
  public String getActions() {
      return mActions;
  }

  public void setGroups(Group[] groups) {
      mGroups = groups;
  }
  public Group[] getGroups() {
      return mGroups;
  }

  /**
   * A null field means the argument was not given, so the permission keeps its current value for
   * that property; for example, when only actions was set, only setActions is called. So a
   * property can't be set to null through this method.
   */
  protected void setPermission(Permission p)
    throws UserDBException, RPCException {
      // only the properties that were supplied are assigned
      if (getClassName()!=null) {
          p.setClassName(getClassName());
      }
      if (getName()!=null) {
          p.setName(getName());
      }
      if (getActions()!=null) {
          p.setActions(getActions());
      }
      // The array is handed over as is; an empty array is not null, so it is still applied.
      if (getGroups()!=null) {
          p.setGroups(getGroups());
      }
  }

  protected static abstract class PermissionEditBaseHelp extends SessionBaseHelp {

      /**
       * These are protected so subclass help classes can reuse the shared keys.
       */
      protected static final String COMMAND_PREFIX =
        "KEY:ui.udb.p.edit.";
      protected static final String MSG_CLASS_NAME_DESC =
        COMMAND_PREFIX + "CLASS_NAME_DESC";
      protected static final String MSG_NAME_DESC =
        COMMAND_PREFIX + "NAME_DESC";
      protected static final String MSG_ACTIONS_DESC =
        COMMAND_PREFIX + "ACTIONS_DESC";
      protected static final String MSG_GROUPS_DESC =
        COMMAND_PREFIX + "GROUPS_DESC";
      /**
       * Short argument names, used alongside the long names in addArguments.
       */
      protected static final String CLASS_NAME_ARG_NAME = "cn";
      protected static final String NAME_ARG_NAME = "n";
      protected static final String ACTIONS_ARG_NAME = "a";
      protected static final String GROUPS_ARG_NAME = "ga";

      /**
       * The first value of each entry matches a setter on the command (className to setClassName),
       * the same pattern the other commands here follow; the order of addition is the order of the
       * entries in map.
       */
      protected void addArguments(Vector map, boolean classNameOptional) {
          if (classNameOptional) {
              map.addElement(new CommandHelpBase.OptionalArgInfo(
                "className", MSG_CLASS_NAME_DESC, CLASS_NAME_ARG_NAME));
          } else {
              map.addElement(new CommandHelpBase.RequiredArgInfo(
                "className", MSG_CLASS_NAME_DESC, CLASS_NAME_ARG_NAME));
          }

          map.addElement(new CommandHelpBase.OptionalArgInfo(
            "name", MSG_NAME_DESC, NAME_ARG_NAME));
          map.addElement(new CommandHelpBase.OptionalArgInfo(
            "actions", MSG_ACTIONS_DESC, ACTIONS_ARG_NAME));
          map.addElement(new CommandHelpBase.OptionalArgInfo(
            "groups", MSG_GROUPS_DESC, GROUPS_ARG_NAME));
      }
      /**
       * Package-private, so only help classes in this package can extend it.
       */
      PermissionEditBaseHelp(Class commandClass,
                                  String commandDesc) {
          super(commandClass, commandDesc);
      }
  }

}

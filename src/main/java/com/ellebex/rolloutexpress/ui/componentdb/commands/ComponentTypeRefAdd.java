/*
 * Defines a session command that adds a component type reference, together with the help text that
 * describes its arguments and result. Each command instance owns a newly constructed
 * ComponentTypeRef and exposes it through getTarget, the hook that ComponentTypeRefEditBase
 * declares. A single static help object, built once when the class loads, is shared by every
 * instance. Its argument map appends seven type-reference arguments to the session arguments
 * inherited from SessionBaseHelp, and its result map names one result entry.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Supplies only the target and the help instance; no argument setters are declared in this class
 * itself.
 */
public class ComponentTypeRefAdd extends ComponentTypeRefEditBase {

    // the help instance for this command
    private static CommandHelp sHelp = new ComponentTypeRefAddHelp();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Construct the command with default values.
     */
    public ComponentTypeRefAdd() {
    }

    //-------------------------------------------------------------------------
    // Implementation of ComponentTypeRefEditBase
    //-------------------------------------------------------------------------

    /**
     * Get the target reference for this command.
     */
    public ComponentTypeRef getTarget() {
        // Returns the same field object on every call, because mTarget is assigned once at
        // construction and never replaced, so changes made through the target accumulate on that
        // one reference.
        return mTarget;
    }

    //-------------------------------------------------------------------------
    // Implementation of CommandHelpFor
    //-------------------------------------------------------------------------

    /**
     * {@summary Get the help instance for this command.}
     *
     * @return The help instance for this command.
     */
    public CommandHelp getHelp() {
        // Every command object returns this same static instance, so help content cannot differ
        // between instances.
        return sHelp;
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    // the new type ref
    private ComponentTypeRef    mTarget = new ComponentTypeRef();

    //-------------------------------------------------------------------------
    // Command Help
    //-------------------------------------------------------------------------

    /**
     * The <code>CommandHelp</code> class for
     * <code>ComponentTypeRefAdd</code>.
     */
    protected static class ComponentTypeRefAddHelp
        extends SessionBase.SessionBaseHelp
    {

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         * {@summary Construct the command help.}
         */
        ComponentTypeRefAddHelp() {
            // The description key is built inline here and equals MSG_COMMAND_DESC, since both
            // join COMMAND_PREFIX with ".COMMAND_DESC".
            super( ComponentTypeRefAdd.class, COMMAND_PREFIX + ".COMMAND_DESC" );
        }

        //---------------------------------------------------------------------
        // Methods from CommandHelp
        //---------------------------------------------------------------------

        /**
         * Calculate all of the argument descriptions used by this command.
         */
        protected Vector getArgumentMap() {
            // start with superclass's args
            Vector map = super.getArgumentMap();
            // populate with the rest of the args
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "name", MSG_NAME_DESC ) );
            // Description is the only optional entry added here; the other six are required.
            map.addElement( new CommandHelpBase.OptionalArgInfo(
                "description", MSG_DESCRIPTION_DESC, "desc" ) );
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "order", MSG_ORDER_DESC ) );
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "group", MSG_GROUP_DESC ) );
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "indentLevel", MSG_INDENT_LEVEL_DESC ) );
            // These two entries pass an extra third string, compref and compver, in the same way
            // that description passes desc.
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "componentRefName", MSG_COMPONENT_DESC, "compref" ) );
            map.addElement( new CommandHelpBase.RequiredArgInfo(
                "componentRefVersion", MSG_VERSION_DESC, "compver" ) );
            // The vector holds the superclass entries first, followed by these seven entries in
            // the order they were added.
            return map;
        }

        /**
         * Calculate all of the result descriptions use by this command.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // A new ResultInfo is built on each call, naming a single result entry called result.
            return new CommandHelpBase.ResultInfo( "result", MSG_RESULT_DESC );
        }

        //---------------------------------------------------------------------
        // Message Keys
        //---------------------------------------------------------------------

        private static final String COMMAND_PREFIX =
            "KEY:ui.cdb.ctr.add";

        /**
         * Each key below is COMMAND_PREFIX followed by a dot and a suffix; for example, this one
         * becomes KEY:ui.cdb.ctr.add.NAME_DESC.
         */
        private static final String MSG_NAME_DESC =
            COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";
        private static final String MSG_ORDER_DESC =
            COMMAND_PREFIX + ".ORDER_DESC";
        private static final String MSG_GROUP_DESC =
            COMMAND_PREFIX + ".GROUP_DESC";
        private static final String MSG_INDENT_LEVEL_DESC =
            COMMAND_PREFIX + ".INDENT_LEVEL_DESC";
        private static final String MSG_COMPONENT_DESC =
            COMMAND_PREFIX + ".COMPONENT_DESC";
        private static final String MSG_VERSION_DESC =
            COMMAND_PREFIX + ".VERSION_DESC";

        /**
         * Key for the single result entry described by getResultMap.
         */
        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * Holds the same string that the help constructor builds inline from COMMAND_PREFIX.
         */
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";
    }
}

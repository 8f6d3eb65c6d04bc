/*
 * Modifies a session variable by passing its own name as the old name to the shared edit routine.
 * The variable must already exist, and it is never renamed.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

/**
 * modifies an existing session variable.
 */
public class SessionVariableModify
extends SessionVariableEditBase
{
    private static CommandHelp sHelp =
        new SessionVariableModifyHelp();
    
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
    throws Exception
    {
        // Because the old and new names are equal, an unchanged value and secure flag only refresh
        // the descriptor and skip saving. Once any change forces a rewrite, a missing value or
        // secure flag keeps the old setting.
        setSessionVariable( getName() );
    }

    protected static class SessionVariableModifyHelp
    extends SessionBaseHelp
    {
        private static final String COMMAND_PREFIX = "KEY:ui.udb.sv.mod";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC = COMMAND_PREFIX + ".DESCRIPTION_DESC";
        private static final String MSG_VALUE_DESC = COMMAND_PREFIX + ".VALUE_DESC";
        private static final String MSG_ISSECURE_DESC = COMMAND_PREFIX + ".ISSECURE_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();
            // Only the name is required, and it has no short form. The description may also be
            // given as desc.
            map.addElement( new RequiredArgInfo( "name", MSG_NAME_DESC ) );
            map.addElement( new OptionalArgInfo( "description", MSG_DESCRIPTION_DESC, "desc" ) );
            map.addElement( new OptionalArgInfo( "value", MSG_VALUE_DESC ) );
            map.addElement( new OptionalArgInfo( "secure", MSG_ISSECURE_DESC ) );
            return map;
        }
        
        protected ResultInfo getResultMap()
        {
            return( new ResultInfo( "result", MSG_RESULT_DESC ) );
        }
        
        SessionVariableModifyHelp()
        {
            super( SessionVariableModify.class, MSG_COMMAND_DESC );
        }
    }
}

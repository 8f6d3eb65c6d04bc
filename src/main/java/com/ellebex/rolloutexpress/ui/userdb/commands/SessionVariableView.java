/*
 * Looks up one session variable by name and stores it as the result without changing or saving
 * anything. A value held in the current session set wins. Otherwise the descriptor for that name
 * supplies an empty-valued variable carrying the descriptor's secure flag, and a name with neither
 * is reported as not valid.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SingleSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.SummarySessionVarDescriptor;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * looks up a single session variable by name.
 */
public class SessionVariableView
extends SessionVariableEditBase
{
    private static CommandHelp sHelp =
        new SessionVariableViewHelp();
    
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
    throws Exception
    {
        SessionManager sm = Context.getSessionManager();
        SessionVariableSet svs = sm.getSessionVariables();
        // The set is checked before the descriptor query, so a variable held in the session is
        // returned as it is, even if its secure flag differs from its descriptor's.
        if( svs.contains( getName() ) )
        {
            setResult( svs.getVariable( getName() ) );
        }
        else
        {
            //no value set, so fall back to an empty variable from the descriptor
            try
            {
                SummarySessionVarDescriptor svd =
                    SingleSessionVarDescriptorQuery.byName(
                        getName() ).selectSummaryView();
                
                SessionVariable sv =
                    new SessionVariable( svd.getName(), "", svd.getSecure() );
                setResult( sv );
            }
            catch( NoResultsFoundException nrfe )
            {
                // A name with no set value and no descriptor ends here. A name that is set but has
                // no descriptor is still returned by the earlier branch.
                PackageInfo.throwSessionVarNotValid( getName() );
            }
        }
    }

    protected static class SessionVariableViewHelp
    extends SessionBaseHelp
    {
        private static final String COMMAND_PREFIX = "KEY:ui.udb.sv.lo";
        private static final String MSG_NAME_DESC = COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector map = super.getArgumentMap();
            // Only the name is taken; the other edit-base properties are not declared as arguments
            // for this command.
            map.addElement( new RequiredArgInfo( "name", MSG_NAME_DESC ) );
            return map;
        }
        
        protected ResultInfo getResultMap()
        {
            return( new ResultInfo( "result", MSG_RESULT_DESC ) );
        }
        
        SessionVariableViewHelp()
        {
            super( SessionVariableView.class, MSG_COMMAND_DESC );
        }
    }
}

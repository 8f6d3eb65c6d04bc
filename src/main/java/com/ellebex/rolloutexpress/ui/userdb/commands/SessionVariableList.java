/*
 * Builds one session variable per stored descriptor, in the order the descriptor query returns
 * them, and stores the array as the command result. Variables present in the current session set
 * are returned as they are. A descriptor with no set value yields a placeholder with an empty
 * value and the descriptor's secure flag.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.MultiSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariable;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SummarySessionVarDescriptor;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

/**
 * lists the session variables, one for each session variable descriptor.
 */
public class SessionVariableList
extends SessionBase
{
    private SessionVariable[] mResult;
    
    private static CommandHelp sHelp =
        new SessionVariableListHelp();
    
    public CommandHelp getHelp()
    {
        return sHelp;
    }
    
    protected void setResult( SessionVariable[] result )
    {
        mResult = result;
    }
    
    public SessionVariable[] getResult()
    {
        return mResult;
    }

    public void execute()
    throws Exception
    {
        SessionManager sm = Context.getSessionManager();
        SessionVariableSet svs = sm.getSessionVariables();
        
        //just to make sure that no straggler variables show up
        svs.purgeNonDescriptorVars();
        
        // The descriptors decide the output length, not the session set, so an empty descriptor
        // table yields an empty array even if variables are set.
        SummarySessionVarDescriptor[] svda =
            MultiSessionVarDescriptorQuery.all().selectSummaryView();
        SessionVariable[] sva_a = new SessionVariable[ svda.length ];
        SummarySessionVarDescriptor svd;
        
        for( int i=0; i<svda.length; i++ )
        {
            svd = svda[ i ];
            sva_a[ i ] = svs.getVariable( svd.getName() );
            if( sva_a[ i ] == null )
            {
                // For example, with descriptors a and b where only a holds a value, the result is
                // a's stored variable followed by b with value "" and b's secure flag.
                sva_a[ i ] = new SessionVariable( svd.getName(), "", svd.getSecure() );
            }
        }
        setResult( sva_a );
    }

    protected static class SessionVariableListHelp
    extends SessionBaseHelp
    {
        private static final String COMMAND_PREFIX = "KEY:ui.udb.sv.la";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * The result name matches the getResult property.
         */
        protected ResultInfo getResultMap()
        {
            return( new ResultInfo( "result", MSG_RESULT_DESC ) );
        }
        
        SessionVariableListHelp()
        {
            super( SessionVariableList.class, MSG_COMMAND_DESC );
        }
    }
}

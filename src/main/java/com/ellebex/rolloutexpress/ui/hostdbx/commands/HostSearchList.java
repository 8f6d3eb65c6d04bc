package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearch;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSearchQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Lists the HDB available to the user
 */
public class HostSearchList extends SessionBase {
    /**
     * Defaults to false, so hidden searches are left out unless asked for.
     */
    private boolean            mShowHidden = false;
    private HostSearch[]       mResult;
    private static CommandHelp sHelp = new HostSearchListHelp();

    /**
     * Set value for hidden filter.
     *
     * @param  showHidden value for hidden filter
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }

    /**
     * Get value for hidden filter.
     *
     * @return  value for hidden filter
     */
    public boolean getShowHidden() {
        return mShowHidden;
    }
        
    /**
     * Update the result.
     *
     */
    protected void setResult(HostSearch[] result) {
        mResult = result;
    }

    /**
     * Return the result.
     *
     * @return  result
     */
    public HostSearch[] getResult() {
        return mResult;
    }

    /**
     * Get the command's {@link CommandHelp}.
     *
     * @return  help
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Executes the command, throws exceptions
     *
     * @exception Exception If problem during execution
     */
    public void execute() throws Exception {
        // Lists every saved HostSearch, narrowed only by visibility.
        MultiHostSearchQuery q = MultiHostSearchQuery.all();
        // null means no visibility filter, so hidden searches are included; otherwise only VISIBLE
        // searches are listed.
        q.setVisibilityFilter(getShowHidden() ? null : Visibility.VISIBLE);
        // The previous result is replaced only once select returns.
        setResult(q.select());
    }

    /**
     * Unlike the other help classes, several keys here are protected, so subclasses of this help
     * can reuse them.
     */
    protected static class HostSearchListHelp extends SessionBase.SessionBaseHelp {
        protected static final String COMMAND_PREFIX 
            = "KEY:ui.hdb.hr.la"; /*L10N*/
        private static final String MSG_SHOWHIDDEN_DESC 
            = "KEY:ui.hdb.hr.la.SHOWHIDDEN_DESC" /*L10N*/;
        protected static final String MSG_COMMAND_DESC   
            = "KEY:ui.hdb.hr.la.COMMAND_DESC"; /*L10N*/
        protected static final String MSG_RESULT_DESC  
            = "KEY:ui.hdb.hr.la.RESULT_DESC"; /*L10N*/

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new OptionalArgInfo("showHidden",
                                                MSG_SHOWHIDDEN_DESC,
                                                "sh") /*L10N*/);
            return map;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC); /*L10N*/
        }

        HostSearchListHelp() {
            super(HostSearchList.class,
                  MSG_COMMAND_DESC /*L10N*/);
        }
    }
}

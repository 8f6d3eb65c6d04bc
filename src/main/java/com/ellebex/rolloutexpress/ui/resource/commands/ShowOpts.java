/*
 * Looks up the browser options available for a resource type. The caller sets the type, execute
 * asks ComponentExportServices.getAvailableBrowsers for it, and the returned BrowserInfo array is
 * kept for getResult. The nested help class documents the required type argument and the result.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.sun.n1.sps.plugin.browse.BrowserInfo;

import java.util.Vector;

/**
 * ShowOpts. Gets the options for a specified type
 */
public class ShowOpts extends SessionBase  {

  private static CommandHelp sHelp = new ShowOptsHelp();

  /**
   * Starts as null, so execute passes null to the lookup unless setType was called first.
   */
  private  String                       mType           = null;
  private  BrowserInfo[]                mResult;

  /** Constructs a ShowOpts command. */
  public ShowOpts() { }

  public String getType() {
    return mType;
  }

  public void setType(String inValue) {
    mType = inValue;
  }

  protected void setResult(BrowserInfo[] _inResult) {
    mResult = _inResult;
  }


  public BrowserInfo[] getResult() {
    return mResult;
  }

  public CommandHelp getHelp() {
    return sHelp;
  }


  public void execute() throws Exception {
    ComponentExportServices theCompDB = Context.getComponentExportServices();
    this.setResult(theCompDB.getAvailableBrowsers(mType));
  }


  /**
   * Each message key is the prefix plus a suffix; for example, COMMAND_PREFIX + "TYPE_DESC" gives
   * "KEY:ui.cdb.rsrc.showopts.TYPE_DESC".
   */
  protected static class ShowOptsHelp extends SessionBase.SessionBaseHelp {
   private static final String COMMAND_PREFIX =
     "KEY:ui.cdb.rsrc.showopts.";

    ShowOptsHelp() {
      super(ShowOpts.class,
            COMMAND_PREFIX + "COMMAND_DESC");
    }


    /**
     * Adds the required "type" argument after the session base help's own arguments.
     */
    protected Vector getArgumentMap() {
      Vector theMap = super.getArgumentMap();
      theMap.addElement(new CommandHelpBase.RequiredArgInfo("type", COMMAND_PREFIX + "TYPE_DESC"));
      return theMap;
    }


    protected CommandHelpBase.ResultInfo getResultMap() {
      return new CommandHelpBase.ResultInfo("result", COMMAND_PREFIX + "RESULT_DESC");
    }
  }

}

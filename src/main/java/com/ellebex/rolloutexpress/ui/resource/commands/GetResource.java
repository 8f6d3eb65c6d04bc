/*
 * Copies a component version's resource onto the local disk. It downloads the resource as a zip
 * into a temporary file beside the destination, then expands that zip into the destination. The
 * src, v and dst properties must be set first. A missing v or dst, or a destination that already
 * exists, raises a ResourceException before any lookup or download. On success or a not-found
 * download, a one-line message is left for getResult; other failures propagate as exceptions and
 * leave the result unset.
 */
package com.ellebex.rolloutexpress.ui.resource.commands;

import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.AbsoluteFileSpec;
import com.ellebex.rolloutexpress.resource.CliRsrcData;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.packageformat.ZipFileExpander;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.util.Vector;

/**
 * This command copies the resource of a component version
 * to the local file system.
 * The resource is fetched as a zip file next to the destination
 * and expanded into the destination.
 */
public class GetResource extends SessionBase
{

    private static CommandHelp sHelp = new GetResourceHelp();

    private CliRsrcData mRsrcData = null;
    private String mSrcFileStr = null;
    private String mVersStr = null;
    private String mDstStr = null;
    /**
     * Stays null unless execute reaches one of its two setResult calls; both messages end with the
     * platform line separator.
     */
    private String mResult = null;
    
    public void setsrc (String inFileStr) { 
        mSrcFileStr = inFileStr;
    }
    
    public String getsrc() { 
        return mSrcFileStr;
    }

    public void setv (String inVersStr) { 
        mVersStr = inVersStr;
    }
    
    public String getv() { 
        return mVersStr;
    }

    public void setdst (String inDstStr) { 
        mDstStr = inDstStr;
    }
    
    public String getdst() { 
        return mDstStr;
    }

    protected void setResult(String inResult) { 
        mResult = inResult; 
    }
    
    public String getResult() { 
        return mResult;
    }

    public CommandHelp getHelp() { 
        return sHelp; 
    }

    public void execute()
        throws Exception {
        
        // The CLI resource data from the context supplies the remote resource manager used for the
        // download below.
        CliRsrcData theRsrcData = Context.getCliRsrcData();
        
        // 1. if version is not specified, exception
        if (mVersStr == null) {
            throw new ResourceException("rsrc.msg0235");
        }

        // 2. if dst is not specified, exception
        if (mDstStr == null) {
            throw new ResourceException("rsrc.msg0236");
        }

        // 3. figure out the right remote fileID
        // from src name
        //      a. get folder information from src 
        //      b. get resource id from version info        
        File theDstFile = new File(mDstStr);
        
        // 4. find out if the local filesystem has this file or not
        if (theDstFile.exists()) {
            // Checked before any remote work, so an existing file or directory at the destination
            // fails fast and is never touched.
            throw new ResourceException("rsrc.msg0237");
        }
        
        // 4.1 create a local file under the same path
        String theDstStr = theDstFile.getAbsolutePath();
        String theTmpSuffix = "_tmp";
        // The temp name is the absolute destination plus "_tmp"; for example, a dst of "out" run
        // from /work gives /work/out and /work/out_tmp.
        File theLocalTmpFile = new File(theDstStr + theTmpSuffix );
        
        // 4.2. make sure it's not exist on local file system
        // if it is, delete it
        theLocalTmpFile.delete();

        // The src full name is split through Util into a folder path and a short name. The
        // folder's ID, the short name and the version string then select exactly one component.
        FolderID folderID =
            SingleFolderQuery.byPath(Util.fullNameToPath(mSrcFileStr)).selectSummaryView().getID();

        // get component
        Component c = SingleComponentQuery.byName(folderID, 
                                                  Util.fullNameToShortName(mSrcFileStr), 
                                                  mVersStr).select();

        RsrcInfo theRsrcInfo = c.getResource();

        // A component without a resource aborts with an exception, whereas a failed download below
        // only sets a result message.
        if (theRsrcInfo == null) {
            throw new ResourceException("ui.cdb.rsrc.co.EX_UNABLE_TO_DOWNLOAD");
        }
        ResourceSpec theResourceSpec = theRsrcInfo.getResourceSpec();
        VersionNumber theVersionNumber = theRsrcInfo.getVersionNumber();
        try {
            // Only ResourcePersistenceException is turned into a "resource not found" result and a
            // normal return; any other exception from the download propagates to the caller.
            theRsrcInfo = theRsrcData.getRemoteResourceMgr().sendResourceAsZipFile(theResourceSpec, 
                                                                                theVersionNumber, 
                                                                                new AbsoluteFileSpec(theLocalTmpFile));
        } catch (ResourcePersistenceException e) {
            setResult("ERROR: resource not found: " + theResourceSpec + StringUtil.LINE_SEPARATOR);
            return;
        }

        try {
            // The finally block removes the temp zip even when expansion throws; that exception
            // still propagates, and the result stays null.
            new ZipFileExpander(theLocalTmpFile, theDstFile, false).parse();
        } finally {
            theLocalTmpFile.delete();
        }
    
        setResult("The operation is complete" + StringUtil.LINE_SEPARATOR);
    }
    
    /**
     * Help information.
     */
    protected static class GetResourceHelp 
        extends SessionBase.SessionBaseHelp
    {
        private static final String COMMAND_PREFIX = 
            "KEY:ui.cdb.rsrc.co.";

        GetResourceHelp() {
            super(GetResource.class, 
                COMMAND_PREFIX + "COMMAND_DESC");
        }
        
        /**
         * Registers the three required arguments in the order src, v, dst, after the base session
         * arguments.
         */
        protected Vector getArgumentMap() {
            Vector theMap = super.getArgumentMap();

            theMap.addElement(new CommandHelpBase.RequiredArgInfo("src", 
                                                  COMMAND_PREFIX + "SRC_DESC"));
            theMap.addElement(new CommandHelpBase.RequiredArgInfo("v", 
                                                  COMMAND_PREFIX + "VERS_DESC"));
            theMap.addElement(new CommandHelpBase.RequiredArgInfo("dst", 
                                                  COMMAND_PREFIX + "DST_DESC"));

            return theMap;
        } 
        
        /**
         * Declares the single output property "result", which getResult supplies.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return 
                new CommandHelpBase.ResultInfo("result", 
                               COMMAND_PREFIX + "RESULT_DESC");
        }
    }
}
